/*
 * Sends the async-particle light cache through Sable's sub-level light check, with optional
 * extended tracking and simpler sky light. When the core cache's refresh asks LevelRenderer for a
 * light color, calcLight invokes Sable's merged handler through a method handle; if the handler
 * cancels its callback, that value is used, otherwise the vanilla lookup runs. Inside the handler,
 * the HEAD hook picks a sub-level and shares it via @Share with the field-read hooks, which may
 * substitute it or answer with locally packed light.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ExceptionUtil;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.GameUtil;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

@Mixin(value = Particle.class, priority = 1500)
public abstract class MixinParticle_LightCache
        implements LightCachedParticleAddon, ParticleExtension {
    /**
     * Found once during Particle's static initialization; if Sable's handler is absent, that
     * initialization fails.
     */
    @Unique
    private static final MethodHandle asyncparticles$sableLightHandler = asyncparticles$findSableLightHandler();
    @Shadow
    public double xo, yo, zo;
    @Shadow
    public double x, y, z;
    @Shadow
    @Final
    public ClientLevel level;

    /**
     * Block position where Sable stopped tracking this particle; null while tracked or without a
     * remembered sub-level.
     */
    @Unique
    private BlockPos asyncparticles$lightDetachPos;
    /**
     * Last sub-level Sable tracked this particle on, held weakly so particles do not keep a
     * discarded sub-level alive.
     */
    @Unique
    private java.lang.ref.WeakReference<ClientSubLevel> asyncparticles$lightSubLevel =
            new java.lang.ref.WeakReference<>(null);

    @Unique
    private static MethodHandle asyncparticles$findSableLightHandler() {
        try {
            // Matches Sable's merged handler by its MixinMerged source mixin, a name containing
            // the handler name (Mixin renames merged methods) and a (float,
            // CallbackInfoReturnable) void signature.
            for (Method method : Particle.class.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged == null
                        || !merged.mixin().equals("dev.ryanhcode.sable.mixin.particle.ParticleMixin")
                        || !method.getName().contains("sable$checkSubLevelLightColor")
                        || method.getReturnType() != void.class
                        || method.getParameterCount() != 2
                        || method.getParameterTypes()[0] != float.class
                        || method.getParameterTypes()[1] != CallbackInfoReturnable.class) {
                    continue;
                }

                // The handle takes the receiver Particle as its first argument.
                return MethodHandles.lookup().unreflect(method);
            }
        } catch (Throwable e) {
            throw ExceptionUtil.toThrowDirectly(e);
        }

        throw ExceptionUtil.toThrowDirectly(new NoSuchMethodException("Sable particle light handler not found"));
    }

    /**
     * Routes the refresh handler's LevelRenderer.getLightColor call through calcLight.
     */
    @TargetHandler(mixin = "neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.light_cache.MixinParticle_LightCache", name = "asyncparticles$refresh")
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;getLightColor(Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/core/BlockPos;)I")
    )
    @Dynamic
    private int wrapGetLightColor(BlockAndTintGetter level, BlockPos blockPos, Operation<Integer> original) {
        return asyncparticles$calcLight(level, blockPos, original);
    }

    @TargetHandler(mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin", name = "sable$checkSubLevelLightColor")
    @ModifyExpressionValue(
            method = "@MixinSquared:Handler",
            at = @At(value = "FIELD", target = "sable$trackingSubLevel:Ldev/ryanhcode/sable/sublevel/ClientSubLevel;", opcode = Opcodes.GETFIELD),
            remap = false
    )
    @Dynamic
    private ClientSubLevel extendLightTracking(
            ClientSubLevel original,
            @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevel
    ) {
        // With the fix on, Sable sees the sub-level chosen at HEAD, possibly a remembered one,
        // instead of its own tracking field.
        return !ConfigHelper.fixParticleLightOnSableSublevel() ? original : subLevel.get();
    }

    @TargetHandler(mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin", name = "sable$checkSubLevelLightColor")
    @Inject(
            method = "@MixinSquared:Handler",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    @Dynamic
    private void resolveLightTracking(CallbackInfo ci, @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevelRef) {
        ClientSubLevel subLevel = asyncparticles$getExtendedTrackingSubLevel();
        // No sub-level with simplified sky light skips the whole handler; calcLight then sees an
        // uncancelled callback and uses vanilla light.
        if (subLevel == null && ConfigHelper.simplifySableParticleSkyLight()) {
            ci.cancel();
            return;
        }
        subLevelRef.set(subLevel);
    }

    /**
     * Ordinal 0 fires once, at the first read of the tracking field, where the handler's first
     * BlockPos and BlockState locals are in scope.
     */
    @TargetHandler(mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin", name = "sable$checkSubLevelLightColor")
    @Inject(
            method = "@MixinSquared:Handler",
            at = @At(value = "FIELD", target = "sable$trackingSubLevel:Ldev/ryanhcode/sable/sublevel/ClientSubLevel;", ordinal = 0, opcode = Opcodes.GETFIELD),
            cancellable = true,
            remap = false
    )
    @Dynamic
    private void onLightCheck(
            float partialTick,
            CallbackInfoReturnable<Integer> cir,
            CallbackInfo ci,
            @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevelRef,
            @Local(ordinal = 0) BlockPos pos,
            @Local(ordinal = 0) BlockState state
    ) {
        ClientSubLevel subLevel = subLevelRef.get();
        if (subLevel != null && ConfigHelper.simplifySableParticleSkyLight()) {
            // setReturnValue also cancels cir, which is what calcLight checks; ci.cancel skips the
            // rest of Sable's handler.
            cir.setReturnValue(asyncparticles$getPackedLight(pos, state, subLevel));
            ci.cancel();
        }
    }

    @Unique
    private int asyncparticles$getPackedLight(BlockPos pos, BlockState state, ClientSubLevel subLevel) {
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        int skyLight = level.getBrightness(LightLayer.SKY, pos);

        Vector3d particlePos = GameUtil.SHARED_VECTOR3D.get().set(x, y, z);
        // Moves the particle's position into the sub-level's local frame via the inverse logical
        // pose, using reused shared scratch objects.
        subLevel.logicalPose().transformPositionInverse(particlePos);
        BlockPos.MutableBlockPos localPos = GameUtil.SHARED_POS.get();
        localPos.set(particlePos.x, particlePos.y, particlePos.z);

        // The sub-level can only raise block light and only lower sky light: world block 3 and
        // local 9 give 9, world sky 15 and scaled 4 give 4.
        blockLight = Math.max(blockLight, subLevel.getLevel().getBrightness(LightLayer.BLOCK, localPos));
        skyLight = Math.min(skyLight, subLevel.scaleSkyLight(level.getBrightness(LightLayer.SKY, localPos)));

        // Emission of the handler's block state is a floor, so emission 12 lifts block light 9 to
        // 12.
        int emission = state.getLightEmission();
        if (blockLight < emission) {
            blockLight = emission;
        }

        return LightTexture.pack(blockLight, skyLight);
    }

    @Unique
    @Nullable
    private ClientSubLevel asyncparticles$getExtendedTrackingSubLevel() {
        ClientSubLevel trackingSubLevel = (ClientSubLevel) sable$getTrackingSubLevel();
        // With the fix off, Sable's own answer is used and the remembered state is untouched.
        if (!ConfigHelper.fixParticleLightOnSableSublevel()) {
            return trackingSubLevel;
        }

        if (trackingSubLevel != null) {
            // A new weak reference is made only when the sub-level changes.
            if (this.asyncparticles$lightSubLevel.get() != trackingSubLevel) {
                this.asyncparticles$lightSubLevel = new java.lang.ref.WeakReference<>(trackingSubLevel);
            }
            // Clearing the detach point means the next loss of tracking records a fresh one.
            this.asyncparticles$lightDetachPos = null;
            return trackingSubLevel;
        }

        trackingSubLevel = this.asyncparticles$lightSubLevel.get();
        if (trackingSubLevel == null || trackingSubLevel.isRemoved()) {
            this.asyncparticles$lightDetachPos = null;
            return null;
        }

        // Taken from the previous position on the first refresh after tracking is lost; e.g.
        // detach (0, 64, 0) and particle at (10, 64, 5) is distance 15 and keeps the sub-level,
        // one block higher gives 16 and null.
        if (this.asyncparticles$lightDetachPos == null) {
            this.asyncparticles$lightDetachPos = BlockPos.containing(xo, yo, zo);
        }

        // keep the last sub-level only while within 15 blocks (Manhattan) of where tracking was lost
        return this.asyncparticles$lightDetachPos.distManhattan(GameUtil.SHARED_POS.get().set(x, y, z)) <= 15 ? trackingSubLevel : null;
    }

    /**
     * Mimics Mixin calling Sable's handler: a fresh cancellable callback and a partial tick of 0.
     */
    @Unique
    protected int asyncparticles$calcLight(BlockAndTintGetter level, BlockPos blockPos, Operation<Integer> original) {
        // Run Sable's sub-level light check first
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("asyncparticles$refresh", true);
        try {
            // invokeExact needs static types equal to the handle's, hence the casts and the float
            // literal.
            asyncparticles$sableLightHandler.invokeExact((Particle) ((Object) this), 0f, (CallbackInfoReturnable) cir);
        } catch (Throwable t) {
            throw ExceptionUtil.toThrowDirectly(t);
        }
        // Cancelled means Sable or onLightCheck set a value, read back as an int.
        if (cir.isCancelled()) {
            return cir.getReturnValueI();
        }

        return original.call(level, blockPos);
    }
}
