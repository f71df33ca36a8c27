/*
 * Every flag is a static final computed when the class initialises, so the mod list and versions
 * are read once. isLaterThan looks up the mod's container and compares its version strictly
 * against the parsed string, so an absent mod or an equal version gives false.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/** Which other mods are loaded, and in which versions; read once from the loader's mod list. */
public final class ModListHelper {
    public static final boolean FABRIC_PARTICLE_STORM_LOADED = FabricLoader.getInstance().isModLoaded("particlestorm");
    /** ParticleStorm's Forge build never runs on Fabric. */
    public static final boolean FORGE_PARTICLE_STORM_LOADED = false;
    public static final boolean PARTICLE_STORM_LATER_THAN_1_4_3_1 = isLaterThan("particlestorm", "1.4.3.1");
    public static final boolean OPAL_LIGHT_LATER_THAN_1_2_3_3 = isLaterThan("opallight", "1.2.3.3");
    public static final boolean IMMERSIVE_PORTALS_LOADED = FabricLoader.getInstance().isModLoaded("immersive_portals");
    public static final boolean VULKANMOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");

    /** False when the mod is not loaded; a version equal to the given one is not later. */
    static boolean isLaterThan(String id, String version) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> isLaterThan(mod.getMetadata().getVersion(), version))
                .orElse(false);
    }

    static boolean isLaterThan(Version loaded, String version) {
        try {
            return loaded.compareTo(Version.parse(version)) > 0;
        } catch (VersionParsingException e) {
            // Only an unparsable version string reaches this. Since the callers are static
            // initialisers, the exception would fail the class's initialisation.
            throw new IllegalArgumentException(e);
        }
    }
}
