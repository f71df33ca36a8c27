#version 150 core

// One RAW_PARTICLE vertex in, four IDENTITY_PARTICLE vertices out in SingleQuadParticle's corner
// order. CameraOffset moves positions from their origin to the current camera.

in vec3 OldPosition;
in vec3 Position;
in vec2 Size;    // quad size at partial tick 0 and 1
in vec2 UVMin;   // u0, v0
in vec2 UVMax;   // u1, v1
in vec4 OldColor;
in vec4 Color;
in ivec2 Light;  // block, sky
in vec2 Roll;    // old roll, roll

uniform float PartialTick;
uniform vec3 CameraLeft;
uniform vec3 CameraUp;
uniform vec3 CameraOffset;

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

vec3 corner(vec3 center, float size, float roll, vec2 local) {
    float c = cos(roll);
    float s = sin(roll);
    vec2 r = vec2(local.x * c - local.y * s, local.x * s + local.y * c) * size;
    return center + CameraLeft * r.x + CameraUp * r.y;
}

uint packColor(vec4 color) {
    uvec4 c = uvec4(round(clamp(color, 0.0, 1.0) * 255.0));
    return c.r | (c.g << 8) | (c.b << 16) | (c.a << 24);
}

void main() {
    vec3 center = mix(OldPosition, Position, PartialTick) + CameraOffset;
    float size = mix(Size.x, Size.y, PartialTick);
    float roll = mix(Roll.x, Roll.y, PartialTick);
    uint color = packColor(mix(OldColor, Color, PartialTick));
    int light = (Light.x & 0xFFFF) | (Light.y << 16);

    Position_0 = corner(center, size, roll, vec2(-1.0, -1.0));
    UV0_0 = vec2(UVMax.x, UVMax.y);
    Position_1 = corner(center, size, roll, vec2(-1.0, 1.0));
    UV0_1 = vec2(UVMax.x, UVMin.y);
    Position_2 = corner(center, size, roll, vec2(1.0, 1.0));
    UV0_2 = vec2(UVMin.x, UVMin.y);
    Position_3 = corner(center, size, roll, vec2(1.0, -1.0));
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
