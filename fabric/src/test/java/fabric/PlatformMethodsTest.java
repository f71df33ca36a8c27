/*
 * Checks that each of the three injected PlatformMethods copies reports "fabric" as its current
 * target.
 */
package fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlatformMethodsTest {
    @Test
    void everyInjectedCopyNamesTheFabricBuild() {
        // Comparing lists checks both the count and the order: one "fabric" per copy, in call
        // order.
        assertEquals(List.of("fabric", "fabric", "fabric"), List.of(
                fabric.architectury_inject_asyncparticles_common_8a63a34151f24818b6c469ceaf8e0b68_79ca1c5e8bdc3154a6cc1510bdbbb361684050acbe12a595ec19c51a0f8c38feAsyncParticlescommon11101214alpha0devjar.PlatformMethods.getCurrentTarget(),
                fabric.architectury_inject_asyncparticles_common_d7d0843805574828a4cae00f9cc8969b_3e8427e75efdb11b51d847e35368860c542213e4cc5c428951ac4954e2993ed2AsyncParticlescommon21150beta1devjar.PlatformMethods.getCurrentTarget(),
                fabric.architectury_inject_asyncparticles_common_d7d0843805574828a4cae00f9cc8969b_6fa61795be7d21c46bdea31ef4188bd018236c13420fb7af4dfa12129f6ca719AsyncParticlescommon211410devjar.PlatformMethods.getCurrentTarget()));
    }
}
