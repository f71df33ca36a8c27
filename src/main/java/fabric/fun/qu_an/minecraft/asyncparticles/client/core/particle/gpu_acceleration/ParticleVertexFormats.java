/*
 * Declares the vertex elements and the two particle formats: one input vertex per particle for the
 * GPU expansion and the four-vertex output that expansion produces. The element sizes add up to
 * the offsets given below, 68 bytes in and 28 bytes for each output vertex.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.class_296;

/**
 * Element order is binding order: RAW_PARTICLE's element i is bound to shader input location i,
 * and IDENTITY_PARTICLE's order matches the per-vertex varying order, so reordering either format
 * breaks the expansion.
 */
public final class ParticleVertexFormats {
    /**
     * The last argument equals the digit in each constant's name.
     */
    public static final ParticleVertexFormatElement VEC2F = new ParticleVertexFormatElement(0, class_296.class_297.field_1623, class_296.class_298.field_1628, 2);
    public static final ParticleVertexFormatElement VEC3F = new ParticleVertexFormatElement(0, class_296.class_297.field_1623, class_296.class_298.field_1628, 3);
    public static final ParticleVertexFormatElement VEC4F = new ParticleVertexFormatElement(0, class_296.class_297.field_1623, class_296.class_298.field_1628, 4);
    public static final ParticleVertexFormatElement UV0_2F = new ParticleVertexFormatElement(0, class_296.class_297.field_1623, class_296.class_298.field_1636, 2);
    public static final ParticleVertexFormatElement COLOR = new ParticleVertexFormatElement(0, class_296.class_297.field_1624, class_296.class_298.field_1632, 4);
    public static final ParticleVertexFormatElement UV2_2S = new ParticleVertexFormatElement(2, class_296.class_297.field_1625, class_296.class_298.field_1636, 2);

    /**
     * One vertex a particle, as IParticlePipeline.extractBatch writes it (68 bytes): old position 0,
     * position 12, quad size at partial 0 and 1 at 24, UV min 32, UV max 40, old color 48, color 52,
     * light 56, old roll and roll 60.
     */
    public static final ParticleVertexFormat RAW_PARTICLE = new ParticleVertexFormat(
            VEC3F, VEC3F, VEC2F, UV0_2F, UV0_2F, COLOR, COLOR, UV2_2S, VEC2F
    );

    /**
     * The compute output, four vertices a particle in Minecraft's particle vertex layout (28 bytes):
     * position 0, UV0 12, color 20 (RGBA bytes), UV2 24 (block light, sky light as shorts).
     */
    public static final ParticleVertexFormat IDENTITY_PARTICLE = new ParticleVertexFormat(
            VEC3F, UV0_2F, COLOR, UV2_2S
    );

    private ParticleVertexFormats() {
    }
}
