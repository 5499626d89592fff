package net.mcreator.jujutsufaith.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.util.MahoragaCore;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * =====================================================================
 * MAHORAGA CONTROL WHEEL — HUD
 * =====================================================================
 * 1. ANIMATED SPOKES: Wheel rotates with the player's tick count.
 * 2. DYNAMIC FILL:    Spokes light up with the helmet's turn count.
 * 3. ADAPTATIONS:     Shows the top 3 entries from the adaptation ledger.
 * 4. STYLE:           Gold and dark gray color palette.
 * =====================================================================
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", value = Dist.CLIENT)
public class MahoragaWheelHUD {

    // ── CONFIG ───────────────────────────────────────────────────────
    private static final int   SPOKES   = 8;    // Base spoke count
    /**
     * Together with the margins, this places the wheel in the top-right corner, measured from the
     * GUI-scaled screen width.
     */
    private static final int   RADIUS   = 9;    // Wheel radius
    private static final int   MARGIN_X = 10;   // Distance from right edge
    private static final int   MARGIN_Y = 10;   // Distance from top edge

    /**
     * Persists across frames to drive the fade. It is reset to 0 when the gamerule hides the
     * wheel, so re-enabling fades in from nothing.
     */
    private static float alpha = 0f;

    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Check Gamerule for HUD display
        if (mc.f_91073_ != null && !ModGameRules.isMahoragaVisualWheelEnabled(mc.f_91073_)) {
            alpha = 0f;
            return;
        }

        Player player = mc.f_91074_;
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        boolean active = MahoragaCore.isMahoragaHelmet(helmet);

        // ── FADE ANIMATION ──
        float target = active ? 1.0f : 0.0f;
        // Each frame moves 12% of the remaining distance toward the target: from 0, about 0.12,
        // then 0.23, and so on. Below 0.02 nothing is drawn, which ends the fade-out.
        alpha += (target - alpha) * 0.12f;
        if (alpha < 0.02f) return;

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();

        // ── WHEEL CENTER ──
        int cx = (sw - MARGIN_X - RADIUS) - 2;
        int cy = MARGIN_Y + RADIUS + 2;

        // Clamped to 0–255 so the value fits the alpha byte that withA writes.
        int a = Math.min(255, Math.max(0, (int)(alpha * 255)));
        render(g, mc.f_91062_, helmet, player, cx, cy, a);
    }

    private static void render(GuiGraphics g, Font font, ItemStack helmet, Player player, int cx, int cy, int a) {
        double adaptation = helmet.m_41784_().m_128459_("skill205");
        
        // ── TURN CALCULATION ──
        int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(player.m_9236_());
        // Interval is floored at 25, so a gamerule below 25 cannot make turns grow faster.
        // Example: adaptation 260 with interval 50 gives 5 turns.
        int turns = (int)(adaptation / Math.max(25, turnInterval));
        // 9 turns lights 1 spoke, and 8 turns lights none, since the fill restarts at every
        // multiple of 8.
        int filled = turns % SPOKES; // Loop the spoke lighting every 8 turns

        // ── SPOKE RENDERING ──
        // Rotate the entire wheel based on the player's tick count
        double baseAngle = Math.toRadians((player.f_19797_ * 2) % 360);

        for (int i = 0; i < SPOKES; i++) {
            // Spokes are spaced 45° apart and offset by the tick-based rotation of 2° per tick.
            double ang = baseAngle + i * (Math.PI * 2.0 / SPOKES);
            // The −2 centres the 4×4 square on the spoke point.
            int x = cx + (int)(Math.cos(ang) * RADIUS) - 2;
            int y = cy + (int)(Math.sin(ang) * RADIUS) - 2;

            // Color Logic: Gold for Filled, Dark Gray for Empty
            int col = (i < filled) ? 0xFFE8B238 : 0xFF2E2E33; 
            g.m_280509_(x, y, x + 4, y + 4, withA(col, a));
        }

        // ── CENTER SQUARE ──
        g.m_280509_(cx - 2, cy - 2, cx + 2, cy + 2, withA(0xFFB0B0B0, a)); // Static center

        // ── TURN TEXT ──
        String turnsStr = "Wheel " + turns;
        // Width is measured on the plain text without the § format codes, so those codes do not
        // shift the centring.
        g.m_280614_(font, Component.m_237113_("§6§l" + turnsStr), cx - font.m_92895_(turnsStr) / 2, cy + 6, withA(0xFFFFFFFF, a), false);

        // ── ADAPTATION LEDGER (TOP 3) ──
        CompoundTag ledger = helmet.m_41784_().m_128469_("MahoragaAdaptations");
        List<Line> lines = new ArrayList<>();

        for (String key : ledger.m_128431_()) {
            if (key.startsWith("Adapt_") && !key.equals("Adapt_Infinity")) {
                double v = ledger.m_128459_(key);
                // substring(6) strips the "Adapt_" prefix. Entries below 5 are hidden, and
                // Adapt_Infinity is excluded here because it has its own line below.
                if (v >= 5) lines.add(new Line(key.substring(6), v));
            }
        }

        // Sort by value, highest first
        lines.sort(Comparator.comparingDouble((Line l) -> l.value).reversed());

        // Environmental adaptation check
        double env = ledger.m_128459_("Environmental");
        // Appended after sorting, so Environment and the World Slash line only show if fewer than
        // 3 entries come before them.
        if (env > 0) lines.add(new Line("Environment", env));

        // Infinity World Slash check
        if (ledger.m_128459_("Adapt_Infinity") >= 1000) lines.add(new Line("§dWORLD SLASH READY", 1000));

        // Render lines
        int ty = cy + 18;
        // Only the first 3 lines are drawn, 9 pixels apart.
        for (int i = 0; i < lines.size() && i < 3; i++) {
            Line L = lines.get(i);
            // Lines whose display starts with § are drawn as-is. Others show value/10 as a percent
            // capped at 100, so 1000 gives 100%.
            String text = L.display.startsWith("§") ? L.display : "§7" + L.display + ": §f" + Math.min((int)(L.value / 10), 100) + "%";
            g.m_280614_(font, Component.m_237113_(text), cx - RADIUS - 4, ty, withA(0xFFFFFFFF, a), false);
            ty += 9;
        }
    }

    private static int withA(int rgb, int a) {
        // Keeps the RGB bits and replaces only the top alpha byte with a.
        return (rgb & 0x00FFFFFF) | ((a & 0xFF) << 24);
    }

    private record Line(String display, double value) {}
}
