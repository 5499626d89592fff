/*
 * Draws a small square HUD box in the bottom-right corner with the local player's RCT output
 * percentage and mastery level, once per frame right after the hotbar layer. The render handler
 * first checks the mastery-system gamerule. It then tracks when the reverse cursed technique
 * effect turns on or off, and uses that to drive an eased alpha. After release the box stays full
 * for 4.8 seconds and then fades over 1.2 seconds. Alpha, the last-active flag and the release
 * time are static state shared across frames. Mastery values come from the player capability, or
 * from the client packet cache when the capability does not resolve.
 */
package net.mcreator.jujutsufaith.client;

import java.util.Optional;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.init.RCTGameRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ╔══════════════════════════════════════════════════════════════╗
 * ║                    RCT OUTPUT OVERLAY                        ║
 * ║                                                              ║
 * ║  Compact square HUD showing player's current RCT Output %   ║
 * ║  and mastery level. Appears automatically when REVERSE_      ║
 * ║  CURSED_TECHNIQUE effect activates, fades 6s after.          ║
 * ║                                                              ║
 * ║  Colors:                                                     ║
 * ║    >= 50%  →  White                                          ║
 * ║    < 50%   →  Pink    (warning)                              ║
 * ║    < 20%   →  Red     (critical, flashing)                   ║
 * ╚══════════════════════════════════════════════════════════════╝
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", value = Dist.CLIENT)
public class RCTOutputOverlay {

    // ── Layout ─────────────────────────────────────────────
    private static final int W = 38;
    /**
     * The box is 38 by 28 in the same scaled units as the screen size read below; the level label
     * is placed relative to H, so changing H moves it too.
     */
    private static final int H = 28;
    private static final int MARGIN_X = 10;
    private static final int MARGIN_Y = 10;

    // ── State ──────────────────────────────────────────────
    private static long  releaseTime = -1L;
    /**
     * Effect state seen on the previous frame; comparing it with the current state detects the
     * frame where the effect starts or ends, while releaseTime holds the wall-clock millis of the
     * last end or -1 when no fade is pending.
     */
    private static boolean wasActive = false;
    /**
     * Displayed opacity from 0 to 1, eased toward a target each frame rather than set directly, so
     * it carries over between calls.
     */
    private static float alpha       = 0f;

    /**
     * Total display time after release; fading starts once less than FADE_MS remains, so with 6000
     * and 1200 the box is full for 4.8 s and then fades over 1.2 s.
     */
    private static final long HOLD_MS = 6_000L;
    private static final long FADE_MS = 1_200L;
    /**
     * Resolved on the first frame the registry lookup succeeds; until then each frame retries and
     * returns early if the lookup throws.
     */
    private static MobEffect cachedRCT = null;

    // ── Render Event ───────────────────────────────────────
    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires for every overlay layer, so filtering to the hotbar makes this run
        // once per frame and draw on top of the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Skips drawing while this options flag is set; the alpha state is left untouched, so
        // easing resumes from where it was.
        if (mc.f_91066_.f_92062_) return;

        // Check if RCT Mastery System is enabled - hide overlay if disabled
        if (mc.f_91073_ != null && RCTGameRules.USE_RCT_MASTERY_SYSTEM != null) {
            try {
                // When the mastery gamerule is off, all fade state is cleared, so the box cannot
                // reappear mid-fade when the rule is turned back on.
                if (!mc.f_91073_.m_46469_().m_46207_(RCTGameRules.USE_RCT_MASTERY_SYSTEM)) {
                    // Reset state and return if system is disabled
                    alpha = 0f;
                    wasActive = false;
                    releaseTime = -1L;
                    return;
                }
            } catch (Exception e) {
                // If gamerule not found, assume enabled and continue
            }
        }

        // Cache effect lookup
        if (cachedRCT == null) {
            try {
                cachedRCT = JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
            } catch (Exception ignored) {
                return;
            }
        }

        Player player = mc.f_91074_;
        boolean nowActive = player.m_21023_(cachedRCT);

        // Track effect transitions
        if (nowActive && !wasActive) {
            // Effect started again: cancel any pending fade so the target stays at full.
            releaseTime = -1L;
        } else if (!nowActive && wasActive) {
            // Effect just ended: stamp the release time to start the hold-and-fade timer.
            releaseTime = System.currentTimeMillis();
        }
        wasActive = nowActive;

        // Calculate alpha
        float target;
        if (nowActive) {
            target = 1f;
        } else if (releaseTime > 0) {
            // Remaining display time. For example, 5500 ms after release rem is 500, which is
            // below FADE_MS, so target is 500/1200 ≈ 0.42; at 3000 ms rem is 3000 and target stays
            // 1.
            long rem = HOLD_MS - (System.currentTimeMillis() - releaseTime);
            // Once time runs out the timer is cleared, so later frames take the plain zero-target
            // branch.
            if (rem <= 0) { target = 0f; releaseTime = -1L; }
            else if (rem < FADE_MS) target = (float) rem / FADE_MS;
            else target = 1f;
        } else {
            target = 0f;
        }

        // Per-frame easing closes 14% of the gap each call, e.g. from 0 toward 1 alpha goes 0.14,
        // 0.26, 0.36; the real-time speed therefore depends on frame rate.
        alpha += (target - alpha) * 0.14f;
        // Below 0.02 the box counts as invisible and nothing is drawn, which also skips the
        // capability lookup.
        if (alpha < 0.02f) return;

        // Get capability
        Optional<RCTMasteryCapability.IRCTMastery> capOpt =
                player.getCapability(RCTMasteryCapability.INSTANCE).resolve();
        if (capOpt.isEmpty()) {
            // Use client-side cache if capability not resolved
            capOpt = RCTClientPacketHandler.getClientMastery();
            if (capOpt.isEmpty()) return;
        }

        // Calculate position
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Anchors the box MARGIN units in from the right and bottom edges, e.g. on a 480x270
        // scaled screen px = 432 and py = 232.
        int px = sw - W - MARGIN_X;
        int py = sh - H - MARGIN_Y;

        render(event.getGuiGraphics(), mc.f_91062_, capOpt.get(), px, py);
    }

    // ── Renderer ──────────────────────────────────────────
    private static void render(GuiGraphics g, Font font, RCTMasteryCapability.IRCTMastery mastery, int px, int py) {
        // Converts the eased alpha to a 0..255 byte value.
        int alphaInt = clamp((int) (alpha * 255f));

        float pct = mastery.getRctOutputPercent();
        int lvl = mastery.getMasteryLevel();

        // Determine color based on output percentage
        boolean crit = pct < 20f;
        boolean low  = pct < 50f;
        // Critical state blinks by toggling every 500 ms: the flash phase is on when the count of
        // elapsed half-seconds is even.
        boolean flash = crit && (System.currentTimeMillis() / 500) % 2 == 0;

        // Colour priority is flash, then critical red, then pink below 50, else white; e.g. 35
        // gives pink, while 10 alternates between bright and dark red.
        int txtCol = flash ? 0xFFFF2244 : (crit ? 0xFFCC0022 : (low ? 0xFFFF8899 : 0xFFFFFFFF));

        // Draw outer border
        int borderCol = flash ? 0xFF440011 : 0xFF1A0008;
        // One-unit border drawn first, behind the background, at 70% of the box alpha.
        g.m_280509_(px - 1, py - 1, px + W + 1, py + H + 1, withA(borderCol, clamp((int)(alphaInt * 0.7f))));

        // Draw background
        g.m_280509_(px, py, px + W, py + H, withA(0xDD050505, alphaInt));

        // Draw top accent border (flashing = bright red, normal = dark red)
        int topCol = flash ? 0xFFFF2244 : (0xFF880022);
        // One-unit accent strip along the top edge, drawn after the background so it lies over it.
        g.m_280509_(px, py, px + W, py + 1, withA(topCol, alphaInt));

        // Draw percentage text (white/colored)
        String pctText = (int) pct + "%";
        int pctW = font.m_92895_(pctText);
        // Centres the text in the box; the percentage is truncated, so 49.9 shows as 49% and is
        // coloured as below 50.
        int pctX = px + (W - pctW) / 2;
        g.m_280056_(font, pctText, pctX, py + 5, withA(txtCol, alphaInt), false);

        // Draw level text (muted)
        String lvlText = "Lv." + lvl;
        int lvlW = font.m_92895_(lvlText);
        int lvlX = px + (W - lvlW) / 2;
        // The label's top sits 9 above the bottom edge, which is 19 below the box top for H = 28.
        int lvlY = py + H - 9;
        g.m_280056_(font, lvlText, lvlX, lvlY, withA(0xFF884455, clamp((int)(alphaInt * 0.7f))), false);
    }

    // Color utility methods
    private static int withA(int rgb, float alphaValue) {
        return withA(rgb, clamp(alphaValue));
    }

    private static int withA(int rgb, int alphaValue) {
        // Keeps the colour's RGB bits and replaces the top byte with the alpha, e.g. 0xFF880022
        // with 128 gives 0x80880022.
        return (rgb & 0x00FFFFFF) | ((alphaValue & 0xFF) << 24);
    }

    private static int clamp(float value) {
        // Truncates toward zero and then bounds the result to 0..255, so -3.7 gives 0 and 300
        // gives 255.
        return Math.min(255, Math.max(0, (int) value));
    }

    /**
     * Reset overlay state
     */
    public static void resetTracking() {
        // Clears the same fields as the disabled-gamerule path, so the next frame starts hidden
        // with no pending timer.
        releaseTime = -1L;
        wasActive = false;
        alpha = 0f;
    }
}
