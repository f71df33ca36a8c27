#version 450

// Vulkan compute twin of particle_transform_feedback.vert. Each work group of 64 takes its (first
// input, count, first output particle) from Groups.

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
} pc;

float f(uint i) {
    return uintBitsToFloat(inData[i]);
}

vec3 v3(uint i) {
    return vec3(f(i), f(i + 1), f(i + 2));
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

vec3 corner(vec3 center, float size, float roll, vec2 local) {
    float c = cos(roll);
    float s = sin(roll);
    vec2 r = vec2(local.x * c - local.y * s, local.x * s + local.y * c) * size;
    return center + vec3(pc.LeftX, pc.LeftY, pc.LeftZ) * r.x + vec3(pc.UpX, pc.UpY, pc.UpZ) * r.y;
}

void main() {
    uvec4 group = groups[gl_WorkGroupID.x + pc.GroupOffset];
    uint local = gl_LocalInvocationID.x;
    if (local >= group.y) return;
    uint i = (group.x + local) * 17;
    float pt = pc.PartialTick;
    vec3 center = mix(v3(i), v3(i + 3), pt) + vec3(pc.OffsetX, pc.OffsetY, pc.OffsetZ);
    float size = mix(f(i + 6), f(i + 7), pt);
    vec2 uvMin = vec2(f(i + 8), f(i + 9));
    vec2 uvMax = vec2(f(i + 10), f(i + 11));
    vec4 color = mix(unpackUnorm4x8(inData[i + 12]), unpackUnorm4x8(inData[i + 13]), pt);
    uvec4 c = uvec4(round(clamp(color, 0.0, 1.0) * 255.0));
    uint packed = c.r | (c.g << 8) | (c.b << 16) | (c.a << 24);
    uint light = inData[i + 14];
    float roll = mix(f(i + 15), f(i + 16), pt);

    uint v = (group.z + local) * 4;
    emit(v, corner(center, size, roll, vec2(-1.0, -1.0)), vec2(uvMax.x, uvMax.y), packed, light);
    emit(v + 1, corner(center, size, roll, vec2(-1.0, 1.0)), vec2(uvMax.x, uvMin.y), packed, light);
    emit(v + 2, corner(center, size, roll, vec2(1.0, 1.0)), vec2(uvMin.x, uvMin.y), packed, light);
    emit(v + 3, corner(center, size, roll, vec2(1.0, -1.0)), vec2(uvMin.x, uvMax.y), packed, light);
}
