// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members this mod calls. Keeps which post
// effect is loaded (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private PostChain postEffect;

    public PostChain m_109149_() { return postEffect; } // currentEffect
    public void m_109128_(ResourceLocation id) { postEffect = new PostChain(id); } // loadEffect
    public void m_109086_() { postEffect = null; } // shutdownEffect
}
