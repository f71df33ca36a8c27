/*
 * Reports which loader this build targets: getCurrentTarget always returns the fixed name
 * "fabric".
 */
package fabric.architectury_inject_asyncparticles_common_d7d0843805574828a4cae00f9cc8969b_3e8427e75efdb11b51d847e35368860c542213e4cc5c428951ac4954e2993ed2AsyncParticlescommon21150beta1devjar;

public final class PlatformMethods {
 public static String getCurrentTarget(){
   return "fabric";
 }
}
