// Stand-in for NeoForge FML's LoadingModList: the early mod list, from the loader stand-in.
package net.neoforged.fml.loading;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import stubloader.ModRegistry;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public ModFileInfo getModFileById(String id) {
        String version = ModRegistry.version(id);
        return version == null ? null : new ModFileInfo(version);
    }
}
