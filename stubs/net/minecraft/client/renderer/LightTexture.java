// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: only the members this mod calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; } // pack
}
