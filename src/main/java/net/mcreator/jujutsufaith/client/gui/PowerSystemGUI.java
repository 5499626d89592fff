/*
 * Power-growth screen with two tabs. The Progress tab shows the player's technique level, power,
 * strength level and progression choice, and lets the player toggle that choice. The Settings tab
 * lets creative or operator players edit four global values with a toggle and three sliders, and
 * send them to the server. Every tab switch or toggle rebuilds all widgets through m_7856_. The
 * pending fields outlive these rebuilds, so unsent edits survive, while section header positions
 * are recorded during each build and drawn during render.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.PowerChoiceResponsePacket;
import net.mcreator.jujutsufaith.network.PowerSystemConfigPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class PowerSystemGUI extends Screen {

    private static final int ACCENT = 0xFFDAA520;
    /**
     * Slider lookup tables: each slider position is an index into one of these, and the selected
     * entry becomes the pending value.
     */
    private static final int[] CT_OPTS   = {1,5,10,50,100};
    private static final int[] CAP_OPTS  = {1000,5000,10000,30000,100000};
    private static final int[] STR_OPTS  = {0,500,1000,3000,6000};

    /**
     * tab 0 builds the Progress tab and tab 1 builds the Settings tab.
     */
    private int tab = 0, contentH = 0;
    private boolean pendingEnabled = true;
    /**
     * These defaults stay in place only when there is no client player; the constructor otherwise
     * loads them from the game rules.
     */
    private int pendingCT = 1, pendingCap = 30000, pendingStr = 3000;

    /**
     * Parallel lists, one entry per header added by the current build; entry i is drawn with
     * SECTION_STRS[i], and the headers are added in string order 0 to 3.
     */
    private final List<int[]> sectionX     = new ArrayList<>();
    private final List<int[]> sectionY     = new ArrayList<>();
    private final List<Integer> sectionColor = new ArrayList<>();
    private static final String[] SECTION_STRS = {
        "Global Settings", "CT Level per Power Point",
        "Maximum Power (Cap)", "Power per Strength Level (0 = off)"
    };

    public PowerSystemGUI() {
        super(Component.m_237113_("Power Growth"));
        Player p = Minecraft.m_91087_().f_91074_;
        if (p != null && p.m_9236_() != null) {
            pendingEnabled = ModGameRules.isPowerGrowthEnabled(p.m_9236_());
            pendingCT      = ModGameRules.getPowerCTPerPower(p.m_9236_());
            pendingCap     = ModGameRules.getPowerCap(p.m_9236_());
            pendingStr     = ModGameRules.getPowerStrengthPerPower(p.m_9236_());
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_169413_();
        // The header lists are cleared on every rebuild; otherwise each tab switch or toggle would
        // add duplicate headers.
        sectionX.clear(); sectionY.clear(); sectionColor.clear();
        buildAll();
    }

    private void buildAll() {
        int cx = this.f_96543_ / 2;

        m_142416_(new FaithTheme.ThemedButton(cx - 110, 22, 100, 20, Component.m_237113_("Progress"),
            btn -> { tab = 0; m_7856_(); }, FaithTheme.ButtonStyle.TAB, tab == 0, ACCENT));
        m_142416_(new FaithTheme.ThemedButton(cx + 10, 22, 100, 20, Component.m_237113_("Settings"),
            btn -> { tab = 1; m_7856_(); }, FaithTheme.ButtonStyle.TAB, tab == 1, ACCENT));

        // Widgets added before this point are the two tabs, so pruning starts after them and never
        // removes the tabs.
        int pre = m_6702_().size();
        contentH = (tab == 0) ? buildProgressTab() : buildSettingsTab();
        pruneOffscreen(pre);

        // The footer buttons are added after pruning, and their top (height - 45) would otherwise
        // fall past the pruning cutoff (height - 50).
        int by = this.f_96544_ - 45;
        m_142416_(new FaithTheme.ThemedButton(cx - 105, by, 100, 20, Component.m_237113_("§aSave & Apply"),
            btn -> saveAndClose(), FaithTheme.ButtonStyle.ACTION, false, 0xFF00FF00));
        m_142416_(new FaithTheme.ThemedButton(cx + 5, by, 100, 20, Component.m_237113_("§cCancel"),
            btn -> this.m_7379_(), FaithTheme.ButtonStyle.ACTION, false, 0xFFFF4444));
    }

    private void addSection(int cx, int y, int color, int strIdx) {
        sectionX.add(new int[]{cx});
        sectionY.add(new int[]{y});
        sectionColor.add(color);
    }

    private int buildProgressTab() {
        Player p = Minecraft.m_91087_().f_91074_;
        if (p == null) return 0;
        JujutsucraftModVariables.PlayerVariables v = p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        int y = 60;
        m_142416_(new FaithTheme.ThemedButton(this.f_96543_/2-100, y, 200, 20, Component.m_237113_(v!=null?"CT Level: §e"+(int)v.PlayerTechniqueUsedNumber:"CT Level: §e0"), b->{}, FaithTheme.ButtonStyle.LABEL, false, -5592406));
        y += 22;
        m_142416_(new FaithTheme.ThemedButton(this.f_96543_/2-100, y, 200, 20, Component.m_237113_(v!=null?"Power: §a"+(int)v.PlayerCursePower+" §7/ §e"+(int)v.PlayerCursePowerMAX:"Power: §e0"), b->{}, FaithTheme.ButtonStyle.LABEL, false, -5592406));
        y += 22;
        int strLvl = 0;
        // Level is max power divided by the per-level amount, capped at 20; for example, max 10000
        // at 3000 gives level 3. A per-level amount of 0 means off and also avoids dividing by
        // zero.
        if (v != null && pendingStr > 0 && v.PlayerCursePowerMAX >= pendingStr)
            strLvl = (int) Math.min(20, v.PlayerCursePowerMAX / pendingStr);
        m_142416_(new FaithTheme.ThemedButton(this.f_96543_/2-100, y, 200, 20, Component.m_237113_("Strength: §c"+(strLvl>0?"Level "+strLvl:"§7None")), b->{}, FaithTheme.ButtonStyle.LABEL, false, -5592406));
        y += 22;
        // The choice is read from persistent data, where an absent key reads as 0 and shows "Not
        // chosen".
        int myChoice = p.getPersistentData().m_128451_("faith_power_choice");
        String chStr = myChoice==2 ? "§aPOWER GROWTH" : (myChoice==1 ? "§eNORMAL" : "§7Not chosen");
        m_142416_(new FaithTheme.ThemedButton(this.f_96543_/2-100, y, 200, 20, Component.m_237113_("Your choice: "+chStr),
            btn -> {
                // Clicking toggles between the two options: from 2 it goes to 1, and from 0 or 1
                // it goes to 2.
                int choice = (myChoice==2) ? 1 : 2;
                PacketHandler.sendToServer(new PowerChoiceResponsePacket(choice));
                // The choice is also written locally before the rebuild, so the redrawn label
                // shows it right away.
                p.getPersistentData().m_128405_("faith_power_choice", choice);
                m_7856_();
            }, FaithTheme.ButtonStyle.ACTION, false, myChoice==2?ACCENT:0xFF777777));
        y += 25;
        return y;
    }

    private int buildSettingsTab() {
        Player p = Minecraft.m_91087_().f_91074_;
        // This is the same creative-or-operator condition that the locked label names; without it,
        // only the first header and that label are built.
        boolean op = p!=null && (p.m_7500_() || p.m_20310_(2));
        int cx = this.f_96543_/2, y = 60;

        addSection(cx, y, 0xFFAA00, 0); y += 18;
        if (!op) {
            m_142416_(new FaithTheme.ThemedButton(cx-100, y, 200, 20, Component.m_237113_("§8Creative or Operator required"), b->{}, FaithTheme.ButtonStyle.LABEL, false, 0xFF888888));
            return y+25;
        }
        m_142416_(new FaithTheme.ThemedButton(cx-100, y, 200, 20, Component.m_237113_("Enable Power Growth: "+(pendingEnabled?"§aON":"§cOFF")), b->{ pendingEnabled=!pendingEnabled; m_7856_(); }, FaithTheme.ButtonStyle.ACTION, pendingEnabled, pendingEnabled?0xFF00FF00:0xFFFF4444));
        y += 26;

        addSection(cx, y, 0xFFAA00, 1); y += 16;
        // Finds the slider index of the current value; a value that is not in the table leaves
        // index 0, although pendingCT keeps its old value until the slider is moved.
        int ctIdx=0; for(int i=0;i<CT_OPTS.length;i++){ if(CT_OPTS[i]==pendingCT) ctIdx=i; }
        int fCtIdx = ctIdx;
        // The one-element array lets the callback refer to the slider that is still being
        // constructed.
        FaithTheme.SliderWidget[] ctRef = {null};
        ctRef[0] = new FaithTheme.SliderWidget(cx-100,y,200,20, 0,CT_OPTS.length-1,fCtIdx, CT_OPTS, "Rate: %d", 0xFFAA00, ()->pendingCT=CT_OPTS[ctRef[0].getIntValue()]);
        m_142416_(ctRef[0]); y += 30;

        addSection(cx, y, 0xFFAA00, 2); y += 16;
        int capIdx=0; for(int i=0;i<CAP_OPTS.length;i++){ if(CAP_OPTS[i]==pendingCap) capIdx=i; }
        int fCapIdx = capIdx;
        FaithTheme.SliderWidget[] capRef = {null};
        capRef[0] = new FaithTheme.SliderWidget(cx-100,y,200,20, 0,CAP_OPTS.length-1,fCapIdx, CAP_OPTS, "Cap: %d", 0xFFAA00, ()->pendingCap=CAP_OPTS[capRef[0].getIntValue()]);
        m_142416_(capRef[0]); y += 30;

        addSection(cx, y, 0xFFAA00, 3); y += 16;
        int strIdx=0; for(int i=0;i<STR_OPTS.length;i++){ if(STR_OPTS[i]==pendingStr) strIdx=i; }
        int fStrIdx = strIdx;
        FaithTheme.SliderWidget[] strRef = {null};
        strRef[0] = new FaithTheme.SliderWidget(cx-100,y,200,20, 0,STR_OPTS.length-1,fStrIdx, STR_OPTS, "Strength: %d", 0xFFAA00, ()->pendingStr=STR_OPTS[strRef[0].getIntValue()]);
        m_142416_(strRef[0]); y += 36;

        // Sends the pending values without closing the screen, whereas Save & Apply sends them and
        // then closes.
        m_142416_(new FaithTheme.ThemedButton(cx-100,y,200,20, Component.m_237113_("§aApply Global Settings"), b->{
            PacketHandler.sendToServer(new PowerSystemConfigPacket(pendingEnabled,pendingCT,pendingCap,pendingStr));
        }, FaithTheme.ButtonStyle.ACTION, false, 0xFF00FF00));
        return y+25;
    }

    private void saveAndClose() {
        PacketHandler.sendToServer(new PowerSystemConfigPacket(pendingEnabled,pendingCT,pendingCap,pendingStr));
        Player p = Minecraft.m_91087_().f_91074_;
        if(p!=null) p.m_5661_(Component.m_237113_("§a✓ Settings applied"),false);
        this.m_7379_();
    }

    private void pruneOffscreen(int start) {
        int bottom = f_96544_ - 50;
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (int i = start; i < m_6702_().size(); i++) {
            GuiEventListener child = m_6702_().get(i);
            // A widget is dropped when it ends at or above y 55 or starts at or below the cutoff;
            // with a height of 240 the cutoff is 190, so a widget at y 190 is removed.
            if (child instanceof AbstractWidget w && (w.m_252907_() + w.m_93694_() <= 55 || w.m_252907_() >= bottom)) {
                toRemove.add(child);
            }
        }
        toRemove.forEach(this::m_169411_);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        FaithTheme.renderDarkBackground(g, f_96543_, f_96544_, ACCENT);
        FaithTheme.renderScaledTitle(g, "§6POWER GROWTH — 力の成長", f_96543_, 6, 0xFFFFD700, 1.5f);
        // Headers are drawn before the widgets, so widgets render over them.
        for (int i = 0; i < sectionX.size(); i++)
            FaithTheme.renderSectionHeader(g, SECTION_STRS[i], sectionX.get(i)[0], sectionY.get(i)[0], sectionColor.get(i));
        super.m_88315_(g, mx, my, pt);
    }

    @Override public boolean m_7043_() { return false; }
}
