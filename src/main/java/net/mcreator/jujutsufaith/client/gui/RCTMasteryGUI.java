/*
 * Builds a client-only screen that shows a player's mastery level, XP, efficiency and lifetime
 * statistics, and lets them flip four feature toggles, open two skill-tree screens or ask the
 * server for stats. Every read of mastery data goes through getMastery, which returns empty when
 * there is no player; otherwise it prefers the record cached by RCTClientPacketHandler and falls
 * back to the player's capability. Buttons are built once, in m_7856_ after the super call and
 * m_169413_. Toggle buttons only send an RCTGUIButtonPacket carrying their id, and read their
 * ON/OFF state back from the mastery data each time they paint. m_88315_ advances animationTime,
 * paints the backdrop, container and title, then the data panels, and calls super last so the
 * widgets sit on top.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.Optional;

import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.client.RCTClientPacketHandler;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.RCTGUIButtonPacket;
import net.mcreator.jujutsufaith.network.RequestCESkillTreeSyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * RCT mastery screen: level, XP, efficiency stats, feature toggles and
 * navigation to the skill trees, with scaling support.
 */
@OnlyIn(Dist.CLIENT)
public class RCTMasteryGUI extends ScalableGUI {

    /**
     * ARGB colours: the top byte is alpha, so 0xFF is fully opaque.
     */
    private static final int COLOR_GOLD           = 0xFFFFD700;
    private static final int COLOR_XP_BAR         = 0xFF00E5FF;
    private static final int COLOR_XP_GLOW        = 0xFF00FFFF;
    private static final int COLOR_CURSED_ENERGY  = 0xFF00FF00;
    private static final int COLOR_DARK_BG        = 0xFF0A0A0A;
    private static final int COLOR_PANEL_BG       = 0xFF1A1A2E;
    private static final int COLOR_ACCENT         = 0xFF6C63FF;

    /**
     * Running sum of partialTicks from each m_88315_ call, with no reset; it feeds the sine pulses
     * of the title divider, the XP bar alpha and the level rings.
     */
    private float animationTime = 0.0f;

    public RCTMasteryGUI() {
        super(Component.m_237113_("RCT Mastery System"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_169413_();
        // Toggles check the unlock flags only here, so an unlock gained while the screen is open
        // shows no new button until createMainPage runs again.
        createMainPage();
    }

    private void createMainPage() {
        createFeatureToggles();
        createActionButtons();
    }

    private void createFeatureToggles() {
        int toggleWidth   = scale(220);
        int toggleHeight  = scale(35);
        int toggleSpacing = scale(45);
        // Right-aligns the toggle column: with guiLeft 0, guiWidth 800, margin 20 and scale(220) =
        // 220, toggleX is 560.
        int toggleX       = guiLeft + guiWidth - toggleWidth - margin;
        int toggleY       = guiTop + scale(240);

        // With no mastery data no toggle is added at all, including Particles and Sounds.
        getMastery().ifPresent(mastery -> {
            // Rows stack by toggleSpacing: with both unlocks Sounds lands at toggleY + 3 spacings,
            // with neither Particles takes the first row and Sounds the second.
            int yOffset = 0;

            if (mastery.isRctOutputUnlocked()) {
                addToggleButton(toggleX, toggleY + yOffset, toggleWidth, toggleHeight,
                        "Heal Others", "toggle_heal_others", "Heal allies within 5 blocks");
                yOffset += toggleSpacing;
            }
            if (mastery.isAutoRCTUnlocked()) {
                addToggleButton(toggleX, toggleY + yOffset, toggleWidth, toggleHeight,
                        "Auto-RCT", "toggle_auto_rct", "Auto-activates at 30% HP");
                yOffset += toggleSpacing;
            }

            addToggleButton(toggleX, toggleY + yOffset, toggleWidth, toggleHeight,
                    "Particles", "toggle_particles", "Visual effects");
            yOffset += toggleSpacing;

            addToggleButton(toggleX, toggleY + yOffset, toggleWidth, toggleHeight,
                    "Sounds", "toggle_sound", "Audio feedback");
        });
    }

    private void addToggleButton(int x, int y, int width, int height, String name,
                                 String toggleId, String tooltip) {
        // The label is empty because the overridden paint method draws the name and status itself.
        Button btn = new Button(x, y, width, height, Component.m_237113_(""), button -> {
            // No state is flipped locally; the shown ON/OFF comes from getToggleStateLive.
            PacketHandler.sendToServer(new RCTGUIButtonPacket(toggleId));
            // Disable until the client thread processes the queued re-enable task
            button.f_93623_ = false;
            Minecraft.m_91087_().m_18691_(() -> { button.f_93623_ = true; return true; });
        }, supplier -> supplier.get()) {

            @Override
            public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // Read on every paint, so the label follows the mastery data; it is OFF when there
                // is no data or the id is unknown.
                boolean isEnabled = RCTMasteryGUI.this.getToggleStateLive(toggleId);

                // The fill uses 0x44 alpha so the panel shows through, while the border is opaque.
                int bgColor     = isEnabled ? 0x4400FF00 : 0x44FF0000;
                int borderColor = isEnabled ? 0xFF00FF00 : 0xFFFF0000;

                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bgColor);
                drawScaledBorder(g, m_252754_(), m_252907_(), f_93618_, f_93619_, borderColor);
                // Centres 8-unit text vertically: a height of 35 with scale(8) = 8 gives an offset
                // of 13.
                drawScaledText(g, name, m_252754_() + scale(12),
                        m_252907_() + (f_93619_ - scale(8)) / 2, 0xFFFFFFFF, false);

                String status      = isEnabled ? "ON" : "OFF";
                int    statusColor = isEnabled ? 0xFF00FF00 : 0xFFFF5555;
                // Subtracting the measured width right-aligns the status twelve scaled units from
                // the right edge.
                int    statusWidth = f_96547_.m_92895_(status);

                drawScaledText(g, status, m_252754_() + f_93618_ - statusWidth - scale(12),
                        m_252907_() + (f_93619_ - scale(8)) / 2, statusColor, false);

                // The 0x20-alpha white hover wash is painted after the text so it tints the whole
                // button.
                if (m_5953_(mouseX, mouseY)) g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0x20FFFFFF);
            }
        };
        btn.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
        m_142416_(btn);
    }

    private void createActionButtons() {
        int btnWidth  = scale(140);
        int btnHeight = scale(40);
        // Bottom-aligns the row, margin units above the container's lower edge.
        int btnY      = guiTop + guiHeight - btnHeight - margin;
        int gap       = scale(5);
        int totalWidth = (btnWidth * 3) + (gap * 2);
        // Centres the three buttons as one row: with identity scaling totalWidth is 3*140 + 2*5 =
        // 430, so in an 800-wide GUI startX is guiLeft + 185.
        int startX    = guiLeft + (guiWidth - totalWidth) / 2;

        // ── RCT Skill Tree ────────────────────────────────────────────────
        Button rctTreeBtn = createScaledButton(startX, btnY, btnWidth, btnHeight,
                "✦ RCT TREE", COLOR_ACCENT,
                btn -> Minecraft.m_91087_().m_91152_(new RCTSkillTreeGUI()));
        rctTreeBtn.m_257544_(Tooltip.m_257550_(
                Component.m_237113_("RCT Skill Tree — Output / Efficiency / Mastery")));
        m_142416_(rctTreeBtn);

        // ── CE Skill Tree ─────────────────────────────────────────────────
        Button ceTreeBtn = createScaledButton(startX + btnWidth + gap, btnY, btnWidth, btnHeight,
                "🌿 CE TREE", 0xFF9944FF,
                btn -> {
                    // Request fresh CE data from server, then open the CE Tree GUI
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        // The null check guards only the request; the CE screen opens either way.
                        PacketHandler.sendToServer(
                                new RequestCESkillTreeSyncPacket());
                    }
                    // The screen opens at once, without waiting for any reply to the request.
                    Minecraft.m_91087_().m_91152_(new CESkillTreeGUI());
                });
        ceTreeBtn.m_257544_(Tooltip.m_257550_(
                Component.m_237113_("CE Skill Tree — Efficiency / Reinforcement / Regen")));
        m_142416_(ceTreeBtn);

        // ── Stats ─────────────────────────────────────────────────────────
        Button statsBtn = createScaledButton(
                startX + (btnWidth + gap) * 2, btnY, btnWidth, btnHeight,
                "📊 STATS", COLOR_GOLD,
                btn -> PacketHandler.sendToServer(new RCTGUIButtonPacket("show_stats")));
        statsBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("View detailed statistics")));
        m_142416_(statsBtn);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Summing partialTicks makes the animations advance with rendered time.
        animationTime += partialTicks;

        // Dims the whole window with 0xCC black before the panel is drawn.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xCC000000);
        drawMainContainer(g);
        drawTitle(g);

        // Container and title always draw; the four data panels appear only when mastery data
        // exists.
        getMastery().ifPresent(mastery -> {
            drawXPProgressBar(g, mastery);
            drawMasteryLevel(g, mastery);
            drawEfficiencyStats(g, mastery);
            drawStatisticsPanel(g, mastery);
        });

        // Called last so buttons and tooltips paint over the panels.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private void drawMainContainer(GuiGraphics g) {
        // Draws one 1-pixel row per unit of height with blend weight i/guiHeight, e.g. row 200 of
        // 400 gets 0.5, giving a vertical gradient from COLOR_DARK_BG to COLOR_PANEL_BG.
        int segments = guiHeight;
        for (int i = 0; i < segments; i++) {
            float progress = (float) i / segments;
            int color = blendColors(COLOR_DARK_BG, COLOR_PANEL_BG, progress);
            g.m_280509_(guiLeft, guiTop + i, guiLeft + guiWidth, guiTop + i + 1, color);
        }
        drawGlowingBorder(g, guiLeft, guiTop, guiWidth, guiHeight, COLOR_XP_GLOW);
    }

    private void drawTitle(GuiGraphics g) {
        String title       = "反転術式 MASTERY";
        int    centerX     = guiLeft + guiWidth / 2;
        int    titleY      = guiTop + scale(10);

        // A translucent black copy offset by 2 is drawn first as a drop shadow under the gold
        // title.
        drawScaledCenteredText(g, title, centerX + 2, titleY + 2, 0x66000000);
        drawScaledCenteredText(g, title, centerX,     titleY,     COLOR_GOLD);

        int    dividerY  = guiTop + scale(30);
        // Before scaling the half-gap is 50 ± 10, i.e. 40 to 60, so the gap in the divider around
        // the title centre breathes in and out.
        int    pulseWidth = scale((int)(50 + Math.sin(animationTime * 0.1) * 10));
        g.m_280509_(guiLeft + margin, dividerY, centerX - pulseWidth, dividerY + 1, COLOR_XP_GLOW);
        g.m_280509_(centerX + pulseWidth, dividerY, guiLeft + guiWidth - margin, dividerY + 1, COLOR_XP_GLOW);
    }

    private void drawXPProgressBar(GuiGraphics g, RCTMasteryCapability.IRCTMastery mastery) {
        int barX      = guiLeft + margin;
        int barY      = guiTop + scale(210);
        int barWidth  = guiWidth - margin * 2;
        int barHeight = scale(35);

        double currentXP  = mastery.getCurrentXP();
        double requiredXP = mastery.getXPForNextLevel();
        // At level 100 or more the bar is forced full; otherwise it is the plain ratio, e.g. 250
        // of 1000 XP gives 0.25.
        float  progress   = mastery.getMasteryLevel() >= 100 ? 1.0f : (float)(currentXP / requiredXP);

        g.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF000000);

        // The fill is drawn one column at a time so each column can have its own colour and alpha.
        int fillWidth = (int)(barWidth * progress);
        for (int i = 0; i < fillWidth; i++) {
            // Dividing by barWidth rather than fillWidth ties the colour to position on the bar,
            // so a quarter-full bar only reaches a quarter of the blend.
            float fillProgress = (float) i / barWidth;
            int   color        = blendColors(COLOR_XP_BAR, COLOR_XP_GLOW, fillProgress);
            // Alpha swings 128 ± 64, i.e. 64 to 192, with a phase that shifts along the bar to
            // make a moving shimmer.
            int   alpha        = (int)(128 + Math.sin(animationTime * 0.2 + i * 0.1) * 64);
            // Keeps the RGB from the blend and replaces only the alpha byte.
            color = (color & 0x00FFFFFF) | (alpha << 24);
            g.m_280509_(barX + i, barY, barX + i + 1, barY + barHeight, color);
        }

        drawScaledBorder(g, barX, barY, barWidth, barHeight, COLOR_GOLD);

        String xpText;
        if (mastery.getMasteryLevel() >= 100) {
            xpText = "§6§lMAX LEVEL";
        } else {
            // The § codes are Minecraft formatting and %% prints a literal percent, e.g. 250/1000
            // gives "250/1000 XP (25.0%)".
            xpText = String.format("§e%.0f/%.0f XP §7(§b%.1f%%§7)",
                    currentXP, requiredXP, progress * 100);
        }
        drawScaledCenteredText(g, xpText, barX + barWidth / 2, barY + scale(12), 0xFFFFFFFF);
    }

    private void drawMasteryLevel(GuiGraphics g, RCTMasteryCapability.IRCTMastery mastery) {
        int centerX = guiLeft + scale(150);
        int centerY = guiTop + scale(110);
        int radius  = scale(45);

        for (int i = 0; i < 3; i++) {
            // Three cyan rings of base radius 57, 67 and 77 each wobble by ±4 with a phase offset
            // of i.
            int ringRadius = scale((int)(57 + i * 10 + Math.sin(animationTime * 0.1 + i) * 4));
            // Alpha 40, 30, 20 makes the outer rings fainter.
            int alpha      = 40 - (i * 10);
            drawCircle(g, centerX, centerY, ringRadius, 0x0000FFFF | (alpha << 24));
        }

        // Fills the disk before the gold outline so the outline stays visible on its edge.
        drawFilledCircle(g, centerX, centerY, radius, COLOR_PANEL_BG);
        drawCircle(g, centerX, centerY, radius, COLOR_GOLD);

        String levelText = String.valueOf(mastery.getMasteryLevel());
        // Push and pop bracket the translate and scale so they affect only the level number.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX, centerY - scale(12), 0);
        g.m_280168_().m_85841_(2.2f * getFontScale(), 2.2f * getFontScale(), 1.0f);
        // The x offset is half the unscaled width; because the scale is applied after the
        // translate, the number stays centred on centerX.
        g.m_280056_(f_96547_, levelText, -f_96547_.m_92895_(levelText) / 2, 0, COLOR_GOLD, false);
        g.m_280168_().m_85849_();

        drawScaledCenteredText(g, "MASTERY",      centerX, centerY + scale(20), 0xFF888888);
        drawScaledCenteredText(g, getMasteryRank(mastery.getMasteryLevel()),
                centerX, centerY + scale(35), COLOR_XP_GLOW);
    }

    private void drawEfficiencyStats(GuiGraphics g, RCTMasteryCapability.IRCTMastery mastery) {
        int panelX     = guiLeft + margin;
        int panelY     = guiTop + scale(50);
        int panelWidth = scale(260);
        int panelHeight= scale(150);

        // Translucent black lets the gradient container show through the panel.
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x88000000);
        drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, COLOR_ACCENT);

        int textY = panelY + scale(10);
        drawScaledText(g, "§l§6Efficiency Stats", panelX + scale(15), textY, 0xFFFFFFFF, false);
        g.m_280509_(panelX + scale(15), panelY + scale(28), panelX + panelWidth - scale(15),
                panelY + scale(29), COLOR_ACCENT);

        textY = panelY + scale(40);
        // Values start at a fixed offset from the panel's left edge, so labels and values line up
        // in two columns.
        int labelWidth = scale(100);

        double healEff = mastery.getHealingEfficiency();
        drawScaledText(g, "§7Healing:",      panelX + scale(15), textY, 0xFFCCCCCC, false);
        drawScaledText(g, String.format("§a%.2f HP/CE", healEff),
                panelX + labelWidth, textY, 0xFFFFFFFF, false);
        textY += scale(22);

        // The multiplier is shown as a percent, e.g. 0.85 prints "85%".
        double ceCost = mastery.getCECostMultiplier() * 100;
        drawScaledText(g, "§7CE Cost:",      panelX + scale(15), textY, 0xFFCCCCCC, false);
        drawScaledText(g, String.format("§b%.0f%%", ceCost),
                panelX + labelWidth, textY, 0xFFFFFFFF, false);
        textY += scale(22);

        // textY advances only when a row is drawn, so the streak row moves up when output is
        // locked.
        if (mastery.isRctOutputUnlocked()) {
            float outputPercent = mastery.getRctOutputPercent();
            float multiplier    = mastery.getOutputMultiplier();
            drawScaledText(g, "§7Output:",    panelX + scale(15), textY, 0xFFCCCCCC, false);
            drawScaledText(g, String.format("§e%.0f%% (×%.1f)", outputPercent, multiplier),
                    panelX + labelWidth, textY, 0xFFFFFFFF, false);
            textY += scale(22);
        }

        int streak = mastery.getConsecutiveHealingStreak();
        // A zero streak hides the row entirely.
        if (streak > 0) {
            drawScaledText(g, "§7Streak:", panelX + scale(15), textY, 0xFFCCCCCC, false);
            drawScaledText(g, "§6" + streak + " §e🔥", panelX + labelWidth, textY, 0xFFFFFFFF, false);
        }
    }

    private void drawStatisticsPanel(GuiGraphics g, RCTMasteryCapability.IRCTMastery mastery) {
        // Mirrors the efficiency panel against the right edge, using the same 260-unit width.
        int panelX     = guiLeft + guiWidth - scale(260) - margin;
        int panelY     = guiTop + scale(50);
        int panelWidth = scale(260);
        int panelHeight= scale(150);

        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x88000000);
        drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, COLOR_CURSED_ENERGY);

        int textY = panelY + scale(10);
        drawScaledText(g, "§l§aStatistics", panelX + scale(15), textY, 0xFFFFFFFF, false);
        g.m_280509_(panelX + scale(15), panelY + scale(28), panelX + panelWidth - scale(15),
                panelY + scale(29), COLOR_CURSED_ENERGY);

        textY = panelY + scale(40);
        drawScaledText(g, "§7Total XP: §e"      + formatLargeNumber(mastery.getTotalXPEarned()),
                panelX + scale(15), textY, 0xFFFFFFFF, false);
        textY += scale(22);
        drawScaledText(g, "§7Healing: §a"        + formatLargeNumber(mastery.getTotalHealingDone()) + " HP",
                panelX + scale(15), textY, 0xFFFFFFFF, false);
        textY += scale(22);
        drawScaledText(g, "§7Effects: §c"        + mastery.getTotalEffectsRemoved(),         panelX + scale(15), textY, 0xFFFFFFFF, false);
        textY += scale(22);
        // 1200 ticks is one minute at 20 ticks per second; integer division truncates, so 1199
        // ticks shows 0 minutes.
        long minutes = mastery.getTotalRCTTicks() / 1200;
        drawScaledText(g, "§7Active: §b"         + minutes + " minutes",                    panelX + scale(15), textY, 0xFFFFFFFF, false);
    }

    private void drawCircle(GuiGraphics g, int centerX, int centerY, int radius, int color) {
        // Plots single pixels at 0.1-radian steps, about 63 dots, so large radii show gaps between
        // them.
        for (double angle = 0; angle < Math.PI * 2; angle += 0.1) {
            int x = (int)(centerX + Math.cos(angle) * radius);
            int y = (int)(centerY + Math.sin(angle) * radius);
            g.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private void drawFilledCircle(GuiGraphics g, int centerX, int centerY, int radius, int color) {
        // Approximates a filled disk by drawing concentric dotted rings from 0 to radius - 1; r =
        // 0 plots only the centre pixel.
        for (int r = 0; r < radius; r++) drawCircle(g, centerX, centerY, r, color);
    }

    /**
     * Thresholds are checked from the top down, so 75 gives GRANDMASTER and 24 gives NOVICE.
     */
    private String getMasteryRank(int level) {
        if (level >= 100) return "§5LEGEND";
        if (level >= 75)  return "§dGRANDMASTER";
        if (level >= 50)  return "§6MASTER";
        if (level >= 25)  return "§eADEPT";
        return "§7NOVICE";
    }

    /**
     * One decimal with a suffix, e.g. 1,500,000 gives "1.5M" and 2,345 gives "2.3K"; smaller
     * values are truncated, so 999.9 gives "999".
     */
    private String formatLargeNumber(double number) {
        if (number >= 1_000_000) return String.format("%.1fM", number / 1_000_000);
        if (number >= 1_000)     return String.format("%.1fK", number / 1_000);
        return String.valueOf((int) number);
    }

    private boolean getToggleStateLive(String toggleId) {
        // Maps each toggle id to its flag; an unknown id, or no mastery data, yields false.
        return getMastery().map(mastery -> {
            switch (toggleId) {
                case "toggle_heal_others": return mastery.isHealOthersEnabled();
                case "toggle_auto_rct":   return mastery.isAutoRCTEnabled();
                case "toggle_particles":  return mastery.isParticlesEnabled();
                case "toggle_sound":      return mastery.isSoundEnabled();
                default:                  return false;
            }
        }).orElse(false);
    }

    // Prefers the client-side cache, falls back to the player's capability
    private java.util.Optional<RCTMasteryCapability.IRCTMastery> getMastery() {
        // With no player every panel is skipped and every toggle reads OFF.
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null)
            return java.util.Optional.empty();
        java.util.Optional<RCTMasteryCapability.IRCTMastery> cached =
                RCTClientPacketHandler.getClientMastery();
        if (cached.isPresent()) return cached;
        // resolve() turns Forge's LazyOptional into a java.util.Optional so both sources return
        // the same type.
        return net.minecraft.client.Minecraft.m_91087_().f_91074_
                .getCapability(RCTMasteryCapability.INSTANCE).resolve();
    }
}
