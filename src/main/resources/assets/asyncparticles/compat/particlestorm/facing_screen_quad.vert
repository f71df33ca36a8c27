#version 150 core

// Layers that all face the screen with roll only (mode 0): one ParticleStormPipeline vertex in,
// four IDENTITY_PARTICLE vertices out in SingleQuadParticle's corner order.

in vec3 OldPosition;
in vec3 Position;
in vec2 Size;            // half width, half height
in vec2 UVMin;
in vec2 UVMax;
in vec4 Color;
in ivec2 Light;
in vec3 OldRotation;     // old x rotation, old y rotation, old roll
in vec4 RotationAndMode; // x rotation, y rotation, roll, mode
in vec4 Facing;

uniform float PartialTick;
uniform vec3 CameraOffset;
uniform vec3 CameraLeft;
uniform vec3 CameraUp;

out vec3 Position_0;
out vec2 UV0_0;
flat out uint Color_0;
flat out int UV2_0;
out vec3 Position_1;
out vec2 UV0_1;
flat out uint Color_1;
flat out int UV2_1;
out vec3 Position_2;
out vec2 UV0_2;
flat out uint Color_2;
flat out int UV2_2;
out vec3 Position_3;
out vec2 UV0_3;
flat out uint Color_3;
flat out int UV2_3;

vec3 corner(vec3 center, float roll, vec2 local) {
    float c = cos(roll);
    float s = sin(roll);
    vec2 p = local * Size;
    return center + CameraLeft * (p.x * c - p.y * s) + CameraUp * (p.x * s + p.y * c);
}

void main() {
    vec3 center = mix(OldPosition, Position, PartialTick) + CameraOffset;
    float roll = mix(OldRotation.z, RotationAndMode.z, PartialTick);
    uvec4 c = uvec4(round(clamp(Color, 0.0, 1.0) * 255.0));
    uint color = c.r | (c.g << 8) | (c.b << 16) | (c.a << 24);
    int light = (Light.x & 0xFFFF) | (Light.y << 16);

    Position_0 = corner(center, roll, vec2(-1.0, -1.0));
    UV0_0 = vec2(UVMax.x, UVMax.y);
    Position_1 = corner(center, roll, vec2(-1.0, 1.0));
    UV0_1 = vec2(UVMax.x, UVMin.y);
    Position_2 = corner(center, roll, vec2(1.0, 1.0));
    UV0_2 = vec2(UVMin.x, UVMin.y);
    Position_3 = corner(center, roll, vec2(1.0, -1.0));
    UV0_3 = vec2(UVMin.x, UVMax.y);
    Color_0 = color;
    Color_1 = color;
    Color_2 = color;
    Color_3 = color;
    UV2_0 = light;
    UV2_1 = light;
    UV2_2 = light;
    UV2_3 = light;
}
