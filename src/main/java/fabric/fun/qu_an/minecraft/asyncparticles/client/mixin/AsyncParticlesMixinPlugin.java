/*
 * Decides, for each mixin class Mixin offers, whether it is applied. The mixin's name is cut down
 * to its part under this package, and that prefix picks the check: three compat groups follow
 * their early-compat AVAILABLE flags, Sable mixins need the sable mod, and the particlerain_vs
 * group needs both of its mods. Every other mixin, the core ones included, is applied
 * unconditionally. The remaining plugin hooks do nothing or return null.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEarlyCompat;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies a compat mixin only when its mod (named by the mixin's subpackage) is loaded and its
 * early switch, if any, holds.
 */
public class AsyncParticlesMixinPlugin implements IMixinConfigPlugin {
    /**
     * Holds the trailing dot, so the cut name starts at the subpackage: "<this
     * package>.compat.sable.X" becomes "compat.sable.X".
     */
    private static final String PACKAGE = AsyncParticlesMixinPlugin.class.getPackageName() + ".";

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Assumes every mixin handed in sits under this package; the prefix length is cut off
        // without checking it.
        String name = mixinClassName.substring(PACKAGE.length());
        FabricLoader loader = FabricLoader.getInstance();
        if (name.startsWith("compat.particlestorm.")) return ParticleStormEarlyCompat.AVAILABLE;
        if (name.startsWith("compat.opallight.")) return OpalLightEarlyCompat.AVAILABLE;
        if (name.startsWith("compat.immersive_portals.")) return ImmPtlEarlyCompat.AVAILABLE;
        if (name.startsWith("compat.sable.")) return loader.isModLoaded("sable");
        // A mixin in this group is applied only when both mods are loaded; either one alone is not
        // enough.
        if (name.startsWith("fabric.particlerain_vs.")) {
            return loader.isModLoaded("particlerain") && loader.isModLoaded("valkyrienskies");
        }
        // Nothing here turns off the core mixins.
        return true;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null means this plugin names no refmap of its own.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
