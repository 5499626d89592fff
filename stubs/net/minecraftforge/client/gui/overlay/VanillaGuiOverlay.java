// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: the HUD layers the stand-in client draws.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    HOTBAR;

    private final NamedGuiOverlay type = new NamedGuiOverlay();

    public NamedGuiOverlay type() { return type; }
}
