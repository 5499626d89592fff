// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain: only the members this mod calls. A loaded post effect by name.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class PostChain {
    private final ResourceLocation id;

    public PostChain(ResourceLocation id) { this.id = id; }

    public String m_110022_() { return id.toString(); } // getName
}
