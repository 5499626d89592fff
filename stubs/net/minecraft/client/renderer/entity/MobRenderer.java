// Stand-in for Minecraft's net.minecraft.client.renderer.entity.MobRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

public class MobRenderer {
}
