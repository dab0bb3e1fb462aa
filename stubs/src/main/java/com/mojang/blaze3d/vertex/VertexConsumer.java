// Part of the stand-in host: a plain replacement for Mojang's VertexConsumer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Receives vertices one attribute at a time; each call returns the consumer for chaining. */
public interface VertexConsumer {
    /** vertex(double, double, double) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(int, int, int, int) */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(int, int) */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(int, int): the light map coordinates */
    VertexConsumer m_7120_(int u, int v);

    /** normal(float, float, float) */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** vertex(Matrix4f, float, float, float): the position transformed by the matrix */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** color(float, float, float, float) */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** overlayCoords(int): the packed overlay */
    default VertexConsumer m_86008_(int packedOverlay) {
        return m_7122_(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    /** uv2(int): the packed light */
    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    /** normal(Matrix3f, float, float, float): the normal transformed by the matrix */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }

    /**
     * Forge's putBulkData: emits the quad's four vertices, transformed by the pose, with the
     * colour scaled by each vertex's brightness (and by the quad's own colour when asked).
     */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green,
            float blue, float alpha, int[] lightmap, int packedOverlay, boolean readExistingColor) {
        int[] data = quad.m_111303_();
        Vector3f faceNormal = pose.m_252943_().transform(faceNormal(quad.m_111306_()));
        int stride = data.length / 4;
        for (int i = 0; i < 4; i++) {
            int base = i * stride;
            float x = Float.intBitsToFloat(data[base]);
            float y = Float.intBitsToFloat(data[base + 1]);
            float z = Float.intBitsToFloat(data[base + 2]);
            float r = red;
            float g = green;
            float b = blue;
            if (readExistingColor) {
                int abgr = data[base + 3];
                r *= (abgr & 0xFF) / 255.0F;
                g *= (abgr >> 8 & 0xFF) / 255.0F;
                b *= (abgr >> 16 & 0xFF) / 255.0F;
            }
            float u = Float.intBitsToFloat(data[base + 4]);
            float v = Float.intBitsToFloat(data[base + 5]);
            // Light is lightmap[i] alone and the normal is the face's. Forge's putBulkData also
            // merges light and normals baked into the quad's vertex data, which this stub never
            // reads.
            m_252986_(pose.m_252922_(), x, y, z)
                    .m_85950_(r * brightness[i], g * brightness[i], b * brightness[i], alpha)
                    .m_7421_(u, v)
                    .m_86008_(packedOverlay)
                    .m_85969_(lightmap[i])
                    .m_5601_(faceNormal.x(), faceNormal.y(), faceNormal.z())
                    .m_5752_();
        }
    }

    /** The unit vector a face points along. */
    private static Vector3f faceNormal(Direction direction) {
        return switch (direction) {
            case DOWN -> new Vector3f(0, -1, 0);
            case UP -> new Vector3f(0, 1, 0);
            case NORTH -> new Vector3f(0, 0, -1);
            case SOUTH -> new Vector3f(0, 0, 1);
            case WEST -> new Vector3f(-1, 0, 0);
            case EAST -> new Vector3f(1, 0, 0);
        };
    }
}
