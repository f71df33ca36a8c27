package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin_extension.member_canceller;

import java.util.List;

/**
 * Per-mixin hook: preCancel decides whether the mixin applies at all, and the other methods choose
 * which of its members to drop.
 */
public interface MixinMemberCanceller {
    /**
     * Canceling some methods in a mixin class
     * @param targetClassNames class names for modify
     * @param mixinClassName mixin class name
     * @return true if should apply this mixin to the target classes.
     */
    boolean preCancel(List<String> targetClassNames, String mixinClassName);

    /**
     * Canceling the target method
     * @param targetClassNames class names for modify
     * @param mixinClassName mixin class name
     * @param targetMethodNames target method name list
     * @param mixinMethodName mixin method name
     * @param mixinMethodDesc mixin method desc
     * @return true if should cancel.
     */
    boolean shouldCancelMethod(List<String> targetClassNames, String mixinClassName, List<String> targetMethodNames, String mixinMethodName, String mixinMethodDesc);

    /**
     * Canceling the target field
     * @param targetClassNames class names for modify
     * @param mixinClassName mixin class name
     * @param mixinFieldName mixin field name
     * @param mixinFieldDesc mixin field desc
     * @return true if should cancel.
     */
    default boolean shouldCancelField(List<String> targetClassNames, String mixinClassName, String mixinFieldName, String mixinFieldDesc) {
        // Implementations must supply preCancel and shouldCancelMethod, but if they don't override
        // this, no field is ever cancelled.
        return false;
    }
}
