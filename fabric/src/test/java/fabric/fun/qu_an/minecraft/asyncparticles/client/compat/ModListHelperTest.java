/*
 * Checks ModListHelper's version comparison and its mod-presence flags against the test mod list.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

import org.junit.jupiter.api.Test;

class ModListHelperTest {
    @Test
    void laterThanIsStrictAndNumeric() throws VersionParsingException {
        // 1.10 counts as later than 1.9, so the parts are compared as numbers, not as text.
        assertTrue(ModListHelper.isLaterThan(Version.parse("1.10"), "1.9"));
        // An equal version is not later, so the comparison is strict.
        assertFalse(ModListHelper.isLaterThan(Version.parse("1.4.3.1"), "1.4.3.1"));
    }

    @Test
    void flagsFollowTheModList() {
        // Stand-in mods: ParticleStorm 1.4.4, OpalLight 1.2.4; VulkanMod is left out by the agent.
        assertTrue(ModListHelper.PARTICLE_STORM_LATER_THAN_1_4_3_1 && ModListHelper.OPAL_LIGHT_LATER_THAN_1_2_3_3);
        // A mod that is not loaded is not later than even "0".
        assertFalse(ModListHelper.isLaterThan("vulkanmod", "0"));
    }
}
