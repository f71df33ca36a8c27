/*
 * Decides, for each mixin class of this config, whether it is applied, from the part of its name
 * after this package. The prefixes are tested in order, so the two versioned ParticleStorm
 * packages are matched before the general ParticleStorm prefixes; names under no compat prefix
 * always apply. The early-compat flags and NeoForge's loading mod list answer at mixin time, and
 * onLoad starts MixinSquared before any mixin is decided.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin;

import java.util.List;
import java.util.Set;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEarlyCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.polytone.PolytoneEarlyCompat;

import net.neoforged.fml.loading.LoadingModList;

import com.bawnorton.mixinsquared.MixinSquaredBootstrap;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies a compat mixin only when its mod (named by the mixin's subpackage) is loaded and its
 * early switch, if any, holds; ParticleStorm's engine mixins also by its version.
 */
public class AsyncParticlesMixinPlugin implements IMixinConfigPlugin {
    /**
     * The trailing dot makes the stripped name start at the subpackage: ….mixin.compat.polytone.X
     * becomes compat.polytone.X.
     */
    private static final String PACKAGE = AsyncParticlesMixinPlugin.class.getPackageName() + ".";

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        String name = mixinClassName.substring(PACKAGE.length());
        // These versioned checks must stay above the general ParticleStorm prefix below, which
        // would otherwise accept both versions.
        if (name.startsWith("compat.neoforge.particlestorm.v1_4_x.")) {
            // && short-circuits, so isParticleStormFrom1_5_0, which dereferences the mod file
            // without a null check, runs only when ParticleStorm is available.
            return ParticleStormEarlyCompat.AVAILABLE && !isParticleStormFrom1_5_0();
        }
        if (name.startsWith("compat.neoforge.particlestorm.v1_5_0.")) {
            return ParticleStormEarlyCompat.AVAILABLE && isParticleStormFrom1_5_0();
        }
        if (name.startsWith("compat.particlestorm.") || name.startsWith("compat.neoforge.particlestorm.")) {
            return ParticleStormEarlyCompat.AVAILABLE;
        }
        if (name.startsWith("compat.immersive_portals.")) return ImmPtlEarlyCompat.AVAILABLE;
        if (name.startsWith("compat.polytone.")) return PolytoneEarlyCompat.AVAILABLE;
        // Sable has no early switch; the presence of its mod file alone decides.
        if (name.startsWith("compat.sable.")) return LoadingModList.get().getModFileById("sable") != null;
        return true;
    }

    /** ParticleStorm 1.5.0 replaced its engine; only called once ParticleStorm is known loaded. */
    private static boolean isParticleStormFrom1_5_0() {
        // Only the first mod in ParticleStorm's file is compared, and version 1.5.0 itself counts
        // as the new engine.
        return LoadingModList.get().getModFileById("particlestorm").getMods().get(0).getVersion()
                .compareTo(new DefaultArtifactVersion("1.5.0")) >= 0;
    }

    // MixinSquared, which the Sable mixins' @TargetHandler needs, is started by the mod on NeoForge.
    @Override
    public void onLoad(String mixinPackage) {
        MixinSquaredBootstrap.init();
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null gives this plugin no refmap of its own.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
