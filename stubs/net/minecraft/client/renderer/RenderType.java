// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only the members this mod calls. A named render
// state with its texture, nothing more.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); } // entityTranslucent
    public static RenderType m_110488_(ResourceLocation texture) { return new RenderType("eyes", texture); } // eyes
    /**
     * Ignores u and v; Minecraft scrolls the swirl texture by them.
     */
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) { return new RenderType("energy_swirl", texture); } // energySwirl
    public static RenderType m_110504_() { return LINES; } // lines

    public ResourceLocation texture() { return texture; }

    @Override
    public String toString() { return name + (texture != null ? "[" + texture + "]" : ""); }
}
