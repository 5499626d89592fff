// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    /** A buffer source whose buffers take vertices and draw nothing. */
    MultiBufferSource NONE = type -> VertexConsumer.NONE;

    VertexConsumer m_6299_(RenderType renderType); // getBuffer
}
