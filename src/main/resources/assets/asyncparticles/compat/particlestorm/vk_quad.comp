#version 450

// Vulkan compute twin of common_quad.vert. Each work group of 64 takes its (first input, count,
// first output particle) from Groups.

layout(local_size_x = 64) in;

layout(std430, set = 0, binding = 0) readonly buffer Input { uint inData[]; };
layout(std430, set = 0, binding = 1) writeonly buffer Output { uint outData[]; };
layout(std430, set = 0, binding = 2) readonly buffer Groups { uvec4 groups[]; };

layout(push_constant) uniform Push {
    layout(offset = 0) float PartialTick;
    layout(offset = 4) float LeftX;
    layout(offset = 8) float LeftY;
    layout(offset = 12) float LeftZ;
    layout(offset = 16) float UpX;
    layout(offset = 20) float UpY;
    layout(offset = 24) float UpZ;
    layout(offset = 28) float OffsetX;
    layout(offset = 32) float OffsetY;
    layout(offset = 36) float OffsetZ;
    layout(offset = 40) uint GroupOffset;
    layout(offset = 44) float RotX;
    layout(offset = 48) float RotY;
    layout(offset = 52) float RotZ;
    layout(offset = 56) float RotW;
} pc;

float f(uint i) {
    return uintBitsToFloat(inData[i]);
}

vec3 v3(uint i) {
    return vec3(f(i), f(i + 1), f(i + 2));
}

vec3 qrot(vec4 q, vec3 v) {
    return v + 2.0 * cross(q.xyz, cross(q.xyz, v) + q.w * v);
}

void emit(uint vertex, vec3 pos, vec2 uv, uint color, uint light) {
    uint o = vertex * 7;
    outData[o] = floatBitsToUint(pos.x);
    outData[o + 1] = floatBitsToUint(pos.y);
    outData[o + 2] = floatBitsToUint(pos.z);
    outData[o + 3] = floatBitsToUint(uv.x);
    outData[o + 4] = floatBitsToUint(uv.y);
    outData[o + 5] = color;
    outData[o + 6] = light;
}

void main() {
    uvec4 group = groups[gl_WorkGroupID.x + pc.GroupOffset];
    uint local = gl_LocalInvocationID.x;
    if (local >= group.y) return;
    uint i = (group.x + local) * 25;
    float pt = pc.PartialTick;
    vec3 center = mix(v3(i), v3(i + 3), pt) + vec3(pc.OffsetX, pc.OffsetY, pc.OffsetZ);
    vec2 size = vec2(f(i + 6), f(i + 7));
    vec2 uvMin = vec2(f(i + 8), f(i + 9));
    vec2 uvMax = vec2(f(i + 10), f(i + 11));
    uvec4 c = uvec4(round(clamp(unpackUnorm4x8(inData[i + 12]), 0.0, 1.0) * 255.0));
    uint color = c.r | (c.g << 8) | (c.b << 16) | (c.a << 24);
    uint light = inData[i + 13];
    vec3 rot = mix(v3(i + 14), v3(i + 17), pt);
    int mode = int(f(i + 20) + 0.5);
    vec4 facing = vec4(f(i + 21), f(i + 22), f(i + 23), f(i + 24));
    vec4 cameraRotation = vec4(pc.RotX, pc.RotY, pc.RotZ, pc.RotW);

    const vec3 WORLD_UP = vec3(0.0, 1.0, 0.0);
    vec3 x;
    vec3 y;
    if (mode <= 1) {
        x = qrot(cameraRotation, vec3(1.0, 0.0, 0.0));
        y = qrot(cameraRotation, WORLD_UP);
    } else if (mode == 2) {
        x = normalize(vec3(pc.LeftX, 0.0, pc.LeftZ));
        y = WORLD_UP;
    } else if (mode == 3) {
        vec3 z = normalize(center);
        x = normalize(cross(WORLD_UP, z));
        y = cross(z, x);
    } else if (mode == 4) {
        x = normalize(cross(WORLD_UP, vec3(center.x, 0.0, center.z)));
        y = WORLD_UP;
    } else {
        x = qrot(facing, vec3(1.0, 0.0, 0.0));
        y = qrot(facing, WORLD_UP);
    }
    vec3 z = cross(x, y);
    float cr = cos(rot.z), sr = sin(rot.z);
    float cx = cos(rot.x), sx = sin(rot.x);
    float cy = cos(rot.y), sy = sin(rot.y);
    vec2 locals[4] = vec2[4](vec2(-1.0, -1.0), vec2(-1.0, 1.0), vec2(1.0, 1.0), vec2(1.0, -1.0));
    vec2 uvs[4] = vec2[4](uvMax, vec2(uvMax.x, uvMin.y), uvMin, vec2(uvMin.x, uvMax.y));
    uint v = (group.z + local) * 4;
    for (uint k = 0; k < 4; k++) {
        vec2 p = locals[k] * size;
        vec3 l = vec3(p.x * cr - p.y * sr, p.x * sr + p.y * cr, 0.0);
        l = vec3(l.x, l.y * cx - l.z * sx, l.y * sx + l.z * cx);
        l = vec3(l.x * cy + l.z * sy, l.y, l.z * cy - l.x * sy);
        emit(v + k, center + x * l.x + y * l.y + z * l.z, uvs[k], color, light);
    }
}
