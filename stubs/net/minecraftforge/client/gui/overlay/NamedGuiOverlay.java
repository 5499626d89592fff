// Stand-in for Forge's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: a HUD layer, told apart by identity.
package net.minecraftforge.client.gui.overlay;

public final class NamedGuiOverlay {
}
