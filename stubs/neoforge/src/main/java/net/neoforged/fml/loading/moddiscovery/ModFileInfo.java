// Stand-in for NeoForge FML's ModFileInfo: a mod file and the one mod it holds.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class ModFileInfo {
    private final List<IModInfo> mods;

    public ModFileInfo(String version) {
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        this.mods = List.of(() -> artifactVersion);
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
