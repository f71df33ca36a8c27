// Stand-in for MixinSquared's handler selector: "@MixinSquared:Handler" picks the method that the
// mixin named by the injector's @TargetHandler merged into the target.
package com.bawnorton.mixinsquared;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ISelectorContext;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelectorDynamic;
import org.spongepowered.asm.mixin.injection.selectors.MatchResult;
import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

@ITargetSelectorDynamic.SelectorId(namespace = "MixinSquared", value = "Handler")
public final class HandlerSelector implements ITargetSelectorDynamic {
    private final String mixin;
    private final String name;

    private HandlerSelector(String mixin, String name) {
        this.mixin = mixin;
        this.name = name;
    }

    public static void register() {
        TargetSelector.register(HandlerSelector.class, "MixinSquared");
    }

    public static HandlerSelector parse(String input, ISelectorContext context) {
        AnnotationNode handler = Annotations.getInvisible((MethodNode) context.getMethod(), TargetHandler.class);
        return new HandlerSelector(Annotations.getValue(handler, "mixin"), Annotations.getValue(handler, "name"));
    }

    @Override
    public <TNode> MatchResult match(ElementNode<TNode> node) {
        MethodNode method = node.getMethod();
        AnnotationNode merged = method == null ? null : Annotations.getVisible(method, MixinMerged.class);
        if (merged == null || !this.mixin.equals(Annotations.getValue(merged, "mixin"))) {
            return MatchResult.NONE;
        }
        // Merged names (handler$zza000$name, md1a2b3c$lambda$name$0$0) keep the name as one $-part.
        boolean named = ("$" + method.name + "$").contains("$" + this.name + "$");
        return named ? MatchResult.EXACT_MATCH : MatchResult.NONE;
    }

    @Override
    public ITargetSelector next() {
        return null;
    }

    @Override
    public ITargetSelector configure(Configure request, String... args) {
        return this;
    }

    @Override
    public ITargetSelector validate() {
        return this;
    }

    @Override
    public ITargetSelector attach(ISelectorContext context) {
        return this;
    }

    @Override
    public int getMinMatchCount() {
        return 1;
    }

    // Mixin skips merged methods when a selector may match several.
    @Override
    public int getMaxMatchCount() {
        return 1;
    }

    @Override
    public String toString() {
        return "@MixinSquared:Handler(" + this.mixin + "::" + this.name + ")";
    }
}
