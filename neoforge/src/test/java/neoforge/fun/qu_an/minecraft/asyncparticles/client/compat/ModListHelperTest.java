/*
 * Checks ModListHelper.isLaterThan, once on parsed versions and once by mod id, and the two flags
 * it derives from the test's mod list.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.Test;

class ModListHelperTest {
    @Test
    void laterThanIsStrictAndNumeric() {
        // The comparison is numeric, not textual: 10 > 9, although the string "1.10" sorts before
        // "1.9".
        assertTrue(ModListHelper.isLaterThan(new DefaultArtifactVersion("1.10"), "1.9"));
        // Equal versions give false, so the check means strictly later.
        assertFalse(ModListHelper.isLaterThan(new DefaultArtifactVersion("1.4.3.1"), "1.4.3.1"));
    }

    @Test
    void flagsFollowTheModList() {
        // Stand-in mods: ParticleStorm 1.4.4, Polytone 5.2.0; VulkanMod is left out by the agent.
        assertTrue(ModListHelper.PARTICLE_STORM_LATER_THAN_1_4_3_1 && ModListHelper.POLYTONE_LATER_THAN_5_1);
        // An absent mod is not later than even "0".
        assertFalse(ModListHelper.isLaterThan("vulkanmod", "0"));
    }
}
