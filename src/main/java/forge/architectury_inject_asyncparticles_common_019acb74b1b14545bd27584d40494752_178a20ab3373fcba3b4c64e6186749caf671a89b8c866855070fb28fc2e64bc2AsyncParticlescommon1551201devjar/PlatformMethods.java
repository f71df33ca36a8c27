/*
 * Reports the current platform target as the fixed string "forge", with no runtime checks.
 */
package forge.architectury_inject_asyncparticles_common_019acb74b1b14545bd27584d40494752_178a20ab3373fcba3b4c64e6186749caf671a89b8c866855070fb28fc2e64bc2AsyncParticlescommon1551201devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "forge";
    }
}
