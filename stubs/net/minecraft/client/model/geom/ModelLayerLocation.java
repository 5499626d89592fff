// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation: only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
