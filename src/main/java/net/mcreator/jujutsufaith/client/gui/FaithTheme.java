/*
 * Shared drawing helpers and two custom widgets for the mod's screens. The static methods paint a
 * framed dark backdrop, bold section headers and scaled titles, and brighten colors for hover
 * states. ThemedButton draws itself in one of three styles chosen by ButtonStyle. SliderWidget
 * maps a 0–1 slider position onto integer steps and labels each step with a value from a lookup
 * array.
 */
package net.mcreator.jujutsufaith.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

// ╔══════════════════════════════════════════════════════════════════════════╗
// ║  FAITH ACTIVITY THEME                                                   ║
// ║                                                                         ║
// ║  Shared drawing helpers and widgets for the mod's screens.              ║
// ║                                                                         ║
// ║  All colors are 0xAARRGGBB ints.                                        ║
// ║  All functions are static.                                              ║
// ╚══════════════════════════════════════════════════════════════════════════╝
@OnlyIn(Dist.CLIENT)
public final class FaithTheme {

    private FaithTheme() {}

    // ── Background sheen ──────────────────────────────────────────────────────
    /** Renders the fullscreen dark overlay with a colored border inset. */
    public static void renderDarkBackground(GuiGraphics graphics, int width, int height, int accent) {
        // The whole screen gets a translucent dark fill first, so the border strips and corner
        // squares drawn after it sit on top of it.
        graphics.m_280509_(0, 0, width, height, 0xCC0A0A1A);
        // i is the inset from each screen edge; the four calls below span 2-pixel strips along the
        // top, bottom, left and right at that inset.
        int i = 10;
        graphics.m_280509_(i, i, width - i, i + 2, accent);
        graphics.m_280509_(i, height - i - 2, width - i, height - i, accent);
        graphics.m_280509_(i, i, i + 2, height - i, accent);
        graphics.m_280509_(width - i - 2, i, width - i, height - i, accent);
        // Corner dots
        int d = 6, c = brighten(accent, 0.25f);
        graphics.m_280509_(i, i, i + d, i + d, c);
        graphics.m_280509_(width - i - d, i, width - i, i + d, c);
        graphics.m_280509_(i, height - i - d, i + d, height - i, c);
        graphics.m_280509_(width - i - d, height - i - d, width - i, height - i, c);
    }

    // ── Section header ────────────────────────────────────────────────────────
    public static void renderSectionHeader(GuiGraphics graphics, String text, int cx, int y, int color) {
        // The "§l" prefix is Minecraft's bold formatting code, so every header renders bold; cx is
        // the x the text is positioned around.
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, "§l" + text, cx, y, color);
    }

    // ── Titles ────────────────────────────────────────────────────────────────
    public static void renderScaledTitle(GuiGraphics graphics, String text, int screenW, int y, int color, float s) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(s, s, 1.0f);
        // Coordinates are divided by s because the scale applies to them too: with screenW 400 and
        // s 1.5, x becomes 133, which lands near 200 once scaled. The calls before and after
        // bracket the scaling so later drawing is unaffected.
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, text, (int)((screenW / 2) / s), (int)(y / s), color);
        graphics.m_280168_().m_85849_();
    }

    /** Brighten a 0xAARRGGBB by fraction f (0–1). */
    public static int brighten(int color, float f) {
        // Each channel is multiplied by 1 + f and clamped to 255; for example, 0xFF804020 with f =
        // 0.25 gives r 160, g 80, b 40.
        int r = Math.min(255, (int)(((color >> 16) & 0xFF) * (1 + f)));
        int g = Math.min(255, (int)(((color >> 8)  & 0xFF) * (1 + f)));
        int b = Math.min(255, (int)(( color         & 0xFF) * (1 + f)));
        // Alpha is not scaled: the result is always fully opaque, whatever alpha the input had.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ── Styled button styles ──────────────────────────────────────────────────
    public enum ButtonStyle { ACTION, TAB, LABEL }

    /**
     * Style, selected state and accent are final, so a button's look can only change by replacing
     * it; the screens here do that by rebuilding all their widgets.
     */
    public static class ThemedButton extends Button {
        private final ButtonStyle style;
        private final boolean selected;
        private final int accent;

        public ThemedButton(int x, int y, int w, int h, Component msg,
                            net.minecraft.client.gui.components.Button.OnPress pressed,
                            ButtonStyle style, boolean selected, int accent) {
            super(x, y, w, h, msg, pressed, Button.f_252438_);
            this.style = style; this.selected = selected; this.accent = accent;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float pt) {
            Minecraft mc = Minecraft.m_91087_();
            boolean hover = this.m_198029_();
            if (style == ButtonStyle.LABEL) {
                // An accent of 0 falls back to 0xFFFFFF, so labels built with no color still get
                // visible text.
                graphics.m_280653_(mc.f_91062_, this.m_6035_(), this.m_252754_()+this.f_93618_/2, this.m_252907_()+2, accent!=0?accent:0xFFFFFF);
                return;
            }
            if (style == ButtonStyle.TAB) {
                // Text color comes from the selected state first, then hover; an unselected tab
                // that is not hovered is gray.
                int bg = this.selected ? accent : (hover ? brighten(accent,0.3f) : 0xFF888888);
                graphics.m_280653_(mc.f_91062_, this.m_6035_(), this.m_252754_()+this.f_93618_/2, this.m_252907_()+(this.f_93619_-8)/2, bg);
                if (this.selected)
                    graphics.m_280509_(this.m_252754_()+2, this.m_252907_()+this.f_93619_-2, this.m_252754_()+this.f_93618_-2, this.m_252907_()+this.f_93619_, accent);
                return;
            }
            // ACTION
            int bg = hover ? 0xAA330000 : 0xAA000000;
            int b  = hover ? brighten(accent, 0.3f) : accent;
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_()+this.f_93618_, this.m_252907_()+this.f_93619_, bg);
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_()+this.f_93618_, this.m_252907_()+1, b);
            graphics.m_280509_(this.m_252754_(), this.m_252907_()+this.f_93619_-1, this.m_252754_()+this.f_93618_, this.m_252907_()+this.f_93619_, b);
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_()+1, this.m_252907_()+this.f_93619_, b);
            graphics.m_280509_(this.m_252754_()+this.f_93618_-1, this.m_252907_(), this.m_252754_()+this.f_93618_, this.m_252907_()+this.f_93619_, b);
            // A selected action button gets a green bar 2 pixels wide near its left edge.
            if (selected) graphics.m_280509_(this.m_252754_()+2, this.m_252907_()+2, this.m_252754_()+4, this.m_252907_()+this.f_93619_-2, 0xFF00FF00);
            // (h - 8) / 2 centers an 8-pixel text line vertically; a 20-pixel button puts the text
            // 6 pixels down.
            graphics.m_280653_(mc.f_91062_, this.m_6035_(), this.m_252754_()+this.f_93618_/2, this.m_252907_()+(this.f_93619_-8)/2, hover?0xFFFFFF:0xFFAAAAAA);
        }
    }

    // ── Slider ───────────────────────────────────────────────────────────────
    public static class SliderWidget extends AbstractSliderButton {
        private final int min, max;
        private final int[] shown;
        private final String fmt;
        private final int accent;
        private final Runnable onChange;

        /** The label shows shown[step - min], the value that each step stands for. */
        public SliderWidget(int x, int y, int w, int h, int min, int max, int value, int[] shown, String fmt, int accent, Runnable onChange) {
            // The message starts empty and is filled in by m_5695_ on the next line, once the
            // fields it reads have been set.
            super(x, y, w, h, Component.m_237119_(), 0);
            this.min = min; this.max = max; this.shown = shown; this.fmt = fmt; this.accent = accent; this.onChange = onChange;
            // The starting step becomes a fraction of the range; for example, step 3 with min 0
            // and max 4 gives 0.75. The range is divided by max - min, so max must be larger than
            // min.
            this.f_93577_ = Mth.m_14008_((double)(value - min) / (max - min), 0.0, 1.0);
            m_5695_();
        }

        /**
         * The label indexes shown by the step minus min, so shown needs at least max - min + 1
         * entries.
         */
        @Override protected void m_5695_() {
            if (fmt.contains("%%")) {
                this.m_93666_(Component.m_237113_(String.format(fmt, shown[getIntValue() - min])));
            } else {
                this.m_93666_(Component.m_237113_(String.format(fmt, shown[getIntValue() - min])));
            }
        }

        /**
         * The callback runs before the label is refreshed; both read the same current step from
         * getIntValue.
         */
        @Override protected void m_5697_() { if (onChange != null) onChange.run(); m_5695_(); }

        public int getIntValue() {
            // Rounds to the nearest step and clamps it into range; for example, position 0.6 with
            // range 0–4 gives 2.4, which rounds to step 2.
            return Mth.m_14045_((int) Math.round(min + this.f_93577_ * (max - min)), min, max);
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float pt) {
            // The track is 6 pixels tall, centered vertically, and inset 2 pixels on each side;
            // the four calls after the fill add a 1-pixel frame around it.
            int lx = this.m_252754_()+2, ly = this.m_252907_()+(this.f_93619_-6)/2;
            int lw = this.f_93618_-4, lh = 6;
            graphics.m_280509_(lx, ly, lx+lw, ly+lh, 0xFF1A0022);
            graphics.m_280509_(lx-1,ly-1, lx+lw+1,ly, 0xFF004488);
            graphics.m_280509_(lx-1,ly+lh, lx+lw+1,ly+lh+1, 0xFF004488);
            graphics.m_280509_(lx-1,ly, lx,ly+lh, 0xFF004488);
            graphics.m_280509_(lx+lw,ly, lx+lw+1,ly+lh, 0xFF004488);
            // The filled part grows with the slider position; a 200-wide widget has a 196-pixel
            // track, so position 0.5 fills 98 pixels.
            int f = (int)(this.f_93577_ * lw);
            if (f > 0) graphics.m_280024_(lx,ly, lx+f,ly+lh, accent, 0xFF002244);
            // The handle center moves over lw - 4 pixels and is offset by 2, so at both ends it
            // stays 2 pixels inside the track.
            int hx = lx + (int)(this.f_93577_*(lw-4)) + 2;
            int cy = this.m_252907_()+this.f_93619_/2;
            int hs = 4;
            graphics.m_280509_(hx-hs-1,cy-hs-1, hx+hs+1,cy+hs+1, 0x66004488);
            diamond(graphics, hx, cy, hs, accent);
            diamond(graphics, hx, cy, hs-1, 0xFFFFFF);
            // The label is drawn 6 pixels to the right of the widget, not over it, and brightens
            // while the pointer is over the slider.
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                this.m_252754_()+this.f_93618_+6, this.m_252907_()+(this.f_93619_-8)/2,
                this.m_198029_()?0xFFFFFF:accent, true);
        }

        private void diamond(GuiGraphics g, int cx, int cy, int r, int c) {
            g.m_280509_(cx-r,cy, cx,cy-r, c); g.m_280509_(cx,cy-r, cx+r,cy, c);
            g.m_280509_(cx-r,cy, cx,cy+r, c); g.m_280509_(cx,cy+r, cx+r,cy, c);
        }
    }
}
