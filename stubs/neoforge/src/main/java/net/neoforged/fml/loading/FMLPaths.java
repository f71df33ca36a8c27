// Stand-in for NeoForge FML's FMLPaths: the config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import stubloader.ModRegistry;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return ModRegistry.gameDir().resolve("config");
    }
}
