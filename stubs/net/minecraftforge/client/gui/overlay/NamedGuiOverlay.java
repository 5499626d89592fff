// Stand-in for Forge's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: a HUD layer known by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public final class NamedGuiOverlay {
    private final ResourceLocation id;

    public NamedGuiOverlay(ResourceLocation id) { this.id = id; }

    public ResourceLocation id() { return id; }
}
