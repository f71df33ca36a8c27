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

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Particle.class)
public abstract class ParticleMixin implements ParticleExtension {
    private static final BoundingBox3d TEMP_BOX = new BoundingBox3d();

    @Shadow
    @Final
    public ClientLevel level;
    @Shadow
    public double x;
    @Shadow
    public double y;
    @Shadow
    public double z;

    @Unique
    private ClientSubLevel sable$trackingSubLevel;

    @Shadow
    public abstract AABB getBoundingBox();

    @Override
    public SubLevel sable$getTrackingSubLevel() {
        return this.sable$trackingSubLevel;
    }

    @WrapMethod(method = "move")
    private void resolveAABBCollision(double dx, double dy, double dz, Operation<Void> original) {
        AABB box = this.getBoundingBox();
        double[] motion = {dx, dy, dz};
        AABB swept = box.expandTowards(dx, dy, dz);
        TEMP_BOX.set(swept.minX, swept.minY, swept.minZ, swept.maxX, swept.maxY, swept.maxZ);
        this.sable$trackingSubLevel = null;
        SubLevelContainer.getContainer(this.level).queryIntersecting(TEMP_BOX).forEach(subLevel -> {
            // Axis by axis (Y, X, Z) as vanilla collides.
            BoundingBox3dc solid = subLevel.boundingBox();
            BoundingBox3d moved = TEMP_BOX.set(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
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
    @Inject(method = "getLightColor", at = @At("HEAD"), cancellable = true)
    private void sable$checkSubLevelLightColor(float partialTick, CallbackInfoReturnable<Integer> cir) {
        BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        BlockState state = this.level.getBlockState(pos);
        ClientSubLevel subLevel = this.sable$trackingSubLevel;
        if (subLevel == null) {
            return;
        }
        Vector3d local = subLevel.logicalPose().transformPositionInverse(new Vector3d(this.x, this.y, this.z));
        BlockPos localPos = BlockPos.containing(local.x, local.y, local.z);
        ClientLevel plotLevel = subLevel.getLevel();
        int blockLight = Math.max(state.getLightEmission(), Math.max(this.level.getBrightness(LightLayer.BLOCK, pos),
                plotLevel.getBrightness(LightLayer.BLOCK, localPos)));
        cir.setReturnValue(LightTexture.pack(blockLight, subLevel.scaleSkyLight(plotLevel.getBrightness(LightLayer.SKY, localPos))));
    }
}
