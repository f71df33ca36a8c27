// Stand-in for Sable's particle mixin: particles collide with sub-levels and take light from the one
// they move in.
package dev.ryanhcode.sable.mixin.particle;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.class_1944;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_765;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_703.class)
public abstract class ParticleMixin implements ParticleExtension {
    private static final BoundingBox3d TEMP_BOX = new BoundingBox3d();

    @Shadow
    @Final
    public class_638 field_3851;
    @Shadow
    public double field_3874;
    @Shadow
    public double field_3854;
    @Shadow
    public double field_3871;

    @Unique
    private ClientSubLevel sable$trackingSubLevel;

    @Shadow
    public abstract class_238 method_3064();

    @Override
    public SubLevel sable$getTrackingSubLevel() {
        return this.sable$trackingSubLevel;
    }

    @WrapMethod(method = "method_3069")
    private void resolveAABBCollision(double dx, double dy, double dz, Operation<Void> original) {
        class_238 box = this.method_3064();
        double[] motion = {dx, dy, dz};
        class_238 swept = box.method_1012(dx, dy, dz);
        TEMP_BOX.set(swept.field_1323, swept.field_1322, swept.field_1321, swept.field_1320, swept.field_1325, swept.field_1324);
        this.sable$trackingSubLevel = null;
        SubLevelContainer.getContainer(this.field_3851).queryIntersecting(TEMP_BOX).forEach(subLevel -> {
            // Axis by axis (Y, X, Z) as vanilla collides.
            BoundingBox3dc solid = subLevel.boundingBox();
            BoundingBox3d moved = TEMP_BOX.set(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324);
            if (sable$overlaps(moved.minX, moved.maxX, solid.minX(), solid.maxX()) && sable$overlaps(moved.minZ, moved.maxZ, solid.minZ(), solid.maxZ())) {
                motion[1] = sable$clip(motion[1], moved.minY, moved.maxY, solid.minY(), solid.maxY());
            }
            moved.set(moved.minX, moved.minY + motion[1], moved.minZ, moved.maxX, moved.maxY + motion[1], moved.maxZ);
            if (sable$overlaps(moved.minY, moved.maxY, solid.minY(), solid.maxY()) && sable$overlaps(moved.minZ, moved.maxZ, solid.minZ(), solid.maxZ())) {
                motion[0] = sable$clip(motion[0], moved.minX, moved.maxX, solid.minX(), solid.maxX());
            }
            moved.set(moved.minX + motion[0], moved.minY, moved.minZ, moved.maxX + motion[0], moved.maxY, moved.maxZ);
            if (sable$overlaps(moved.minX, moved.maxX, solid.minX(), solid.maxX()) && sable$overlaps(moved.minY, moved.maxY, solid.minY(), solid.maxY())) {
                motion[2] = sable$clip(motion[2], moved.minZ, moved.maxZ, solid.minZ(), solid.maxZ());
            }
            this.sable$trackingSubLevel = (ClientSubLevel) subLevel;
        });
        original.call(motion[0], motion[1], motion[2]);
    }

    @Unique
    private static boolean sable$overlaps(double min, double max, double solidMin, double solidMax) {
        return min < solidMax && max > solidMin;
    }

    @Unique
    private static double sable$clip(double d, double min, double max, double solidMin, double solidMax) {
        if (d > 0 && max <= solidMin) {
            return Math.min(d, solidMin - max);
        }
        if (d < 0 && min >= solidMax) {
            return Math.max(d, solidMax - min);
        }
        return d;
    }

    // Block light: the brightest of the world's, the plot's and the block's own; sky light: the plot's, scaled.
    @Inject(method = "method_3068", at = @At("HEAD"), cancellable = true)
    private void sable$checkSubLevelLightColor(float partialTick, CallbackInfoReturnable<Integer> cir) {
        class_2338 pos = class_2338.method_49637(this.field_3874, this.field_3854, this.field_3871);
        class_2680 state = this.field_3851.method_8320(pos);
        ClientSubLevel subLevel = this.sable$trackingSubLevel;
        if (subLevel == null) {
            return;
        }
        Vector3d local = subLevel.logicalPose().transformPositionInverse(new Vector3d(this.field_3874, this.field_3854, this.field_3871));
        class_2338 localPos = class_2338.method_49637(local.x, local.y, local.z);
        class_638 plotLevel = subLevel.getLevel();
        int blockLight = Math.max(state.method_26213(), Math.max(this.field_3851.method_8314(class_1944.field_9282, pos),
                plotLevel.method_8314(class_1944.field_9282, localPos)));
        cir.setReturnValue(class_765.method_23687(blockLight, subLevel.scaleSkyLight(plotLevel.method_8314(class_1944.field_9284, localPos))));
    }
}
