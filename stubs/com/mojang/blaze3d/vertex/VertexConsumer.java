// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: only the members this mod calls. Takes vertices and
// draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer NONE = new VertexConsumer() { };

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; } // vertex
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; } // color
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return this; } // color
    default VertexConsumer m_7421_(float u, float v) { return this; } // uv
    default VertexConsumer m_86008_(int overlay) { return this; } // overlayCoords
    default VertexConsumer m_85969_(int light) { return this; } // uv2 (light)
    default VertexConsumer m_5601_(float x, float y, float z) { return this; } // normal
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; } // normal
    default void m_5752_() { } // endVertex
}
