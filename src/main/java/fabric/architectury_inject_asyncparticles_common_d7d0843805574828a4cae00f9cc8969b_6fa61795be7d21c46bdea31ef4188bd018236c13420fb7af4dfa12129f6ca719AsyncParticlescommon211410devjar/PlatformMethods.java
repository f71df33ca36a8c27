/*
 * Reports its target platform as the fixed string "fabric"; the class of the same name under the
 * neoforge package returns "neoforge" instead, with an identical signature.
 */
package fabric.architectury_inject_asyncparticles_common_d7d0843805574828a4cae00f9cc8969b_6fa61795be7d21c46bdea31ef4188bd018236c13420fb7af4dfa12129f6ca719AsyncParticlescommon211410devjar;

@SuppressWarnings("all")
public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
