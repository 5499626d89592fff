/*
 * Draws a pannable skill-tree screen whose nineteen hexagon nodes (one core plus three branches of
 * six levels) are built once in the constructor and kept in an insertion-ordered map. Each frame
 * eases the camera toward its drag target, paints the background and grid, draws prerequisite
 * lines and then nodes inside a clipped viewport, and shows a tooltip for the node under the
 * cursor. Whether a node counts as unlocked is worked out on every draw from the branch levels in
 * the client-side skill-tree copy, never stored on the node. Mouse press, drag and release
 * handlers share the dragging flag and last cursor position to move the camera target.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.network.CESkillTreeSyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * CE Skill Tree GUI - Node-based progression viewer
 * Reinforcement and Regen nodes unlock with RCT level
 * Black Flash progress unlocks Efficiency branch nodes
 */
@OnlyIn(value=Dist.CLIENT)
public class CESkillTreeGUI
extends ScalableGUI {
    /**
     * Branch colours here match the literals returned by SkillNode.getColor and several literals
     * in the draw methods, so changing one means changing the matching literal too.
     */
    private static final int COLOR_BG = -16119270;
    private static final int COLOR_PANEL = -15066566;
    private static final int COLOR_ACCENT = -6732545;
    private static final int COLOR_EFFICIENCY = -22016;
    private static final int COLOR_REINFORCEMENT = -16733441;
    private static final int COLOR_REGEN = -16711766;
    private static final int COLOR_LOCKED = -14013894;
    private static final int COLOR_UNLOCKED_GLOW = -1996488705;
    private static final int COLOR_LINE_LOCKED = -12961206;
    /**
     * Grows by partialTicks every frame and drives the sine pulses of unlocked nodes.
     */
    private float animationTime = 0.0f;
    /**
     * Cleared at the start of each render and set by drawSkillNodes, so it names only a node drawn
     * in the current frame.
     */
    private String hoveredNodeId = null;
    /**
     * Camera offset actually used for drawing; it chases targetOffsetX/Y rather than jumping to
     * them.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Camera goal set by dragging and the reset button, clamped in the drag handler.
     */
    private int targetOffsetX = 0;
    private int targetOffsetY = 0;
    /**
     * True only between a left press that no widget consumed and the matching release.
     */
    private boolean isDragging = false;
    private int lastMouseX = 0;
    private int lastMouseY = 0;
    /**
     * Layout constants in pixels; the draw methods repeat these numbers as literals (50, 25 for
     * half a node, 110, 90, 80, 150).
     */
    private static final int NODE_SIZE = 50;
    private static final int NODE_SPACING_X = 110;
    private static final int NODE_SPACING_Y = 90;
    private static final int START_X = 80;
    private static final int START_Y = 150;
    /**
     * LinkedHashMap keeps insertion order, so lines and nodes are always drawn core first, then
     * level by level across the three branches.
     */
    private Map<String, SkillNode> skillNodes = new LinkedHashMap<String, SkillNode>();

    /**
     * The tree is built once here, not in init, so resizing the window does not rebuild or
     * duplicate nodes.
     */
    public CESkillTreeGUI() {
        super(Component.m_237113_("CE Skill Tree"));
        this.buildSkillTree();
    }

    /**
     * Lays out core at column 0 row 1, and for each level L the efficiency, reinforcement and
     * regen nodes at column L+1 in rows 0, 1 and 2, each chained to the previous level of its
     * branch and level 0 to core.
     */
    private void buildSkillTree() {
        String effId;
        this.skillNodes.put("core", new SkillNode("core", "\u00a75CE Core", "\u00a77Your cursed energy foundation\u00a7r\n\u00a78Always active", 0, 1, -1, -1));
        // The gate arrays and EFFICIENCY_NAMES must hold at least six entries, since levels 0 to 5
        // index them.
        for (int level = 0; level < 6; ++level) {
            int x = level + 1;
            effId = "eff_" + level;
            String effName = level == 5 ? "\u00a76" + CESkillTreeCapability.EFFICIENCY_NAMES[5] : "\u00a76" + CESkillTreeCapability.EFFICIENCY_NAMES[level];
            // Shown bonus grows 7% per level, so level index 2 reads -21%; regen uses 20% per
            // level, so index 2 reads +60%.
            int reduction = (level + 1) * 7;
            String effDesc = String.format("\u00a77-%d%% CE cost\u00a7r\n\u00a78%s", reduction, level == 5 ? "Requires Sukuna Kill" : "Black Flash progress");
            // Branch 0 marks efficiency; the level passed is the 0-based index compared against
            // the player's branch level in isNodeUnlocked.
            SkillNode effNode = new SkillNode(effId, effName, effDesc, x, 0, 0, level);
            if (level == 0) {
                effNode.requires("core");
            } else {
                effNode.requires("eff_" + (level - 1));
            }
            this.skillNodes.put(effId, effNode);
            String reinId = "rein_" + level;
            String reinName = "\u00a7bReinforcement Lv." + (level + 1);
            // The gate value is only shown in the description; unlocking never reads it here.
            int reinGate = CESkillTreeCapability.REINFORCEMENT_GATES[level];
            int reinReduction = (level + 1) * 7;
            String reinDesc = String.format("\u00a77-%d%% incoming damage\u00a7r\n\u00a78Requires RCT Lv.%d", reinReduction, reinGate);
            SkillNode reinNode = new SkillNode(reinId, reinName, reinDesc, x, 1, 1, level);
            if (level == 0) {
                reinNode.requires("core");
            } else {
                reinNode.requires("rein_" + (level - 1));
            }
            this.skillNodes.put(reinId, reinNode);
            String regenId = "regen_" + level;
            String regenName = "\u00a7aRegen Lv." + (level + 1);
            int regenGate = CESkillTreeCapability.REGEN_GATES[level];
            int regenBonus = (level + 1) * 20;
            String regenDesc = String.format("\u00a77+%d%% CE regeneration\u00a7r\n\u00a78Requires RCT Lv.%d", regenBonus, regenGate);
            SkillNode regenNode = new SkillNode(regenId, regenName, regenDesc, x, 2, 2, level);
            if (level == 0) {
                regenNode.requires("core");
            } else {
                regenNode.requires("regen_" + (level - 1));
            }
            this.skillNodes.put(regenId, regenNode);
        }
        // Cross-branch links must be added after the loop since get would return null before those
        // nodes exist; they only draw extra lines and tooltip entries and do not affect
        // isNodeUnlocked.
        this.skillNodes.get("eff_3").requires("rein_2");
        this.skillNodes.get("rein_3").requires("eff_2", "regen_2");
        this.skillNodes.get("regen_3").requires("rein_2");
    }

    /**
     * Rebuilds the widget set: buttons are placed from guiLeft, guiTop, margin and scale, which
     * the superclass sets before this runs.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Removes widgets from any earlier init so re-initialising does not stack duplicate
        // buttons.
        this.m_169413_();
        // Opens a new RCTMasteryGUI screen instead of closing this one.
        Button backBtn = Button.m_253074_(Component.m_237113_("\u2190 BACK"), btn -> Minecraft.m_91087_().m_91152_(new RCTMasteryGUI())).m_252794_(this.guiLeft + this.margin, this.guiTop + this.scale(10)).m_253046_(this.scale(80), this.scale(25)).m_253136_();
        backBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Return to RCT Mastery")));
        this.m_142416_(backBtn);
        // Only the target is reset; the render loop then eases the offset back toward zero over
        // several frames.
        Button resetView = Button.m_253074_(Component.m_237113_("\u27f2"), button -> {
            this.targetOffsetX = 0;
            this.targetOffsetY = 0;
        }).m_252987_(this.guiLeft + this.guiWidth - this.scale(40), this.guiTop + this.scale(10), this.scale(30), this.scale(25)).m_253136_();
        resetView.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reset camera")));
        this.m_142416_(resetView);
        // Legend buttons go in the top-right corner and the stats placeholder in the top-left,
        // both starting 45 scaled pixels below guiTop.
        this.createBranchLegend();
        this.createStatsPanel();
    }

    /**
     * Three inactive buttons stacked 30 scaled pixels apart serve as labelled legend rows whose
     * tooltips explain each branch.
     */
    private void createBranchLegend() {
        int legendX = this.guiLeft + this.guiWidth - this.scale(180);
        int legendY = this.guiTop + this.scale(45);
        int legendSpacing = this.scale(30);
        Button effLegend = Button.m_253074_(Component.m_237113_("\u00a76\u25cf Efficiency"), btn -> {}).m_252794_(legendX, legendY).m_253046_(this.scale(165), this.scale(20)).m_253136_();
        // Turning off active keeps the button from reacting to clicks while still letting its
        // tooltip appear.
        effLegend.f_93623_ = false;
        effLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reduces CE cost of techniques")));
        this.m_142416_(effLegend);
        Button reinLegend = Button.m_253074_(Component.m_237113_("\u00a7b\u25cf Reinforcement"), btn -> {}).m_252794_(legendX, legendY + legendSpacing).m_253046_(this.scale(165), this.scale(20)).m_253136_();
        reinLegend.f_93623_ = false;
        reinLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reduces incoming damage")));
        this.m_142416_(reinLegend);
        Button regenLegend = Button.m_253074_(Component.m_237113_("\u00a7a\u25cf Regen"), btn -> {}).m_252794_(legendX, legendY + legendSpacing * 2).m_253046_(this.scale(165), this.scale(20)).m_253136_();
        regenLegend.f_93623_ = false;
        regenLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Increases CE regeneration")));
        this.m_142416_(regenLegend);
    }

    /**
     * Adds an invisible, inactive button over the stats area; the visible panel itself is painted
     * every frame by drawStatsPanel.
     */
    private void createStatsPanel() {
        int panelX = this.guiLeft + this.margin;
        int panelY = this.guiTop + this.scale(45);
        int panelWidth = this.scale(200);
        int panelHeight = this.scale(90);
        // This hidden button only marks the panel's area. Its bounds (y+45, height 90) differ
        // from the panel drawn in drawStatsPanel (y+50, height 80).
        Button statsPanel = Button.m_253074_(Component.m_237113_(""), btn -> {}).m_252794_(panelX, panelY).m_253046_(panelWidth, panelHeight).m_253136_();
        statsPanel.f_93623_ = false;
        statsPanel.f_93624_ = false;
        this.m_142416_(statsPanel);
    }

    /**
     * Draw order matters: background and grid first, then clipped lines and nodes, then the
     * tooltip outside the clip, then panels, and finally the superclass so buttons land on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Accumulating partialTicks gives a growing phase for the sine pulses without tracking
        // real time.
        this.animationTime += partialTicks;
        // Moves 20% of the remaining distance per frame with truncation; for example offset 0 and
        // target 100 gives 20, then 36, then 48.
        this.offsetX = (int)((float)this.offsetX + (float)(this.targetOffsetX - this.offsetX) * 0.2f);
        this.offsetY = (int)((float)this.offsetY + (float)(this.targetOffsetY - this.offsetY) * 0.2f);
        // Same value as COLOR_BG, filled across the whole screen before the panel gradient.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, -16119270);
        this.drawTreeBackground(g);
        this.drawTitle(g);
        int viewportX = this.guiLeft + this.scale(20);
        int viewportY = this.guiTop + this.scale(120);
        int viewportWidth = this.guiWidth - this.scale(40);
        // The 250 scaled pixels left out cover the 120 above the viewport and the bottom info
        // panel.
        int viewportHeight = this.guiHeight - this.scale(250);
        g.m_280509_(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight, -15329758);
        this.drawGrid(g, viewportX, viewportY, viewportWidth, viewportHeight);
        // Clips the following line and node drawing to the viewport so panned nodes do not spill
        // over the panels.
        g.m_280588_(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        // Reset before drawing nodes so a node that has scrolled out of view or lost hover leaves
        // no stale tooltip.
        this.hoveredNodeId = null;
        this.drawConnectionLines(g, viewportX, viewportY);
        this.drawSkillNodes(g, viewportX, viewportY, viewportWidth, viewportHeight, mouseX, mouseY);
        // The clip is lifted before the tooltip so a tooltip near the viewport edge is drawn in
        // full.
        g.m_280618_();
        if (this.hoveredNodeId != null) {
            SkillNode node = this.skillNodes.get(this.hoveredNodeId);
            if (node != null) {
                this.drawNodeTooltip(g, node, mouseX, mouseY);
            }
        }
        this.drawStatsPanel(g);
        this.drawInfoPanel(g);
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    /**
     * Fills one-pixel rows top to bottom, each blended toward the panel colour by up to 30%, so
     * the bottom row is 30% of the way from background to panel.
     */
    private void drawTreeBackground(GuiGraphics g) {
        for (int y = 0; y < this.guiHeight; ++y) {
            float progress = (float)y / (float)this.guiHeight;
            int color = blendColors(-16119270, -15066566, progress * 0.3f);
            g.m_280509_(this.guiLeft, this.guiTop + y, this.guiLeft + this.guiWidth, this.guiTop + y + 1, color);
        }
        this.drawGlowingBorder(g, this.guiLeft, this.guiTop, this.guiWidth, this.guiHeight, -6732545);
    }

    private void drawTitle(GuiGraphics g) {
        String title = "\u26a1 CURSED ENERGY SKILL TREE";
        int centerX = this.guiLeft + this.guiWidth / 2;
        // A dark copy shifted 2 pixels right and slightly lower serves as a drop shadow under the
        // accent-coloured title.
        this.drawScaledCenteredText(g, title, centerX + 2, this.guiTop + this.scale(17), 0x66000000);
        this.drawScaledCenteredText(g, title, centerX, this.guiTop + this.scale(15), -6732545);
        String subtitle = "\u00a77Master your cursed energy";
        this.drawScaledCenteredText(g, subtitle, centerX, this.guiTop + this.scale(30), -5592406);
        int dividerY = this.guiTop + this.scale(45);
        g.m_280509_(this.guiLeft + this.margin, dividerY, this.guiLeft + this.guiWidth - this.margin, dividerY + 1, -6732545);
    }

    /**
     * Draws one-pixel lines every 50 pixels across the viewport, starting at offset modulo 50 so
     * the grid scrolls with the camera.
     */
    private void drawGrid(GuiGraphics g, int x, int y, int width, int height) {
        int gridSize = 50;
        int gridColor = 301989887;
        for (int i = this.offsetX % gridSize; i < width; i += gridSize) {
            g.m_280509_(x + i, y, x + i + 1, y + height, gridColor);
        }
        for (int i = this.offsetY % gridSize; i < height; i += gridSize) {
            g.m_280509_(x, y + i, x + width, y + i + 1, gridColor);
        }
    }

    /**
     * For each node, draws a line from the centre of every prerequisite to its own centre, using
     * the same position formula as drawSkillNodes.
     */
    private void drawConnectionLines(GuiGraphics g, int viewportX, int viewportY) {
        for (SkillNode node : this.skillNodes.values()) {
            SkillNode prereq;
            // Column and row become pixels: eff_2 sits at column 3 row 0, so its top-left is
            // viewportX+410+offsetX and viewportY+150+offsetY.
            int nodeX = viewportX + 80 + node.x * 110 + this.offsetX;
            int nodeY = viewportY + 150 + node.y * 90 + this.offsetY;
            for (String prereqId : node.prerequisites) {
                prereq = this.skillNodes.get(prereqId);
                // Unknown prerequisite ids are skipped rather than failing the draw.
                if (prereq == null) continue;
                int prereqX = viewportX + 80 + prereq.x * 110 + this.offsetX;
                int prereqY = viewportY + 150 + prereq.y * 90 + this.offsetY;
                boolean prereqUnlocked = this.isNodeUnlocked(prereqId);
                boolean nodeUnlocked = this.isNodeUnlocked(node.id);
                boolean pathUnlocked = prereqUnlocked && nodeUnlocked;
                // Both ends unlocked gives the branch colour; only the prerequisite unlocked gives
                // a 30% blend toward it; otherwise the locked line colour.
                int lineColor = pathUnlocked ? node.getColor() : (prereqUnlocked ? blendColors(-12961206, node.getColor(), 0.3f) : -12961206);
                // Unlocked paths are drawn with thickness 4, others with 2, both centred on the
                // node midpoints 25 pixels in.
                if (pathUnlocked) {
                    this.drawThickLine(g, prereqX + 25, prereqY + 25, nodeX + 25, nodeY + 25, lineColor, 4);
                    continue;
                }
                this.drawThickLine(g, prereqX + 25, prereqY + 25, nodeX + 25, nodeY + 25, lineColor, 2);
            }
        }
    }

    /**
     * Skips nodes wholly outside the viewport, records hover, and draws the rest; a culled node
     * can never be hovered.
     */
    private void drawSkillNodes(GuiGraphics g, int viewportX, int viewportY, int viewportWidth, int viewportHeight, int mouseX, int mouseY) {
        for (SkillNode node : this.skillNodes.values()) {
            int nodeX = viewportX + 80 + node.x * 110 + this.offsetX;
            int nodeY = viewportY + 150 + node.y * 90 + this.offsetY;
            // A node is culled only when its 50-pixel box misses the viewport on some side, so
            // partly visible nodes are still drawn and clipped.
            if (nodeX + 50 < viewportX || nodeX > viewportX + viewportWidth || nodeY + 50 < viewportY || nodeY > viewportY + viewportHeight) continue;
            // Hover uses the square 50-pixel box, not the hexagon; if boxes overlapped, the node
            // drawn last would win.
            boolean isHovered = mouseX >= nodeX && mouseX <= nodeX + 50 && mouseY >= nodeY && mouseY <= nodeY + 50;
            if (isHovered) {
                this.hoveredNodeId = node.id;
            }
            this.drawSkillNode(g, node, nodeX, nodeY, isHovered);
        }
    }

    /**
     * Layers fill, border, optional glow, centred label, optional hover ring and branch dot, all
     * centred 25 pixels into the node box.
     */
    private void drawSkillNode(GuiGraphics g, SkillNode node, int x, int y, boolean isHovered) {
        String displayText;
        boolean isUnlocked = this.isNodeUnlocked(node.id);
        int nodeColor = isUnlocked ? node.getColor() : -14013894;
        if (isUnlocked) {
            // Pulse runs between 0.6 and 1.0, giving fill alpha 153 to 255; adding column times
            // 0.5 puts each column out of step with its neighbours.
            float pulse = (float)(Math.sin((double)this.animationTime * 0.08 + (double)node.x * 0.5) * 0.2 + 0.8);
            int alpha = (int)(pulse * 255.0f);
            // Keeps the RGB of the branch colour and swaps in the pulsing alpha; & binds tighter
            // than |, so no extra brackets are needed.
            nodeColor = nodeColor & 0xFFFFFF | alpha << 24;
        }
        this.drawHexagon(g, x + 25, y + 25, 22, nodeColor);
        int borderColor = isUnlocked ? node.getColor() : -11908518;
        this.drawHexagonOutline(g, x + 25, y + 25, 22, borderColor, 2);
        if (isUnlocked) {
            // Glow alpha swings from 40 to 100 on a ring of radius 25, just outside the radius-22
            // border.
            float glowPulse = (float)(Math.sin((double)this.animationTime * 0.1 + (double)node.x) * 0.3 + 0.7);
            int glowAlpha = (int)(glowPulse * 100.0f);
            int glowColor = node.getColor() & 0xFFFFFF | glowAlpha << 24;
            this.drawHexagonOutline(g, x + 25, y + 25, 25, glowColor, 3);
        }
        // Core shows a bolt, other nodes show their 1-based level, so index 0 reads 1.
        if (node.id.equals("core")) {
            displayText = "\u26a1";
        } else {
            displayText = String.valueOf(node.level + 1);
        }
        // The pose is pushed before translating and scaling so the label size does not leak into
        // later drawing; the pop below restores it.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float)(x + 25), (float)(y + 25 - this.scale(5)), 0.0f);
        float textScale = node.id.equals("core") ? 1.8f : 1.5f;
        // Text is scaled around the translated origin, which is why the string is drawn at minus
        // half its width and zero height.
        g.m_280168_().m_85841_(textScale * this.getFontScale(), textScale * this.getFontScale(), 1.0f);
        int textColor = isUnlocked ? -1 : -10066330;
        g.m_280056_(this.f_96547_, displayText, -this.f_96547_.m_92895_(displayText) / 2, 0, textColor, false);
        g.m_280168_().m_85849_();
        if (isHovered) {
            this.drawHexagonOutline(g, x + 25, y + 25, 28, -1996488705, 2);
        }
        // Only branch nodes get the small coloured dot in the top-right corner; core has branch
        // -1.
        if (node.branch >= 0) {
            int dotSize = 4;
            int dotColor = node.getColor();
            g.m_280509_(x + 50 - dotSize - 2, y + 2, x + 50 - 2, y + 2 + dotSize, dotColor);
        }
    }

    /**
     * Reads all three branch levels from the synced skill tree, using 0 when no copy is present,
     * and prints them with their computed bonuses.
     */
    private void drawStatsPanel(GuiGraphics g) {
        int panelX = this.guiLeft + this.margin;
        int panelY = this.guiTop + this.scale(50);
        int panelWidth = this.scale(200);
        int panelHeight = this.scale(80);
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, -871757286);
        this.drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, -6732545);
        Optional<CESkillTreeCapability.ICESkillTree> tree = this.getSkillTree();
        int effLevel = tree.map(CESkillTreeCapability.ICESkillTree::getCEEfficiencyLevel).orElse(0);
        int reinLevel = tree.map(CESkillTreeCapability.ICESkillTree::getCEReinforcementLevel).orElse(0);
        int regenLevel = tree.map(CESkillTreeCapability.ICESkillTree::getCERegenLevel).orElse(0);
        int textY = panelY + this.scale(10);
        this.drawScaledText(g, "\u00a7l\u00a75CURRENT LEVELS", panelX + this.scale(15), textY, -6732545, false);
        textY += this.scale(20);
        // Percentages come from level times 7 here and times 20 for regen, matching the per-level
        // figures in buildSkillTree; for example efficiency 3 reads -21%.
        this.drawScaledText(g, String.format("\u00a76\u25cf Efficiency: \u00a7f%d/6 \u00a77(\u00a7a-%d%%\u00a77)", effLevel, effLevel * 7), panelX + this.scale(15), textY, -1, false);
        textY += this.scale(15);
        this.drawScaledText(g, String.format("\u00a7b\u25cf Reinforcement: \u00a7f%d/6 \u00a77(\u00a7a-%d%%\u00a77)", reinLevel, reinLevel * 7), panelX + this.scale(15), textY, -1, false);
        textY += this.scale(15);
        this.drawScaledText(g, String.format("\u00a7a\u25cf Regen: \u00a7f%d/6 \u00a77(\u00a7a+%d%%\u00a77)", regenLevel, regenLevel * 20), panelX + this.scale(15), textY, -1, false);
    }

    /**
     * Builds the tooltip as a list of text lines, sizes a box from the widest line, moves it to
     * stay on screen and draws it.
     */
    private void drawNodeTooltip(GuiGraphics g, SkillNode node, int mouseX, int mouseY) {
        boolean isUnlocked = this.isNodeUnlocked(node.id);
        ArrayList<String> lines = new ArrayList<String>();
        lines.add(node.displayName);
        if (node.branch >= 0) {
            lines.add("\u00a78" + node.getBranchName() + " \u2022 Level " + (node.level + 1));
        } else {
            lines.add("\u00a78Core Node");
        }
        lines.add("");
        String[] descLines = node.description.split("\n");
        lines.addAll(Arrays.asList(descLines));
        // The requirement list appears only for locked nodes that have prerequisites, with a tick
        // or cross for each prerequisite's own state.
        if (!node.prerequisites.isEmpty() && !isUnlocked) {
            lines.add("");
            lines.add("\u00a77Requires:");
            for (String prereqId : node.prerequisites) {
                SkillNode prereq = this.skillNodes.get(prereqId);
                if (prereq == null) continue;
                boolean prereqUnlocked = this.isNodeUnlocked(prereqId);
                String mark = prereqUnlocked ? "\u00a7a\u2713" : "\u00a7c\u2717";
                lines.add("  " + mark + " \u00a77" + prereq.displayName);
            }
        }
        lines.add("");
        if (isUnlocked) {
            lines.add("\u00a7a\u00a7l\u2713 UNLOCKED");
            // Branch 0 gets the Black Flash hint; every other branch, core included, gets the RCT
            // hint.
            if (node.branch == 0) {
                lines.add("\u00a78Progress via Black Flashes");
            } else {
                lines.add("\u00a78Auto-unlocks with RCT");
            }
        } else {
            lines.add("\u00a7c\u00a7l\u2718 LOCKED");
            if (node.branch == 0) {
                lines.add("\u00a78Unlock with Black Flashes");
            } else {
                lines.add("\u00a78Level up RCT to unlock");
            }
        }
        int maxWidth = 0;
        for (String line : lines) {
            int lineWidth = this.f_96547_.m_92895_(line);
            if (lineWidth <= maxWidth) continue;
            maxWidth = lineWidth;
        }
        // Box is the widest line plus 20 wide and 12 pixels per line plus 10 tall; ten lines give
        // a height of 130.
        int tooltipWidth = maxWidth + 20;
        int tooltipHeight = lines.size() * 12 + 10;
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;
        // If the box would pass within 10 pixels of the right edge it flips to the left of the
        // cursor; near the bottom it is pushed up to end 10 pixels above the edge.
        if (tooltipX + tooltipWidth > this.f_96543_ - 10) {
            tooltipX = mouseX - tooltipWidth - 12;
        }
        if (tooltipY + tooltipHeight > this.f_96544_ - 10) {
            tooltipY = this.f_96544_ - tooltipHeight - 10;
        }
        g.m_280509_(tooltipX - 4, tooltipY - 4, tooltipX + tooltipWidth, tooltipY + tooltipHeight, -267382752);
        int borderColor = node.branch >= 0 ? node.getColor() : -6732545;
        // The border is drawn 4 pixels outside the text origin so text is not flush with the edge.
        this.drawGlowingBorder(g, tooltipX - 4, tooltipY - 4, tooltipWidth + 4, tooltipHeight + 4, borderColor);
        int textY = tooltipY;
        for (String line : lines) {
            this.drawScaledText(g, line, tooltipX, textY, -1, false);
            textY += 12;
        }
    }

    /**
     * Fills a panel along the bottom 110 scaled pixels of the GUI with unlock hints, and switches
     * the last line when efficiency reaches 6.
     */
    private void drawInfoPanel(GuiGraphics g) {
        int panelX = this.guiLeft + this.margin;
        int panelY = this.guiTop + this.guiHeight - this.scale(110);
        int panelWidth = this.guiWidth - this.margin * 2;
        int panelHeight = this.scale(100);
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, -871757286);
        this.drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, -6732545);
        int textY = panelY + this.scale(8);
        this.drawScaledText(g, "\u00a7l\u00a75HOW TO UNLOCK", panelX + this.scale(15), textY, -6732545, false);
        textY += this.scale(20);
        this.drawScaledText(g, "\u00a76\u25cf Efficiency\u00a77: Land Black Flashes (5% chance) or take damage (1% chance)", panelX + this.scale(20), textY, -3355444, false);
        textY += this.scale(15);
        this.drawScaledText(g, "\u00a7b\u25cf Reinforcement\u00a77: Auto-unlocks at RCT Level 10,25,40,55,70,85", panelX + this.scale(20), textY, -3355444, false);
        textY += this.scale(15);
        this.drawScaledText(g, "\u00a7a\u25cf Regen\u00a77: Auto-unlocks at RCT Level 15,30,45,60,75,90", panelX + this.scale(20), textY, -3355444, false);
        textY += this.scale(15);
        this.drawScaledText(g, "\u00a75\u25cf Level 6 Efficiency\u00a77: Requires defeating Sukuna", panelX + this.scale(20), textY, -3355444, false);
        Optional<CESkillTreeCapability.ICESkillTree> tree = this.getSkillTree();
        // Efficiency 6 is the final level, so only a full efficiency branch shows the mastery line
        // instead of the pan hint.
        boolean limitlessAchieved = tree.map(t -> t.getCEEfficiencyLevel() >= 6).orElse(false);
        textY += this.scale(18);
        if (limitlessAchieved) {
            this.drawScaledCenteredText(g, "\u00a75\u00a7l\u26a1 LIMITLESS MASTERY ACHIEVED \u26a1", panelX + panelWidth / 2, textY, -6732545);
        } else {
            this.drawScaledText(g, "\u00a78Drag to pan \u2022 Hover for details", panelX + this.scale(20), textY, -10066330, false);
        }
    }

    /**
     * A left click first goes to the widgets; only if none handles it does panning start from the
     * click position.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Let widgets handle the click first; otherwise start panning
            if (super.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            // The press is reported handled so nothing else reacts to the drag start.
            this.isDragging = true;
            this.lastMouseX = (int)mouseX;
            this.lastMouseY = (int)mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Releasing the left button always ends panning, whether or not a drag happened.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.isDragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * While panning, moves the camera target by the cursor movement since the last event, not by
     * the drag deltas passed in.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.isDragging) {
            // Positions are truncated to whole pixels, so deltas are whole pixels too.
            int deltaX = (int)(mouseX - (double)this.lastMouseX);
            int deltaY = (int)(mouseY - (double)this.lastMouseY);
            this.targetOffsetX += deltaX;
            this.targetOffsetY += deltaY;
            // Clamps keep the tree partly in view: X stays within -800 to 100 and Y within -300 to
            // 300.
            this.targetOffsetX = Math.max(-800, Math.min(100, this.targetOffsetX));
            this.targetOffsetY = Math.max(-300, Math.min(300, this.targetOffsetY));
            this.lastMouseX = (int)mouseX;
            this.lastMouseY = (int)mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Core always counts as unlocked; other nodes count only when a skill-tree copy exists and the
     * node's branch level exceeds its 0-based index.
     */
    private boolean isNodeUnlocked(String nodeId) {
        if (nodeId.equals("core")) {
            return true;
        }
        Optional<CESkillTreeCapability.ICESkillTree> tree = this.getSkillTree();
        if (!tree.isPresent()) {
            return false;
        }
        SkillNode node = this.skillNodes.get(nodeId);
        if (node == null) {
            return false;
        }
        int playerLevel;
        // Branch picks which of the three player levels to compare; core's -1 and any other value
        // report locked.
        switch (node.branch) {
            case 0:
                playerLevel = tree.get().getCEEfficiencyLevel();
                break;
            case 1:
                playerLevel = tree.get().getCEReinforcementLevel();
                break;
            case 2:
                playerLevel = tree.get().getCERegenLevel();
                break;
            default:
                return false;
        }
        // A branch level of 3 unlocks indices 0, 1 and 2, which display as levels 1 to 3.
        return playerLevel > node.level;
    }

    /**
     * Reads the copy held by CESkillTreeSyncPacket.ClientStorage each time, so the screen follows
     * updates without reopening.
     */
    private Optional<CESkillTreeCapability.ICESkillTree> getSkillTree() {
        return CESkillTreeSyncPacket.ClientStorage.get();
    }

    /**
     * Draws one rectangle for vertical or horizontal lines, and otherwise stamps a small square at
     * about one point per pixel of length.
     */
    private void drawThickLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int thickness) {
        // Width is half the thickness on each side plus one pixel, so thickness 4 gives 5 pixels
        // and thickness 2 gives 3.
        if (x1 == x2) {
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);
            int half = thickness / 2;
            g.m_280509_(x1 - half, minY, x1 + half + 1, maxY + 1, color);
            return;
        }
        if (y1 == y2) {
            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int half = thickness / 2;
            g.m_280509_(minX, y1 - half, maxX + 1, y1 + half + 1, color);
            return;
        }
        float dx = x2 - x1;
        float dy = y2 - y1;
        float distance = (float)Math.sqrt(dx * dx + dy * dy);
        // At least one segment even for very short lines, so the loop always stamps both end
        // points.
        int segments = Math.max(1, (int)distance);
        for (int i = 0; i <= segments; ++i) {
            float t = (float)i / (float)segments;
            int x = (int)((float)x1 + dx * t);
            int y = (int)((float)y1 + dy * t);
            int half = thickness / 2;
            g.m_280509_(x - half, y - half, x + half + 1, y + half + 1, color);
        }
    }

    /**
     * Fills the shape one pixel row at a time from centreY minus radius to centreY plus radius.
     */
    private void drawHexagon(GuiGraphics g, int centerX, int centerY, int radius, int color) {
        int minY = centerY - radius;
        int maxY = centerY + radius;
        for (int y = minY; y <= maxY; ++y) {
            int maxDx;
            int dy = Math.abs(y - centerY);
            // Half-width shrinks by 0.866 per row away from the centre; with radius 22 the centre
            // row spans 45 pixels and the top row 5.
            int left = centerX - (maxDx = (int)((double)radius - (double)dy * 0.866));
            int right = centerX + maxDx;
            // Skips rows whose left and right edges meet, so nothing is drawn with zero or
            // negative width.
            if (left >= right) continue;
            g.m_280509_(left, y, right + 1, y + 1, color);
        }
    }

    /**
     * Joins six vertices on a circle of the given radius with thick lines; vertex 0 is straight
     * right of the centre.
     */
    private void drawHexagonOutline(GuiGraphics g, int centerX, int centerY, int radius, int color, int thickness) {
        int[] xPoints = new int[6];
        int[] yPoints = new int[6];
        // Vertices every 60 degrees
        for (int i = 0; i < 6; ++i) {
            // Steps of one sixth of a turn put two vertices at the far left and right and make the
            // top and bottom edges level.
            double angle = 1.0471975511965976 * (double)i;
            xPoints[i] = (int)((double)centerX + (double)radius * Math.cos(angle));
            yPoints[i] = (int)((double)centerY + (double)radius * Math.sin(angle));
        }
        // The modulo wraps the last vertex back to the first, closing the outline.
        for (int i = 0; i < 6; ++i) {
            int nextI = (i + 1) % 6;
            this.drawThickLine(g, xPoints[i], yPoints[i], xPoints[nextI], yPoints[nextI], color, thickness);
        }
    }

    /**
     * Plain holder for one node's text, grid position, branch and level, plus the ids of nodes it
     * is drawn from.
     */
    private static class SkillNode {
        String id;
        String displayName;
        String description;
        /**
         * Grid column and row; pixel positions are derived from them using the spacing and start
         * values.
         */
        int x;
        int y;
        /**
         * 0 is efficiency, 1 reinforcement, 2 regen, and -1 marks core.
         */
        int branch;
        int level;
        List<String> prerequisites = new ArrayList<String>();

        SkillNode(String id, String name, String desc, int x, int y, int branch, int level) {
            this.id = id;
            this.displayName = name;
            this.description = desc;
            this.x = x;
            this.y = y;
            this.branch = branch;
            this.level = level;
        }

        /**
         * Appends the given ids in order without checking them, and returns this node for
         * chaining.
         */
        SkillNode requires(String ... prereqs) {
            this.prerequisites.addAll(Arrays.asList(prereqs));
            return this;
        }

        /**
         * Values match COLOR_EFFICIENCY, COLOR_REINFORCEMENT and COLOR_REGEN, with COLOR_ACCENT
         * for core or any other branch.
         */
        int getColor() {
            return switch (this.branch) {
                case 0 -> -22016;
                case 1 -> -16733441;
                case 2 -> -16711766;
                default -> -6732545;
            };
        }

        String getBranchName() {
            return switch (this.branch) {
                case 0 -> "\u00a76EFFICIENCY";
                case 1 -> "\u00a7bREINFORCEMENT";
                case 2 -> "\u00a7aREGEN";
                default -> "UNKNOWN";
            };
        }
    }
}
