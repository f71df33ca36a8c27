// Stand-in for Minecraft's Entity: where its eyes are and where it looks, as the camera's setup reads them.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    public Vec3 eyePosition = Vec3.ZERO;
    public float yRot;
    public float xRot;
}
