// Stand-in for NeoForge FML's LoadingModList: the early mod list, answered by the loader stand-in's ModRegistry.
package net.neoforged.fml.loading;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import stubloader.ModRegistry;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** Null when the mod is not loaded. */
    public ModFileInfo getModFileById(String id) {
        String version = ModRegistry.version(id);
        return version == null ? null : new ModFileInfo(version);
    }
}
