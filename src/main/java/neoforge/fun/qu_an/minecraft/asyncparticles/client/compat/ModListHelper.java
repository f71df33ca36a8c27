/*
 * Flags for other mods' presence and versions, each computed once during static initialisation
 * from NeoForge's loading mod list, so reading them later costs nothing. isLaterThan looks up the
 * mod file by id and compares its first mod's version against a version string, using Maven's
 * version ordering.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** Which other mods are loaded, and in which versions; read once from the early mod list. */
public final class ModListHelper {
    /** ParticleStorm's Fabric build never runs on NeoForge. */
    public static final boolean FABRIC_PARTICLE_STORM_LOADED = false;
    public static final boolean FORGE_PARTICLE_STORM_LOADED = LoadingModList.get().getModFileById("particlestorm") != null;
    public static final boolean PARTICLE_STORM_LATER_THAN_1_4_3_1 = isLaterThan("particlestorm", "1.4.3.1");
    public static final boolean IMMERSIVE_PORTALS_LOADED = LoadingModList.get().getModFileById("immersive_portals") != null;
    public static final boolean VULKANMOD_LOADED = LoadingModList.get().getModFileById("vulkanmod") != null;
    public static final boolean POLYTONE_LATER_THAN_5_1 = isLaterThan("polytone", "5.1");

    /** False when the mod is not loaded; a version equal to the given one is not later. */
    static boolean isLaterThan(String id, String version) {
        ModFileInfo file = LoadingModList.get().getModFileById(id);
        // Only the first mod declared in the file is compared, so a file that carries several mods
        // is judged by that first mod's version.
        return file != null && isLaterThan(file.getMods().get(0).getVersion(), version);
    }

    static boolean isLaterThan(ArtifactVersion loaded, String version) {
        return loaded.compareTo(new DefaultArtifactVersion(version)) > 0;
    }
}
