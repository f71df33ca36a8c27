#version 150 core

// Any facing mode: one ParticleStormPipeline vertex in, four IDENTITY_PARTICLE vertices out
// (SingleQuadParticle's corner order). Corners turn by roll, x then y rotation, then lie on the
// mode's axes: 0-1 camera, 2 camera left and world up, 3 facing the camera, 4 that around world up,
// 5-6 Facing.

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
uniform vec4 CameraRotation;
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

vec3 qrot(vec4 q, vec3 v) {
    return v + 2.0 * cross(q.xyz, cross(q.xyz, v) + q.w * v);
}

void main() {
    vec3 center = mix(OldPosition, Position, PartialTick) + CameraOffset;
    vec3 rot = mix(OldRotation, RotationAndMode.xyz, PartialTick);
    int mode = int(RotationAndMode.w + 0.5);
    const vec3 WORLD_UP = vec3(0.0, 1.0, 0.0);
    vec3 x;
    vec3 y;
    if (mode <= 1) {
        x = qrot(CameraRotation, vec3(1.0, 0.0, 0.0));
        y = qrot(CameraRotation, WORLD_UP);
    } else if (mode == 2) {
        x = normalize(vec3(CameraLeft.x, 0.0, CameraLeft.z));
        y = WORLD_UP;
    } else if (mode == 3) {
        vec3 z = normalize(center);
        x = normalize(cross(WORLD_UP, z));
        y = cross(z, x);
    } else if (mode == 4) {
        x = normalize(cross(WORLD_UP, vec3(center.x, 0.0, center.z)));
        y = WORLD_UP;
    } else {
        x = qrot(Facing, vec3(1.0, 0.0, 0.0));
        y = qrot(Facing, WORLD_UP);
    }
    vec3 z = cross(x, y);
    float cr = cos(rot.z), sr = sin(rot.z);
    float cx = cos(rot.x), sx = sin(rot.x);
    float cy = cos(rot.y), sy = sin(rot.y);
    vec3 offsets[4];
    vec2 locals[4] = vec2[4](vec2(-1.0, -1.0), vec2(-1.0, 1.0), vec2(1.0, 1.0), vec2(1.0, -1.0));
    for (int i = 0; i < 4; i++) {
        vec2 p = locals[i] * Size;
        vec3 l = vec3(p.x * cr - p.y * sr, p.x * sr + p.y * cr, 0.0);
        l = vec3(l.x, l.y * cx - l.z * sx, l.y * sx + l.z * cx);
        l = vec3(l.x * cy + l.z * sy, l.y, l.z * cy - l.x * sy);
        offsets[i] = center + x * l.x + y * l.y + z * l.z;
    }
    uvec4 c = uvec4(round(clamp(Color, 0.0, 1.0) * 255.0));
    uint color = c.r | (c.g << 8) | (c.b << 16) | (c.a << 24);
    int light = (Light.x & 0xFFFF) | (Light.y << 16);

    Position_0 = offsets[0];
    UV0_0 = vec2(UVMax.x, UVMax.y);
    Position_1 = offsets[1];
    UV0_1 = vec2(UVMax.x, UVMin.y);
    Position_2 = offsets[2];
    UV0_2 = vec2(UVMin.x, UVMin.y);
    Position_3 = offsets[3];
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
