/*
 * Declares a contract tied to one named mixin class: it maps a given list of target names to a
 * returned list and decides, one target class name at a time, whether to apply.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin_extension.target_modifier;

import java.util.List;

public interface MixinTargetModifier {

    public String getMixinClassName();

    public List<String> getTargets(List<String> targets);

    public boolean shouldApplyMixin(String targetClassName);
}
