/*
 * Shows a client-side skill tree for the RCT mastery system: a fixed graph of sixteen nodes (one
 * core plus five tiers in each of three branches) is built once in the constructor and redrawn
 * every frame inside a clipped, pannable viewport. A node counts as unlocked when the player's
 * mastery level reaches its gate level and all its prerequisites are unlocked in turn. The level
 * comes from the client packet handler's cache, with the player's capability as a fallback. Mouse
 * handlers update a target camera offset that the render pass eases toward, and the node pass
 * records the hovered node so the tooltip can be drawn last, above everything.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability.IRCTMastery;
import net.mcreator.jujutsufaith.client.RCTClientPacketHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Builds the node graph in the constructor, adds buttons in the widget setup method, then draws
 * panels, grid, lines, nodes and tooltip each frame before handing over to the parent so the
 * buttons end up on top.
 */
@OnlyIn(Dist.CLIENT)
public class RCTSkillTreeGUI extends ScalableGUI {
    /* ------------------------------- STYLING ------------------------------- */
    private static final int COLOR_BG = 0xFF0A0A1A;
    private static final int COLOR_PANEL = 0xFF1A1A3A;
    private static final int COLOR_ACCENT = 0xFF00E5FF;
    private static final int COLOR_OUTPUT = 0xFFFFAA00;
    private static final int COLOR_EFFICIENCY = 0xFF00AAFF;
    private static final int COLOR_MASTERY = 0xFF00FFAA;
    private static final int COLOR_LOCKED = 0xFF2A2A3A;
    private static final int COLOR_LINE_LOCKED = 0xFF3A3A4A;

    /* ------------------------------- STATE ------------------------------- */
    private float animationTime = 0;
    /**
     * Cleared at the start of every render and set by the node pass; only nodes inside the
     * viewport can set it, and when two overlap the one drawn later wins.
     */
    private String hoveredNodeId = null;
    /**
     * Current camera shift in pixels, added to every node, line and grid position; it moves a
     * fraction of the way toward the target offset each frame.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * Where the camera should settle; changed by dragging and by the reset button, clamped to
     * [-800, 100] horizontally and [-300, 300] vertically.
     */
    private int targetOffsetX = 0, targetOffsetY = 0;
    private boolean isDragging = false;
    /**
     * Mouse position at the previous drag event, used to compute each drag step instead of the
     * framework's drag deltas.
     */
    private int lastMouseX = 0, lastMouseY = 0;

    /**
     * Grid-to-pixel layout: a node at grid (x, y) is drawn at viewport origin + (80 + x*110, 150 +
     * y*90) + offset, so the core at (0, 1) lands at (80, 240) and out_0 at (1, 0) lands at (190,
     * 150).
     */
    private static final int NODE_SIZE = 50;
    private static final int NODE_SPACING_X = 110;
    private static final int NODE_SPACING_Y = 90;
    private static final int START_X = 80;
    private static final int START_Y = 150;

    /**
     * One tree node: grid position, branch, gate level and the ids of the nodes it depends on; the
     * unlock state is not stored and is recomputed from the mastery level on every query.
     */
    private static class SkillNode {
        String id;
        String displayName;
        String description;
        int x, y;
        int branch; // 0=output, 1=efficiency, 2=mastery, -1=core
        /**
         * Minimum mastery level at which this node can count as unlocked; the core uses 0 and is
         * unlocked unconditionally anyway.
         */
        int gateLevel;
        /**
         * Ids of the nodes that must be unlocked first; each entry also produces one connection
         * line drawn from that node to this one.
         */
        List<String> prerequisites = new ArrayList<>();

        SkillNode(String id, String name, String desc, int x, int y, int branch, int gateLevel) {
            this.id = id;
            this.displayName = name;
            this.description = desc;
            this.x = x;
            this.y = y;
            this.branch = branch;
            this.gateLevel = gateLevel;
        }

        /**
         * Appends ids and returns this so calls can be chained onto the constructor; duplicate ids
         * are not filtered.
         */
        SkillNode requires(String... prereqs) {
            this.prerequisites.addAll(Arrays.asList(prereqs));
            return this;
        }

        /**
         * Branch colour used for the fill, border, lines and corner dot; the core's branch of -1
         * falls through to the accent colour.
         */
        int getColor() {
            switch(branch) {
                case 0: return COLOR_OUTPUT;
                case 1: return COLOR_EFFICIENCY;
                case 2: return COLOR_MASTERY;
                default: return COLOR_ACCENT;
            }
        }

        /**
         * Label shown in the tooltip; it is only requested for branches 0 to 2, since the core
         * gets a fixed "Core Node" line.
         */
        String getBranchName() {
            switch(branch) {
                case 0: return "§6OUTPUT";
                case 1: return "§bEFFICIENCY";
                case 2: return "§aMASTERY";
                default: return "UNKNOWN";
            }
        }
    }

    /**
     * Insertion order (core, then out, eff and mas for each tier) is the drawing order, so later
     * nodes are painted over earlier ones.
     */
    private Map<String, SkillNode> skillNodes = new LinkedHashMap<>();
    
    // Gate levels for each tier (5 per branch)
    private static final int[] OUTPUT_GATES = {3, 20, 40, 60, 80};
    /**
     * Each gate array is read at indices 0 to 4 by the build loop, so it must hold exactly five
     * entries; the name arrays follow the same rule.
     */
    private static final int[] EFFICIENCY_GATES = {10, 25, 45, 65, 85};
    private static final int[] MASTERY_GATES = {15, 35, 55, 70, 90};

    private static final String[] OUTPUT_NAMES = {
        "Output Basics", "Output Growth", "Output Mastery", 
        "Overflowing", "Limitless Output"
    };
    private static final String[] EFFICIENCY_NAMES = {
        "Efficient Healing", "Reduced Cost", "Enhanced Healing",
        "Advanced RCT", "Perfect Efficiency"
    };
    private static final String[] MASTERY_NAMES = {
        "Steady Hands", "Auto-RCT", "Heal Others",
        "Burnout Healing", "True Mastery"
    };

    /**
     * The graph is built once per screen instance, so every new screen opened by the back button
     * or elsewhere starts from the same fixed layout.
     */
    public RCTSkillTreeGUI() {
        super(Component.m_237113_("RCT Skill Tree"));
        build();
    }

    /* =========================== BUILD TREE =========================== */
    private void build() {
        // Core starting node
        skillNodes.put("core", new SkillNode(
            "core", 
            "§5RCT Core", 
            "§7Your Reverse Cursed Technique foundation§r\n§8Always active", 
            0, 1, -1, 0
        ));

        // Create one node per branch at each of the 5 tiers.
        // Each branch has its own row; tiers share the same column.
        for (int level = 0; level < 5; level++) {
            // Tier 0 sits in column 1 because the core occupies column 0.
            int tierX = level + 1; // shared x coordinate per tier
            int outRow = 0; // Output - top row
            int effRow = 1; // Efficiency - middle row
            int masRow = 2; // Mastery - bottom row

            // OUTPUT branch
            String outId = "out_" + level;
            String outName = "§6" + OUTPUT_NAMES[level];
            int outGate = OUTPUT_GATES[level];
            String outDesc = String.format("§7Requires RCT Lv.%d§r\n§8Increases max output capacity", outGate);
            SkillNode outNode = new SkillNode(outId, outName, outDesc, tierX, outRow, 0, outGate);
            // The first tier links back to the core and every later tier to the previous tier of
            // its own branch, forming three chains of five.
            if (level == 0) {
                outNode.requires("core");
            } else {
                outNode.requires("out_" + (level - 1));
            }
            skillNodes.put(outId, outNode);

            // EFFICIENCY branch
            String effId = "eff_" + level;
            String effName = "§b" + EFFICIENCY_NAMES[level];
            int effGate = EFFICIENCY_GATES[level];
            String effDesc = String.format("§7Requires RCT Lv.%d§r\n§8Improves healing per CE", effGate);
            SkillNode effNode = new SkillNode(effId, effName, effDesc, tierX, effRow, 1, effGate);
            if (level == 0) {
                effNode.requires("core");
            } else {
                effNode.requires("eff_" + (level - 1));
            }
            skillNodes.put(effId, effNode);

            // MASTERY branch
            String masId = "mas_" + level;
            String masName = "§a" + MASTERY_NAMES[level];
            int masGate = MASTERY_GATES[level];
            String masDesc = String.format("§7Requires RCT Lv.%d§r\n§8Unlocks special abilities", masGate);
            SkillNode masNode = new SkillNode(masId, masName, masDesc, tierX, masRow, 2, masGate);
            if (level == 0) {
                masNode.requires("core");
            } else {
                masNode.requires("mas_" + (level - 1));
            }
            skillNodes.put(masId, masNode);
        }

        // Cross-branch requirements
        // Output Mastery (out_2) also requires Reduced Cost (eff_1)
        skillNodes.get("out_2").requires("eff_1");
        // Enhanced Healing (eff_2) also requires Output Growth (out_1) and Auto-RCT (mas_1)
        skillNodes.get("eff_2").requires("out_1", "mas_1");

        // Heal Others (mas_2) also requires Reduced Cost (eff_1)
        skillNodes.get("mas_2").requires("eff_1");
    }

    /**
     * Adds the back button, the camera reset button, three legend buttons and one invisible panel
     * button, all placed from the layout values of the parent screen.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Called before any button is added, so the buttons below are created fresh on every pass
        // of this setup method.
        m_169413_();

        // Back
        Button back = Button.m_253074_(Component.m_237113_("← BACK"), b -> 
            Minecraft.m_91087_().m_91152_(new RCTMasteryGUI()))
            .m_252794_(guiLeft + margin, guiTop + scale(10))
            .m_253046_(scale(80), scale(25))
            .m_253136_();
        // The back button replaces this screen with a new mastery screen rather than returning to
        // a stored instance.
        back.m_257544_(Tooltip.m_257550_(Component.m_237113_("Return to RCT Mastery")));
        m_142416_(back);

        // Reset view
        Button resetView = Button.m_253074_(Component.m_237113_("⟲"), 
            b -> {
                // Only the target is reset; the visible offset eases back over the next frames
                // through the smoothing in the render method.
                targetOffsetX = 0;
                targetOffsetY = 0;
            })
            .m_252987_(guiLeft + guiWidth - scale(40), guiTop + scale(10), scale(30), scale(25))
            .m_253136_();
        resetView.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reset camera")));
        m_142416_(resetView);

        // Branch legend buttons
        createBranchLegend();
        
        // Stats panel (top-left)
        createStatsPanel();
    }

    private void createBranchLegend() {
        // The legend sits 180 scaled units left of the right edge, with each of the three entries
        // 30 scaled units below the previous one.
        int legendX = guiLeft + guiWidth - scale(180);
        int legendY = guiTop + scale(45);
        int legendSpacing = scale(30);

        // Output
        Button outLegend = Button.m_253074_(Component.m_237113_("§6● Output"), b -> {})
            .m_252794_(legendX, legendY)
            .m_253046_(scale(165), scale(20))
            .m_253136_();
        outLegend.f_93623_ = false;
        outLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Increases RCT output capacity")));
        m_142416_(outLegend);

        // Efficiency
        Button effLegend = Button.m_253074_(Component.m_237113_("§b● Efficiency"), b -> {})
            .m_252794_(legendX, legendY + legendSpacing)
            .m_253046_(scale(165), scale(20))
            .m_253136_();
        effLegend.f_93623_ = false;
        effLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Improves healing efficiency")));
        m_142416_(effLegend);

        // Mastery
        Button masLegend = Button.m_253074_(Component.m_237113_("§a● Mastery"), b -> {})
            .m_252794_(legendX, legendY + legendSpacing * 2)
            .m_253046_(scale(165), scale(20))
            .m_253136_();
        masLegend.f_93623_ = false;
        masLegend.m_257544_(Tooltip.m_257550_(Component.m_237113_("Unlocks special RCT abilities")));
        m_142416_(masLegend);
    }

    /**
     * Reserves a widget at roughly the area where the stats panel is drawn; the panel that is
     * actually painted uses a top of scale(50) and a height of scale(80) instead of 45 and 90.
     */
    private void createStatsPanel() {
        int panelX = guiLeft + margin;
        int panelY = guiTop + scale(45);
        int panelWidth = scale(200);
        int panelHeight = scale(90);

        // Hidden, inactive button marking the stats panel area
        Button statsPanel = Button.m_253074_(Component.m_237113_(""), b -> {})
            .m_252794_(panelX, panelY)
            .m_253046_(panelWidth, panelHeight)
            .m_253136_();
        statsPanel.f_93623_ = false;
        statsPanel.f_93624_ = false;
        m_142416_(statsPanel);
    }

    /* ============================== RENDER ============================== */

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Accumulates partial ticks every frame to drive the pulse and glow sine waves on unlocked
        // nodes.
        animationTime += partialTicks;

        // Smooth camera movement
        offsetX = (int) (offsetX + (targetOffsetX - offsetX) * 0.2f);
        // Moves 20% of the remaining gap per frame, e.g. from 0 toward a target of 100 the offset
        // goes 20, 36, 48 and so on; the int cast truncates each step.
        offsetY = (int) (offsetY + (targetOffsetY - offsetY) * 0.2f);

        // Background
        g.m_280509_(0, 0, f_96543_, f_96544_, COLOR_BG);

        // Tree background
        drawTreeBackground(g);

        // Title
        drawTitle(g);

        // Draw viewport for scrollable tree
        int viewportX = guiLeft + scale(20);
        // The viewport starts below the title and stats area and leaves scale(250) of height for
        // the header and the info panel.
        int viewportY = guiTop + scale(120);
        int viewportWidth = guiWidth - scale(40);
        int viewportHeight = guiHeight - scale(250);

        // Viewport background
        g.m_280509_(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight, 0xFF161622);
        
        // Draw background grid
        drawGrid(g, viewportX, viewportY, viewportWidth, viewportHeight);
        
        // Enable scissor to clip to the viewport
        g.m_280588_(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);

        // Draw connection lines first (behind nodes)
        hoveredNodeId = null;
        // Lines go before nodes so the hexagons cover the line ends at their centres.
        drawConnectionLines(g, viewportX, viewportY);

        // Draw nodes
        drawSkillNodes(g, viewportX, viewportY, viewportWidth, viewportHeight, mouseX, mouseY);

        // Disable scissor
        g.m_280618_();

        // Draw tooltip last (on top)
        if (hoveredNodeId != null) {
            // The null check covers an id with no matching node, even though the id always comes
            // from the map's own values.
            SkillNode hovered = skillNodes.get(hoveredNodeId);
            if (hovered != null) {
                // Drawn after the clipping is switched off so the tooltip can extend outside the
                // viewport.
                drawNodeTooltip(g, hovered, mouseX, mouseY);
            }
        }

        // Draw stats panel
        drawStatsPanel(g);

        // Draw info panel
        drawInfoPanel(g);

        // The parent draws the buttons last, so they appear above the stats panel and the info
        // panel.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private void drawTreeBackground(GuiGraphics g) {
        // Gradient background
        for (int y = 0; y < guiHeight; y++) {
            // One 1-pixel row per line of the panel; the blend factor runs from 0 at the top to
            // just under 0.3 at the bottom.
            float progress = (float) y / guiHeight;
            int color = blendColors(COLOR_BG, COLOR_PANEL, progress * 0.3f);
            g.m_280509_(guiLeft, guiTop + y, guiLeft + guiWidth, guiTop + y + 1, color);
        }

        // Decorative border
        drawGlowingBorder(g, guiLeft, guiTop, guiWidth, guiHeight, COLOR_ACCENT);
    }

    private void drawTitle(GuiGraphics g) {
        String title = "反転術式 RCT SKILL TREE";
        int centerX = guiLeft + guiWidth / 2;

        // A translucent copy offset 2 pixels right and scale(2) lower is drawn first to act as a
        // drop shadow under the title.
        drawScaledCenteredText(g, title, centerX + 2, guiTop + scale(17), 0x66000000);
        drawScaledCenteredText(g, title, centerX, guiTop + scale(15), COLOR_ACCENT);

        String subtitle = "§7Master your Reverse Cursed Technique";
        drawScaledCenteredText(g, subtitle, centerX, guiTop + scale(30), 0xFFAAAAAA);

        // Decorative line
        int dividerY = guiTop + scale(45);
        g.m_280509_(guiLeft + margin, dividerY, guiLeft + guiWidth - margin, dividerY + 1, COLOR_ACCENT);
    }

    private void drawGrid(GuiGraphics g, int x, int y, int width, int height) {
        int gridSize = 50;
        int gridColor = 0x11FFFFFF;

        // Starting at the offset modulo the 50-pixel grid size makes the grid scroll with the
        // camera; a negative offset gives a negative start index.
        for (int i = (offsetX % gridSize); i < width; i += gridSize) {
            g.m_280509_(x + i, y, x + i + 1, y + height, gridColor);
        }
        for (int i = (offsetY % gridSize); i < height; i += gridSize) {
            g.m_280509_(x, y + i, x + width, y + i + 1, gridColor);
        }
    }

    /**
     * Draws one line per prerequisite edge between node centres: full branch colour at width 4
     * when both ends are unlocked, a dim blend at width 2 when only the prerequisite is unlocked,
     * and grey at width 2 otherwise.
     */
    private void drawConnectionLines(GuiGraphics g, int viewportX, int viewportY) {
        for (SkillNode node : skillNodes.values()) {
            int nodeX = viewportX + START_X + (node.x * NODE_SPACING_X) + offsetX;
            int nodeY = viewportY + START_Y + (node.y * NODE_SPACING_Y) + offsetY;

            for (String prereqId : node.prerequisites) {
                SkillNode prereq = skillNodes.get(prereqId);
                if (prereq != null) {
                    int prereqX = viewportX + START_X + (prereq.x * NODE_SPACING_X) + offsetX;
                    int prereqY = viewportY + START_Y + (prereq.y * NODE_SPACING_Y) + offsetY;

                    // Check if line is unlocked
                    boolean prereqUnlocked = isNodeUnlocked(prereqId);
                    // Unlock checks recurse through the whole prerequisite chain and are repeated
                    // for every edge on every frame.
                    boolean nodeUnlocked = isNodeUnlocked(node.id);
                    boolean pathUnlocked = prereqUnlocked && nodeUnlocked;

                    // Pick line color by unlock state
                    int lineColor;
                    if (pathUnlocked) {
                        lineColor = node.getColor();
                    } else if (prereqUnlocked) {
                        // Marks the edge that leads to the next node the player can work toward.
                        lineColor = blendColors(COLOR_LINE_LOCKED, node.getColor(), 0.3f);
                    } else {
                        lineColor = COLOR_LINE_LOCKED;
                    }

                    // Draw main line (thicker for unlocked paths)
                    if (pathUnlocked) {
                        drawThickLine(g, prereqX + (NODE_SIZE/2), prereqY + (NODE_SIZE/2), 
                            nodeX + (NODE_SIZE/2), nodeY + (NODE_SIZE/2), lineColor, 4);
                    } else {
                        drawThickLine(g, prereqX + (NODE_SIZE/2), prereqY + (NODE_SIZE/2), 
                            nodeX + (NODE_SIZE/2), nodeY + (NODE_SIZE/2), lineColor, 2);
                    }
                }
            }
        }
    }

    /**
     * Computes each node's screen box, skips nodes that lie fully outside the viewport, and
     * records the last node under the mouse as hovered.
     */
    private void drawSkillNodes(GuiGraphics g, int viewportX, int viewportY, int viewportWidth, int viewportHeight, int mouseX, int mouseY) {
        for (SkillNode node : skillNodes.values()) {
            int nodeX = viewportX + START_X + (node.x * NODE_SPACING_X) + offsetX;
            int nodeY = viewportY + START_Y + (node.y * NODE_SPACING_Y) + offsetY;

            // Skip if outside viewport
            if (nodeX + NODE_SIZE < viewportX || nodeX > viewportX + viewportWidth ||
                nodeY + NODE_SIZE < viewportY || nodeY > viewportY + viewportHeight) {
                continue;
            }

            // Inclusive bounds on both sides, so the hover box is NODE_SIZE + 1 pixels wide.
            boolean isHovered = mouseX >= nodeX && mouseX <= nodeX + NODE_SIZE &&
                               mouseY >= nodeY && mouseY <= nodeY + NODE_SIZE;

            if (isHovered) hoveredNodeId = node.id;

            drawSkillNode(g, node, nodeX, nodeY, isHovered);
        }
    }

    /**
     * Draws the fill, the border, the glow when unlocked, the centred label, the hover ring and
     * the branch dot, in that order, so later parts overlap earlier ones.
     */
    private void drawSkillNode(GuiGraphics g, SkillNode node, int x, int y, boolean isHovered) {
        boolean isUnlocked = isNodeUnlocked(node.id);
        
        // Node fill color
        int nodeColor = isUnlocked ? node.getColor() : COLOR_LOCKED;
        
        if (isUnlocked) {
            // Animated pulse for unlocked nodes
            float pulse = (float) (Math.sin(animationTime * 0.08 + node.x * 0.5) * 0.2 + 0.8);
            // The pulse ranges from 0.6 to 1.0, so the alpha stays between 153 and 255; adding
            // node.x to the phase staggers the pulse by column.
            int alpha = (int)(pulse * 255);
            // Keeps the RGB bits of the colour and replaces only the top alpha byte.
            nodeColor = (nodeColor & 0x00FFFFFF) | (alpha << 24);
        }

        // Draw hexagonal node
        drawHexagon(g, x + (NODE_SIZE/2), y + (NODE_SIZE/2), NODE_SIZE/2 - 3, nodeColor);

        // Border
        int borderColor = isUnlocked ? node.getColor() : 0xFF4A4A5A;
        drawHexagonOutline(g, x + (NODE_SIZE/2), y + (NODE_SIZE/2), NODE_SIZE/2 - 3, borderColor, 2);

        // Outer glow for unlocked
        if (isUnlocked) {
            // The glow factor ranges from 0.4 to 1.0, giving an alpha of 40 to 100.
            float glowPulse = (float) (Math.sin(animationTime * 0.1 + node.x) * 0.3 + 0.7);
            int glowAlpha = (int)(glowPulse * 100);
            int glowColor = (node.getColor() & 0x00FFFFFF) | (glowAlpha << 24);
            // The glow ring uses the full half-size radius, 3 pixels outside the body radius of
            // 22.
            drawHexagonOutline(g, x + (NODE_SIZE/2), y + (NODE_SIZE/2), NODE_SIZE/2, glowColor, 3);
        }

        // Center text/icon
        String displayText = node.id.equals("core") ? "✦" : String.valueOf(node.gateLevel);
        // Push, translate and scale are undone by the matching pop, so the text scaling does not
        // leak into later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + (NODE_SIZE/2), y + (NODE_SIZE/2) - scale(5), 0);
        float textScale = node.id.equals("core") ? 1.8f : 1.3f;
        g.m_280168_().m_85841_(textScale * getFontScale(), textScale * getFontScale(), 1f);
        int textColor = isUnlocked ? 0xFFFFFFFF : 0xFF666666;
        // A negative x of half the text width centres the label on the translated origin, e.g.
        // "45" is shifted left by half its width.
        g.m_280056_(f_96547_, displayText, -f_96547_.m_92895_(displayText) / 2, 0, textColor, false);
        g.m_280168_().m_85849_();

        // Hover highlight
        if (isHovered) {
            // The hover ring sits 3 pixels outside the radius of the glow ring.
            drawHexagonOutline(g, x + (NODE_SIZE/2), y + (NODE_SIZE/2), NODE_SIZE/2 + 3, 0x88FFFFFF, 2);
        }

        // Branch indicator (colored dot in corner)
        if (node.branch >= 0) {
            // A 4-pixel square placed 2 pixels inside the node box's top-right corner; the core
            // (branch -1) gets none.
            int dotSize = 4;
            int dotColor = node.getColor();
            g.m_280509_(x + NODE_SIZE - dotSize - 2, y + 2, x + NODE_SIZE - 2, y + 2 + dotSize, dotColor);
        }
    }

    private void drawStatsPanel(GuiGraphics g) {
        int panelX = guiLeft + margin;
        int panelY = guiTop + scale(50);
        int panelWidth = scale(200);
        int panelHeight = scale(80);

        // Background
        int panelBg = (int)(0.8f * 255);
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, (panelBg << 24) | (COLOR_BG & 0x00FFFFFF));
        drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, COLOR_ACCENT);

        // Stats
        Optional<IRCTMastery> mastery = getMastery();
        // With no mastery data the panel shows level 0, output 0% and an efficiency of 0.3.
        int lvl = mastery.map(IRCTMastery::getMasteryLevel).orElse(0);
        float output = mastery.map(IRCTMastery::getRctOutputPercent).orElse(0f);
        double healEff = mastery.map(IRCTMastery::getHealingEfficiency).orElse(0.3);

        int textY = panelY + scale(10);
        drawScaledText(g, "§l§bCURRENT STATUS", panelX + scale(15), textY, COLOR_ACCENT, false);
        
        textY += scale(20);
        drawScaledText(g, String.format("§a● Level: §f%d §7/ 100", lvl), panelX + scale(15), textY, 0xFFFFFFFF, false);
        
        textY += scale(15);
        drawScaledText(g, String.format("§6● Output: §f%.0f%%", output), panelX + scale(15), textY, 0xFFFFFFFF, false);
        
        textY += scale(15);
        drawScaledText(g, String.format("§b● Efficiency: §f%.2f HP/CE", healEff), panelX + scale(15), textY, 0xFFFFFFFF, false);
    }

    /**
     * Builds the text lines first, then sizes the box to the widest line, flips it to the left of
     * the cursor or shifts it up to stay on screen, and draws it.
     */
    private void drawNodeTooltip(GuiGraphics g, SkillNode node, int mouseX, int mouseY) {
        boolean isUnlocked = isNodeUnlocked(node.id);
        
        // Build tooltip content
        List<String> lines = new ArrayList<>();
        lines.add(node.displayName);
        
        // Branch info
        if (node.branch >= 0) {
            lines.add("§8" + node.getBranchName() + " • Gate: Lv." + node.gateLevel);
        } else {
            lines.add("§8Core Node");
        }
        
        lines.add("");
        // Descriptions carry their own colour codes and are split on newlines into separate
        // tooltip lines.
        lines.addAll(Arrays.asList(node.description.split("\n")));
        
        // Show requirements if not unlocked
        if (!node.prerequisites.isEmpty() && !isUnlocked) {
            lines.add("");
            Optional<IRCTMastery> mastery = getMastery();
            int playerLevel = mastery.map(IRCTMastery::getMasteryLevel).orElse(0);
            
            lines.add("§7Your RCT Level: §f" + playerLevel);
            if (playerLevel < node.gateLevel) {
                // For example a gate of 45 and a player level of 40 gives "Need 5 more levels".
                lines.add("§cNeed §e" + (node.gateLevel - playerLevel) + " §cmore levels");
            } else {
                lines.add("§aLevel requirement met!");
            }
            
            lines.add("");
            lines.add("§7Requires:");
            for (String prereqId : node.prerequisites) {
                SkillNode prereq = skillNodes.get(prereqId);
                if (prereq != null) {
                    // Each prerequisite's tick or cross reflects its full recursive unlock state,
                    // not just its own gate level.
                    boolean prereqUnlocked = isNodeUnlocked(prereqId);
                    String mark = prereqUnlocked ? "§a✓" : "§c✗";
                    lines.add("  " + mark + " §7" + prereq.displayName);
                }
            }
        }
        
        lines.add("");
        if (isUnlocked) {
            lines.add("§a§l✓ COMPLETED");
        } else {
            lines.add("§c§l✘ LOCKED");
        }

        // Calculate tooltip dimensions
        int maxWidth = 0;
        for (String line : lines) {
            int lineWidth = f_96547_.m_92895_(line);
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }
        
        // 20 pixels of horizontal padding; the height allows 12 pixels per line plus 10, so 12
        // lines give 154.
        int tooltipWidth = maxWidth + 20;
        int tooltipHeight = lines.size() * 12 + 10;

        // Position tooltip
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;

        // Flipping puts the box's right edge 12 pixels left of the cursor when it would come
        // within 10 pixels of the screen's right edge.
        if (tooltipX + tooltipWidth > f_96543_ - 10) {
            tooltipX = mouseX - tooltipWidth - 12;
        }
        // Vertical overflow is handled by shifting the box up rather than flipping it.
        if (tooltipY + tooltipHeight > f_96544_ - 10) {
            tooltipY = f_96544_ - tooltipHeight - 10;
        }

        // Draw tooltip
        g.m_280509_(tooltipX - 4, tooltipY - 4, 
            tooltipX + tooltipWidth, tooltipY + tooltipHeight, 
            0xF0101020);

        int borderColor = node.branch >= 0 ? node.getColor() : COLOR_ACCENT;
        drawGlowingBorder(g, tooltipX - 4, tooltipY - 4, tooltipWidth + 4, tooltipHeight + 4, borderColor);

        // Draw text
        int textY = tooltipY;
        for (String line : lines) {
            drawScaledText(g, line, tooltipX, textY, 0xFFFFFFFF, false);
            textY += 12;
        }
    }

    /**
     * A fixed help panel anchored scale(110) above the bottom edge of the panel area; its last
     * line depends on whether mastery level 100 has been reached.
     */
    private void drawInfoPanel(GuiGraphics g) {
        int panelX = guiLeft + margin;
        int panelY = guiTop + guiHeight - scale(110);
        int panelWidth = guiWidth - margin * 2;
        int panelHeight = scale(100);

        // Background
        int panelBg = (int)(0.8f * 255);
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, (panelBg << 24) | (COLOR_BG & 0x00FFFFFF));
        drawScaledBorder(g, panelX, panelY, panelWidth, panelHeight, COLOR_ACCENT);

        int textY = panelY + scale(8);

        drawScaledText(g, "§l§bHOW TO PROGRESS", panelX + scale(15), textY, COLOR_ACCENT, false);
        textY += scale(20);

        drawScaledText(g, "§6● Output§7: Level up RCT to increase max output capacity", 
            panelX + scale(20), textY, 0xFFCCCCCC, false);
        textY += scale(15);

        drawScaledText(g, "§b● Efficiency§7: Higher RCT level = better healing per CE used", 
            panelX + scale(20), textY, 0xFFCCCCCC, false);
        textY += scale(15);

        drawScaledText(g, "§a● Mastery§7: Reach milestone levels to unlock new abilities", 
            panelX + scale(20), textY, 0xFFCCCCCC, false);
        textY += scale(15);

        drawScaledText(g, "§5● Max Level 100§7: Achieve true RCT mastery", 
            panelX + scale(20), textY, 0xFFCCCCCC, false);
        textY += scale(18);

        Optional<IRCTMastery> mastery = getMastery();
        // An absent mastery counts as below 100, so the drag hint is shown.
        if (mastery.map(m -> m.getMasteryLevel() >= 100).orElse(false)) {
            drawScaledCenteredText(g, "§b§l✦ TRUE RCT MASTERY ACHIEVED ✦", panelX + panelWidth / 2, textY, COLOR_ACCENT);
        } else {
            drawScaledText(g, "§8Drag to pan • Hover for details", panelX + scale(20), textY, 0xFF666666, false);
        }
    }

    /* ======================= INPUT HANDLING ======================= */

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left clicks go to the widgets first; only a click that no widget takes starts a drag,
        // and that case returns true as well.
        if (button == 0) {
            // Let widgets (back / reset buttons) handle the click first
            if (super.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            // Remembers where the drag began so the first drag step is measured from the press
            // position.
            isDragging = true;
            lastMouseX = (int) mouseX;
            lastMouseY = (int) mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left-button release ends the drag, whether or not a drag had started.
            isDragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging) {
            // The step is measured from the last stored position rather than from the framework's
            // dragX/dragY arguments.
            int deltaX = (int) (mouseX - lastMouseX);
            int deltaY = (int) (mouseY - lastMouseY);

            targetOffsetX += deltaX;
            targetOffsetY += deltaY;

            // Limit scrolling
            targetOffsetX = Math.max(-800, Math.min(100, targetOffsetX));
            // Clamping happens after each step, e.g. a target of 90 dragged by +30 becomes 120 and
            // is clamped to 100.
            targetOffsetY = Math.max(-300, Math.min(300, targetOffsetY));

            // Updated on every step so the next step measures only the new movement.
            lastMouseX = (int) mouseX;
            lastMouseY = (int) mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /* ============================ UTILITIES ============================ */

    private boolean isNodeUnlocked(String nodeId) {
        // Recursive check: the core is always unlocked; any other node needs mastery data present,
        // a level at or above its gate and every prerequisite unlocked. Every prerequisite in the
        // built tree has a lower gate than its dependent, so in practice a node is unlocked
        // exactly when the level reaches its gate; e.g. eff_2 (gate 45) needs out_1 (20), mas_1
        // (35) and eff_1 (25), which are all met at level 45.
        if (nodeId.equals("core")) return true;
        
        SkillNode node = skillNodes.get(nodeId);
        // Unknown ids count as locked instead of throwing.
        if (node == null) return false;

        Optional<IRCTMastery> mastery = getMastery();
        if (!mastery.isPresent()) return false;

        int playerLevel = mastery.get().getMasteryLevel();
        if (playerLevel < node.gateLevel) return false;

        // Check prerequisites
        for (String prereqId : node.prerequisites) {
            // Ends because the prerequisite graph built above has no cycles and every chain ends
            // at the core.
            if (!isNodeUnlocked(prereqId)) return false;
        }

        return true;
    }

    /**
     * Called many times per frame (for each edge, node and tooltip check), so it only reads: first
     * the packet handler's cache, then the local player's capability, and an empty result when no
     * player exists.
     */
    private Optional<IRCTMastery> getMastery() {
        // Try synced cache first
        Optional<IRCTMastery> cached = RCTClientPacketHandler.getClientMastery();
        if (cached.isPresent()) return cached;
        
        // Fallback: read the player's capability
        if (Minecraft.m_91087_().f_91074_ == null) return Optional.empty();
        // resolve turns the capability's lazy optional into a standard Optional, which is empty
        // when the player has no such capability.
        return Minecraft.m_91087_().f_91074_
                .getCapability(RCTMasteryCapability.INSTANCE)
                .resolve();
    }

    /**
     * Axis-aligned lines become a single rectangle 2*(thickness/2)+1 pixels wide; other lines are
     * drawn by stamping squares of that size along the path.
     */
    private void drawThickLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int thickness) {
        // Simple line drawing using filled rectangles
        if (x1 == x2) {
            // Vertical line
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);
            int half = thickness / 2;
            g.m_280509_(x1 - half, minY, x1 + half + 1, maxY + 1, color);
        } else if (y1 == y2) {
            // Horizontal line  
            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int half = thickness / 2;
            g.m_280509_(minX, y1 - half, maxX + 1, y1 + half + 1, color);
        } else {
            // Diagonal - use simple pixel approximation
            float dx = x2 - x1;
            float dy = y2 - y1;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // One sample per pixel of length, with at least one, so a 100-pixel diagonal gets 101
            // stamps from t = 0 to 1 inclusive.
            int segments = Math.max(1, (int) distance);
            
            for (int i = 0; i <= segments; i++) {
                float t = (float) i / segments;
                int x = (int) (x1 + dx * t);
                int y = (int) (y1 + dy * t);
                // Thickness 4 gives 5-pixel squares; both 2 and 3 give 3-pixel squares because of
                // the integer division.
                int half = thickness / 2;
                g.m_280509_(x - half, y - half, x + half + 1, y + half + 1, color);
            }
        }
    }

    /**
     * Fills row by row, with each row's half-width shrinking by 0.866 per pixel away from the
     * centre.
     */
    private void drawHexagon(GuiGraphics g, int centerX, int centerY, int radius, int color) {
        // Draw filled hexagon using horizontal lines
        int minY = centerY - radius;
        int maxY = centerY + radius;
        
        for (int y = minY; y <= maxY; y++) {
            int dy = Math.abs(y - centerY);
            // With radius 22: the centre row is 22 wide on each side and the top and bottom rows
            // come out at 2, after truncating 22 − 19.05.
            int maxDx = (int)(radius - dy * 0.866); // sqrt(3)/2 for hexagon
            int left = centerX - maxDx;
            int right = centerX + maxDx;
            // Rows whose half-width truncates to 0 are skipped, so no zero-width rectangles are
            // drawn.
            if (left < right) {
                g.m_280509_(left, y, right + 1, y + 1, color);
            }
        }
    }

    /**
     * Connects six vertices placed every 60 degrees starting on the positive x axis, so the two
     * rows at ±60° and ±120° share a y value and take the horizontal fast path of the line drawer.
     */
    private void drawHexagonOutline(GuiGraphics g, int centerX, int centerY, int radius, int color, int thickness) {
        // Draw hexagon outline using lines
        int[] xPoints = new int[6];
        int[] yPoints = new int[6];
        
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI / 3 * i; // 60 degrees per point
            // Vertex coordinates are truncated toward zero, which can make opposite edges differ
            // by a pixel.
            xPoints[i] = (int)(centerX + radius * Math.cos(angle));
            yPoints[i] = (int)(centerY + radius * Math.sin(angle));
        }
        
        // Draw lines between points
        for (int i = 0; i < 6; i++) {
            // Wrapping to index 0 closes the outline from the sixth vertex back to the first.
            int nextI = (i + 1) % 6;
            drawThickLine(g, xPoints[i], yPoints[i], xPoints[nextI], yPoints[nextI], color, thickness);
        }
    }
}
