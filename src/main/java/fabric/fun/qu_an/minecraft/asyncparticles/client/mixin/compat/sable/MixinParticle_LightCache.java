/*
 * Routes the particle's light-cache refresh through Sable's sublevel light handler and reshapes
 * that handler. asyncparticles$calcLight invokes the handler reflectively with its own cancellable
 * CallbackInfoReturnable. resolveLightTracking runs at the handler's head, picks a sublevel with
 * asyncparticles$getExtendedTrackingSubLevel and puts it in the shared lightSubLevel slot.
 * extendLightTracking and onLightCheck then read that slot in place of Sable's own tracking field.
 * If the handler ends with its callback cancelled, the light is the value it set; otherwise the
 * original light lookup runs.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ExceptionUtil;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.GameUtil;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import net.minecraft.class_1920;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_765;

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

@Mixin(value = class_703.class, priority = 1500)
public abstract class MixinParticle_LightCache implements LightCachedParticleAddon, ParticleExtension {
    @Unique
    private static final MethodHandle asyncparticles$sableLightHandler = asyncparticles$findSableLightHandler();
    @Shadow
    public double field_3874;
    @Shadow
    public double field_3854;
    @Shadow
    public double field_3871;
    @Shadow
    public double field_3858;
    @Shadow
    public double field_3838;
    @Shadow
    public double field_3856;
    @Shadow
    @Final
    public class_638 field_3851;
    @Unique
    private WeakReference<ClientSubLevel> asyncparticles$lightSubLevel = new WeakReference<>(null);
    @Unique
    private class_2338 asyncparticles$lightDetachPos;

    @Unique
    private static MethodHandle asyncparticles$findSableLightHandler() {
        try {
            // Picks the first declared method that Sable's ParticleMixin merged, whose name
            // contains the handler name, and whose signature is void (float,
            // CallbackInfoReturnable). A substring match lets a name with added text around it
            // still qualify.
            for (Method method : class_703.class.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged == null || !merged.mixin().equals("dev.ryanhcode.sable.mixin.particle.ParticleMixin")) {
                    continue;
                }
                if (!method.getName().contains("sable$checkSubLevelLightColor")) {
                    continue;
                }
                if (method.getReturnType() != Void.TYPE || method.getParameterCount() != 2
                        || method.getParameterTypes()[0] != Float.TYPE
                        || method.getParameterTypes()[1] != CallbackInfoReturnable.class) {
                    continue;
                }
                return MethodHandles.lookup().unreflect(method);
            }
            // Reached only when no method passed every check; this and any unreflect error are
            // rethrown through ExceptionUtil.toThrowDirectly.
            throw new NoSuchMethodException("Sable particle light handler not found");
        } catch (Throwable e) {
            throw ExceptionUtil.toThrowDirectly(e);
        }
    }

    @TargetHandler(
            mixin = "fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.light_cache.MixinParticle_LightCache",
            name = "asyncparticles$refresh"
    )
    @Dynamic
    @WrapOperation(method = "@MixinSquared:Handler", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_23794(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I"))
    private int wrapGetLightColor(class_1920 level, class_2338 blockPos, Operation<Integer> original) {
        // Replaces the light lookup inside the core light-cache refresh, so each cached refresh
        // first consults Sable's handler.
        return asyncparticles$calcLight(level, blockPos, original);
    }

    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "sable$checkSubLevelLightColor"
    )
    @Dynamic
    @ModifyExpressionValue(method = "@MixinSquared:Handler", remap = false, at = @At(value = "FIELD", target = "sable$trackingSubLevel:Ldev/ryanhcode/sable/sublevel/ClientSubLevel;", opcode = Opcodes.GETFIELD))
    private ClientSubLevel extendLightTracking(
            ClientSubLevel original,
            @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevel
    ) {
        // With the fix option on, every read of Sable's tracking field yields the sublevel chosen
        // at the handler's head. That may be a remembered sublevel the particle just left. With
        // the option off, Sable's own field value passes through.
        return !ConfigHelper.fixParticleLightOnSableSublevel() ? original : subLevel.get();
    }

    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "sable$checkSubLevelLightColor"
    )
    @Dynamic
    @Inject(method = "@MixinSquared:Handler", remap = false, at = @At("HEAD"), cancellable = true)
    private void resolveLightTracking(CallbackInfo ci, @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevelRef) {
        ClientSubLevel subLevel = asyncparticles$getExtendedTrackingSubLevel();
        // With simplified sky light on and no sublevel to use, the handler is cancelled before
        // doing any work. The caller's cir stays uncancelled, so asyncparticles$calcLight falls
        // back to the original lookup.
        if (subLevel == null && ConfigHelper.simplifySableParticleSkyLight()) {
            ci.cancel();
            return;
        }
        // Stored before the field reads below, which take their value from this shared slot.
        subLevelRef.set(subLevel);
    }

    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "sable$checkSubLevelLightColor"
    )
    @Dynamic
    @Inject(method = "@MixinSquared:Handler", remap = false, at = @At(value = "FIELD", target = "sable$trackingSubLevel:Ldev/ryanhcode/sable/sublevel/ClientSubLevel;", opcode = Opcodes.GETFIELD, ordinal = 0), cancellable = true)
    private void onLightCheck(
            float partialTick,
            CallbackInfoReturnable<Integer> cir,
            CallbackInfo ci,
            @Share("lightSubLevel") LocalRef<ClientSubLevel> subLevelRef,
            @Local(ordinal = 0) class_2338 pos,
            @Local(ordinal = 0) class_2680 state
    ) {
        ClientSubLevel subLevel = subLevelRef.get();
        // With a sublevel and simplified sky light, the result is computed here. setReturnValue
        // marks cir cancelled, which asyncparticles$calcLight checks, and ci.cancel() stops the
        // handler's remaining body.
        if (subLevel != null && ConfigHelper.simplifySableParticleSkyLight()) {
            cir.setReturnValue(asyncparticles$getPackedLight(pos, state, subLevel));
            ci.cancel();
        }
    }

    @Unique
    private int asyncparticles$getPackedLight(class_2338 pos, class_2680 state, ClientSubLevel subLevel) {
        // Block and sky light are first read from the particle's own level at pos.
        int blockLight = this.field_3851.method_8314(class_1944.field_9282, pos);
        int skyLight = this.field_3851.method_8314(class_1944.field_9284, pos);
        Vector3d particlePos = GameUtil.SHARED_VECTOR3D.get().set(this.field_3874, this.field_3854, this.field_3871);
        // Moves the particle's coordinates into the sublevel's local space by inverting its
        // logical pose; the shared vector and position are per-call scratch values that are
        // overwritten each time.
        subLevel.logicalPose().transformPositionInverse(particlePos);
        class_2338.class_2339 localPos = GameUtil.SHARED_POS.get();
        localPos.method_10102(particlePos.x, particlePos.y, particlePos.z);
        // Block light takes the brighter of the two spaces, while sky light takes the darker. For
        // example, world block 3 and sublevel block 7 give 7; world sky 15 and a scaled local
        // value of 4 give 4.
        blockLight = Math.max(blockLight, subLevel.getLevel().method_8314(class_1944.field_9282, localPos));
        skyLight = Math.min(skyLight, subLevel.scaleSkyLight(this.field_3851.method_8314(class_1944.field_9284, localPos)));
        int emission = state.method_26213();
        // Block light is raised to at least the value state.method_26213() returns, before both
        // values are packed by class_765.method_23687.
        if (blockLight < emission) blockLight = emission;
        return class_765.method_23687(blockLight, skyLight);
    }

    @Unique
    @Nullable
    private ClientSubLevel asyncparticles$getExtendedTrackingSubLevel() {
        ClientSubLevel trackingSubLevel = (ClientSubLevel) sable$getTrackingSubLevel();
        // With the fix option off, Sable's tracking sublevel is used as is and nothing is
        // remembered.
        if (!ConfigHelper.fixParticleLightOnSableSublevel()) {
            return trackingSubLevel;
        }
        if (trackingSubLevel != null) {
            // Only a different sublevel replaces the weak reference, so repeated calls on the same
            // one allocate nothing.
            if (asyncparticles$lightSubLevel.get() != trackingSubLevel) {
                asyncparticles$lightSubLevel = new WeakReference<>(trackingSubLevel);
            }
            asyncparticles$lightDetachPos = null;
            return trackingSubLevel;
        }
        // Untracked now: the remembered sublevel is used only while it is still reachable and not
        // removed.
        if ((trackingSubLevel = asyncparticles$lightSubLevel.get()) != null && !trackingSubLevel.isRemoved()) {
            if (asyncparticles$lightDetachPos == null) {
                asyncparticles$lightDetachPos = class_2338.method_49637(this.field_3858, this.field_3838, this.field_3856);
            }
            // 脱离 sublevel 后，在离脱离点一定曼哈顿距离内仍沿用其光照
            if (asyncparticles$lightDetachPos.method_19455(GameUtil.SHARED_POS.get().method_10102(this.field_3874, this.field_3854, this.field_3871)) <= 15) {
                return trackingSubLevel;
            }
        } else {
            // The remembered sublevel was collected or removed, so the detach point is dropped
            // too.
            asyncparticles$lightDetachPos = null;
        }
        return null;
    }

    @Unique
    protected int asyncparticles$calcLight(class_1920 level, class_2338 blockPos, Operation<Integer> original) {
        // Passed as cancellable, so the handler can set a return value that this method reads
        // back.
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("asyncparticles$refresh", true);
        try {
            // invokeExact needs the exact handle type, hence the class_703 cast, the float literal
            // and the raw CallbackInfoReturnable. The partial tick is passed as 0.
            asyncparticles$sableLightHandler.invokeExact((class_703) (Object) this, 0F, (CallbackInfoReturnable) cir);
        } catch (Throwable t) {
            throw ExceptionUtil.toThrowDirectly(t);
        }
        return cir.isCancelled() ? cir.getReturnValueI() : original.call(level, blockPos);
    }
}
