/*
 * Ties the GPU particle renderers into the particle engine's tick and draw. Each particle's light
 * is refreshed right after its own tick. After the whole tick, OpalLight colours are captured, and
 * then the particle queues held in field_3830 go to the ParticleStorm and vanilla pipelines along
 * with the current camera. While drawing, each layer's GPU batch is drawn after the layer is set
 * up, and particles the GPU owns are skipped on the CPU path so they are not drawn twice. GPU and
 * OpalLight state is dropped on level change. Block breaking is bracketed by begin and end calls
 * so that OpalLight can colour the particles spawned in between.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;

import java.util.Map;
import java.util.Queue;

import net.minecraft.class_1060;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds the GPU renderers after each tick and draws their layers, keeping those particles off the
 * CPU path; OpalLight's tick, block-breaking and level hooks.
 */
@Mixin(class_702.class)
public abstract class MixinParticleEngine {
    /**
     * These are the engine's particle queues, keyed by render type; the GPU pipelines read them
     * after each tick.
     */
    @Shadow
    @Final
    public Map<class_3999, Queue<class_703>> field_3830;

    /**
     * This is the level the engine is bound to; OpalLight uses it when a block starts breaking.
     */
    @Shadow
    protected class_638 field_3834;

    // Each particle's light is cached right after its own tick.
    @WrapOperation(method = "method_18125", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_703;method_3070()V"))
    private void refreshLight(class_703 particle, Operation<Void> original) {
        // The tick runs first, so the cached light is read at the particle's new position. The
        // cast works because the light-cache mixin adds LightCachedParticleAddon to every
        // class_703.
        original.call(particle);
        ((LightCachedParticleAddon) particle).asyncparticles$refresh();
    }

    // OpalLight's colours are captured first, as the pipelines tint vertices from them.
    @Inject(method = "method_3057", at = @At("TAIL"))
    private void afterTick(CallbackInfo ci) {
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.capture();
        // The camera comes from the client's game renderer, since this tick hook is not given one.
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // ParticleStorm gets its particles only when its GPU rendering is configured on; the
        // vanilla pipeline is fed on every tick.
        if (ParticleStormEarlyCompat.AVAILABLE && ConfigHelper.isParticleStormGpuRendering()) {
            ParticleStormCompat.afterTick(field_3830, camera);
        }
        VanillaGpuParticles.afterTick(field_3830, camera);
    }

    // Once the layer's shader is bound, the GPU draws its part.
    @WrapOperation(method = "method_3049", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3999;method_18130(Lnet/minecraft/class_287;Lnet/minecraft/class_1060;)V"))
    private void renderGpuLayer(class_3999 type, class_287 builder, class_1060 textureManager, Operation<Void> original,
                                @Local(argsOnly = true) class_4184 camera, @Local(argsOnly = true) float partialTick) {
        // The original call is made first, then ParticleStorm's batch, then the vanilla batch, all
        // within the same layer.
        original.call(type, builder, textureManager);
        if (ParticleStormEarlyCompat.AVAILABLE && ConfigHelper.isParticleStormGpuRendering()) {
            ParticleStormCompat.renderLayer(type, camera, partialTick);
        }
        VanillaGpuParticles.renderLayer(type, camera, partialTick);
    }

    @WrapOperation(method = "method_3049", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_703;method_3074(Lnet/minecraft/class_4588;Lnet/minecraft/class_4184;F)V"))
    private void skipGpuParticle(class_703 particle, class_4588 buffer, class_4184 camera, float partialTick, Operation<Void> original) {
        // GPU-owned particles return before the original call, so no vertices are written for
        // them. All other particles render as usual.
        if (VanillaGpuParticles.isGpuParticle(particle)
                || ParticleStormEarlyCompat.AVAILABLE && ParticleStormCompat.isGpuParticle(particle)) {
            return;
        }
        original.call(particle, buffer, camera, partialTick);
    }

    /**
     * The hook runs at HEAD, so GPU buffers and OpalLight state are dropped before the engine
     * takes on the new level.
     */
    @Inject(method = "method_3045", at = @At("HEAD"))
    private void releaseOnLevelChange(class_638 level, CallbackInfo ci) {
        if (ParticleStormEarlyCompat.AVAILABLE) ParticleStormCompat.release();
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.clear();
        VanillaGpuParticles.release();
    }

    @Inject(method = "method_3046", at = @At("HEAD"))
    private void beginDestroy(class_2338 pos, class_2680 state, CallbackInfo ci) {
        // Paired with endDestroy at RETURN of the same method, so the begin/end bracket always
        // closes on a normal return.
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.beginDestroy(field_3834, pos, state);
    }

    // Particles added between beginDestroy and endDestroy take the colour predicted for the block.
    @Inject(method = "method_3058", at = @At("HEAD"))
    private void cacheDestructionColor(class_703 particle, CallbackInfo ci) {
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.cacheDestructionColor(particle);
    }

    @Inject(method = "method_3046", at = @At("RETURN"))
    private void endDestroy(class_2338 pos, class_2680 state, CallbackInfo ci) {
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.endDestroy();
    }
}
