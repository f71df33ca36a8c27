// Stand-in for Fabric Loader's FabricLoader: mod list and config folder, from the loader stand-in.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import stubloader.ModRegistry;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return ModRegistry.isLoaded(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(ModRegistry.version(id)).map(ModContainer::new);
    }

    public Path getConfigDir() {
        return ModRegistry.gameDir().resolve("config");
    }
}
