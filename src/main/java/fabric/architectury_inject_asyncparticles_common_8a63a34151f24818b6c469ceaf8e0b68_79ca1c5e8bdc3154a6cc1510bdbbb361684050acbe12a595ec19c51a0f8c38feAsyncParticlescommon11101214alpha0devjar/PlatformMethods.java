/*
 * Reports which platform this build targets as a fixed string.
 */
package fabric.architectury_inject_asyncparticles_common_8a63a34151f24818b6c469ceaf8e0b68_79ca1c5e8bdc3154a6cc1510bdbbb361684050acbe12a595ec19c51a0f8c38feAsyncParticlescommon11101214alpha0devjar;

public final class PlatformMethods {
    /**
     * Takes no input and keeps no state, so every call returns "fabric".
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
