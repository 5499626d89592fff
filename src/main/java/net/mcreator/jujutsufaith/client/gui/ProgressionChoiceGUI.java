/*
 * One-time prompt for choosing a progression mode. Each of the two action buttons sends a
 * PowerChoiceResponsePacket with 1 (normal) or 2 (power growth) and closes the screen. Render
 * draws the titles and a description under each button, placed to line up with the button centers.
 */
package net.mcreator.jujutsufaith.client.gui;

import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.PowerChoiceResponsePacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class ProgressionChoiceGUI extends Screen {

    private static final int ACCENT = 0xFF6C63FF;

    public ProgressionChoiceGUI() {
        super(Component.m_237113_("Choose Your Progression"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int cx = this.f_96543_ / 2;
        int bw = 180;
        int bh = 36;
        int gap = 20;
        // Buttons are 180 wide with a 20-pixel gap centered on cx, so the left one spans cx - 190
        // to cx - 10 and the right one spans cx + 10 to cx + 190.
        int y = this.f_96544_ / 2 + 10;

        // ── Normal Grading ──────────────────────────────────────────
        m_142416_(new FaithTheme.ThemedButton(
            cx - bw - gap/2, y, bw, bh,
            Component.m_237113_("NORMAL"),
            btn -> {
                PacketHandler.sendToServer(new PowerChoiceResponsePacket(1));
                this.m_7379_();
            },
            FaithTheme.ButtonStyle.ACTION, false, 0xFF777777
        ));

        // ── Power Growth ─────────────────────────────────────────────
        m_142416_(new FaithTheme.ThemedButton(
            cx + gap/2, y, bw, bh,
            Component.m_237113_("POWER GROWTH"),
            btn -> {
                PacketHandler.sendToServer(new PowerChoiceResponsePacket(2));
                this.m_7379_();
            },
            FaithTheme.ButtonStyle.ACTION, false, 0xFFDAA520
        ));
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        FaithTheme.renderDarkBackground(g, f_96543_, f_96544_, ACCENT);

        FaithTheme.renderScaledTitle(g, "CHOOSE YOUR PROGRESSION", f_96543_, 20, 0xFFFFD700, 1.5f);
        g.m_280137_(f_96547_, "How do you want to gain power?", f_96543_/2, 48, 0xFFCCCCCC);
        g.m_280137_(f_96547_, "This will only be asked once.", f_96543_/2, 64, 0xFF888888);

        // Labels below buttons
        int lx = f_96543_/2 - 190;
        // The labels start 9 pixels below the buttons, whose bottom edge is at height / 2 + 46.
        int ly = f_96544_/2 + 55;
        int lw = 180;

        // lx matches the left button's x, so lx + 90 is its center and lx + 290 equals cx + 100,
        // the right button's center.
        g.m_280137_(f_96547_, "Grading-based", lx + lw/2, ly, 0xFFAAAAAA);
        g.m_280137_(f_96547_, "Traditional & steady", lx + lw/2, ly+14, 0xFF888888);

        g.m_280137_(f_96547_, "CT-based", lx + lw + 20 + lw/2, ly, 0xFFDDAA00);
        g.m_280137_(f_96547_, "Dynamic & configurable", lx + lw + 20 + lw/2, ly+14, 0xFFAAAAAA);

        g.m_280137_(f_96547_, "You can change this later with [H] Power menu", f_96543_/2, f_96544_ - 30, 0xFF888888);

        super.m_88315_(g, mx, my, pt);
    }

    @Override public boolean m_6913_() { return false; }
    @Override public boolean m_7043_() { return false; }
}
