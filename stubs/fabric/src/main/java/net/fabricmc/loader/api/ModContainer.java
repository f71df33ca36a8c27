// Stand-in for Fabric Loader's ModContainer: a loaded mod's metadata.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Fabric Loader's ModContainer is an interface, not a class like this stub.
 */
public final class ModContainer {
    private final ModMetadata metadata;

    ModContainer(String version) {
        try {
            this.metadata = new ModMetadata(Version.parse(version));
        } catch (VersionParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
