/*
 * Builds a paged settings screen for the mod that edits private copies of the ModConfig values. It
 * only shows those settings when the local player passes the m_7500_ check. Each run of m_7856_
 * rechecks access, recomputes the layout size and adds the header, page tabs, current page and
 * footer, or adds the access-denied labels instead. Every click that changes a value, preset or
 * page runs m_7856_ again so the buttons are rebuilt around the new field values. Edits stay in
 * this object's fields until SAVE & APPLY hands them all to ModConfig.updateConfig. CANCEL,
 * Escape, F5 and Reload read the stored values back through loadConfig.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.function.Consumer;

import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Creative-only configuration screen for the mod's settings, organised in pages.
 */
@OnlyIn(Dist.CLIENT)
public class ConfigurationGUI extends Screen {

    // Page management
    private int currentPage = 0;
    /**
     * Must match the length of PAGE_NAMES and PAGE_ICONS and the cases in createCurrentPage,
     * because the tab loop indexes both arrays from 0 up to this count.
     */
    private final int TOTAL_PAGES = 5;
    /**
     * Indexed by currentPage for the header text and by tab index for each tab's tooltip, so the
     * order must match the switch in createCurrentPage.
     */
    private final String[] PAGE_NAMES = {
            "Abilities & Cooldowns",
            "Cursed Spirits",
            "Domain Expansion",
            "Visual & Rendering",
            "Advanced Systems"
    };
    /**
     * Same index order as PAGE_NAMES; each icon prefixes both its tab label and the page header.
     */
    private final String[] PAGE_ICONS = {"⚡", "💀", "🌀", "👁️", "⚙️"};

    // Base GUI dimensions
    protected static final int CONFIG_BASE_WIDTH = 900;
    /**
     * Reference size of the panel at scale factor 1.0; calculateScaling and scale both derive
     * their factor from these two numbers.
     */
    protected static final int CONFIG_BASE_HEIGHT = 550;

    // Color palette
    private static final int COLOR_DARK_BG = 0xFF0A0A0A;
    /**
     * Packed ARGB ints with a 0xFF alpha byte, so they draw fully opaque; COLOR_ENABLED and
     * COLOR_DISABLED also colour toggle borders and status text.
     */
    private static final int COLOR_PANEL_BG = 0xFF1A1A2E;
    private static final int COLOR_ACCENT = 0xFF6C63FF;
    private static final int COLOR_GOLD = 0xFFFFD700;
    private static final int COLOR_XP_GLOW = 0xFF00FFFF;
    private static final int COLOR_ENABLED = 0xFF00AA00;
    private static final int COLOR_DISABLED = 0xFFAA0000;
    private static final int COLOR_CYCLE = 0xFF3366CC;

    // Configuration values
    private boolean abilityCooldownsEnabled = true;
    private boolean worldSlashProtection = true;
    private boolean naoyaProjectionLogic = true;
    /**
     * Must be one of 24, 30 or 60 for its cycle button to show a label; any other value shows a
     * blank value and the next click jumps to 24.
     */
    private int naoyaProjectionFrames = 24;

    // Black Flash settings
    private boolean blackFlashEnabled = true;
    /**
     * Cycled through 1 to 5 on the abilities page.
     */
    private int blackFlashRequired = 3;
    private boolean blackFlashGojoOnly = true;

    // Cursed Spirit settings
    private boolean curseRegenEnabled = true;
    /**
     * Measured in ticks, per the button tooltip: 200 ticks is 10 seconds at 20 ticks per second.
     */
    private int regenDuration = 200;

    // Domain settings
    private boolean domainBurnoutEnabled = true;
    /**
     * In ticks; the default 1200 is shown as "60s" because the burnout cycle pairs 1200 with that
     * label.
     */
    private int burnoutDuration = 1200;
    private boolean domainClashEnabled = true;
    /**
     * A double, so its cycle passes a Double array; after boxing, equals matches only Double
     * values, and a Float array would never find the current entry.
     */
    private double clashRadius = 40.0;
    private boolean domainCleanupEnabled = true;
    private int maxBlocksPerDomain = 512;

    // Character-specific settings
    private boolean mahitoImmunityEnabled = true;
    /**
     * A fraction of health, so 0.1f is shown as "10%". It is matched exactly against the float
     * literals in its cycle array.
     */
    private float mahitoLowHPThreshold = 0.1f;
    private float mahitoDeepConcentrationChance = 0.05f;
    private boolean takakoDomainEnabled = true;
    private int takakoDamageInterval = 40;
    private float takakoDamageMultiplier = 0.2f;
    private boolean yutaAIEnabled = true;
    private float yutaParryChance = 0.4f;
    private boolean yutaSurvivalInstincts = true;

    // ISBDK settings
    private boolean isbdkRequirementEnabled = true;
    /**
     * Cycled through 1 to 4 on the abilities page.
     */
    private int isbdkRequiredFlashes = 2;

    // Visual settings
    private boolean customSlashRendering = true;
    private float slashScaleMultiplier = 2.0f;
    private boolean worldSlashVisualEnhancement = true;
    private float worldSlashScaleBonus = 5.0f;

    // Advanced settings
    private boolean universalDomainBuffsEnabled = true;
    private boolean techniqueSpecificBuffsEnabled = true;
    private boolean playerDomainTrackingEnabled = true;
    /**
     * Edited on the domain page, and also changed by both presets.
     */
    private float domainRadius = 15.0f;

    // Creative mode check
    private boolean hasCreativeAccess = false;

    // UI scaling
    private int guiWidth;
    /**
     * Set by calculateScaling and read by every layout method, so they hold meaningful values only
     * after m_7856_ has run calculateScaling.
     */
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    private int margin;
    private int padding;
    private int buttonHeight;
    private int spacing;

    /**
     * Loads stored values only for creative players; otherwise the fields keep their declared
     * defaults and the screen shows only the access-denied labels.
     */
    public ConfigurationGUI() {
        super(Component.m_237113_("Jujutsu Enhancement Configuration"));
        checkCreativeAccess();
        if (hasCreativeAccess) {
            loadConfig();
        }
    }

    /**
     * Access is false whenever f_91074_ is null, so the check needs a current player object.
     */
    private void checkCreativeAccess() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        hasCreativeAccess = player != null && player.m_7500_();
    }

    /**
     * Example: reading 700 by 500 gives 660/900 ≈ 0.733 and 460/550 ≈ 0.836. The smaller factor
     * 0.733 wins, so the panel is 660 by 403.
     */
    private void calculateScaling() {
        Minecraft mc = Minecraft.m_91087_();
        int windowWidth = mc.m_91268_().m_85445_();
        int windowHeight = mc.m_91268_().m_85446_();
        // Subtracting 40 keeps a border around the panel, and Math.min caps the factor at 1.0 so
        // the panel never grows past its base size.
        double widthScale = Math.min(1.0, (windowWidth - 40) / (double)CONFIG_BASE_WIDTH);
        double heightScale = Math.min(1.0, (windowHeight - 40) / (double)CONFIG_BASE_HEIGHT);
        double sf = Math.min(widthScale, heightScale);
        // Floor of 0.5: reading 300 by 200 gives about 0.289, which is raised to 0.5, so the panel
        // is 450 by 275 even if that overflows.
        sf = Math.max(0.5, sf);
        this.guiWidth = (int)(CONFIG_BASE_WIDTH * sf);
        this.guiHeight = (int)(CONFIG_BASE_HEIGHT * sf);
        // Centres the panel in f_96543_ by f_96544_; the clamps below keep its top-left corner at
        // least 5 pixels from the edge when it is larger than that area.
        this.guiLeft = (this.f_96543_ - guiWidth) / 2;
        this.guiTop = (this.f_96544_ - guiHeight) / 2;
        this.guiLeft = Math.max(5, guiLeft);
        this.guiTop = Math.max(5, guiTop);
        // Spacing values go through scale, which recomputes the same factor, so they shrink in
        // proportion with the panel.
        this.margin = scale(20);
        this.padding = scale(10);
        this.buttonHeight = scale(30);
        this.spacing = scale(15);
    }

    /**
     * Adds the widgets; the screen's own handlers call this again after a page change, toggle,
     * cycle or preset to redraw with the current fields.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Must run before any create method, because they all position widgets from guiLeft,
        // guiTop, guiWidth and guiHeight.
        calculateScaling();
        this.m_169413_();
        // Access is rechecked on every rebuild, but loadConfig is not called here, so a screen
        // built without access keeps its declared defaults until a reload.
        checkCreativeAccess();
        if (hasCreativeAccess) {
            createHeader();
            createPageNavigation();
            createCurrentPage();
            createFooter();
        } else {
            createAccessDeniedScreen();
        }
    }

    /**
     * Builds the screen shown without access from ThemedButtons in LABEL style with empty actions,
     * used as centred text lines; only the last button does anything.
     */
    private void createAccessDeniedScreen() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Lock icon display
        Button lockIcon = new FaithTheme.ThemedButton(
                centerX - scale(20), centerY - scale(70), scale(40), scale(40),
                Component.m_237113_("§l§c🔒"),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, COLOR_DISABLED
        );
        this.m_142416_(lockIcon);

        // Access denied messages
        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(150), centerY - scale(30), scale(300), scale(30),
                Component.m_237113_("§l§cCREATIVE MODE ONLY"),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, COLOR_DISABLED
        ));

        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(200), centerY, scale(400), scale(20),
                Component.m_237113_("§7This configuration menu can only be accessed"),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFAAAAAA
        ));

        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(150), centerY + scale(25), scale(300), scale(20),
                Component.m_237113_("§7while in §6Creative Mode§7."),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFAAAAAA
        ));

        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(180), centerY + scale(60), scale(360), scale(20),
                Component.m_237113_("§7Use §6/gamemode creative §7to switch"),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFAAAAAA
        ));

        // Closes through m_7379_, the same call the Escape branch uses for players without access.
        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(75), centerY + scale(100), scale(150), scale(35),
                Component.m_237113_("✖ CLOSE"),
                (btn) -> this.m_7379_(),
                FaithTheme.ButtonStyle.ACTION, false, COLOR_DISABLED
        ));
    }

    /**
     * The badge is placed from the panel's right edge, while the page line is centred on half of
     * f_96543_ rather than on the panel.
     */
    private void createHeader() {
        int centerX = this.f_96543_ / 2;

        // Creative mode badge
        this.m_142416_(new FaithTheme.ThemedButton(
                guiLeft + guiWidth - scale(140), guiTop + scale(15), scale(125), scale(22),
                Component.m_237113_("§l⚡ CREATIVE MODE"),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFAAAAAA
        ));

        // Page indicator
        String pageInfo = PAGE_ICONS[currentPage] + " " + PAGE_NAMES[currentPage];
        // Reads currentPage at build time, so the header only changes after the next m_7856_
        // rebuild.
        this.m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(200), guiTop + scale(50), scale(400), scale(22),
                Component.m_237113_("§7" + pageInfo),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFF888888
        ));
    }

    /**
     * Lays out the tabs in rows of three with a fixed step of 172 scaled units. Pages 0 to 2 form
     * the first row and pages 3 and 4 form a second row 40 scaled units lower.
     */
    private void createPageNavigation() {
        int navY = guiTop + scale(70);
        int buttonWidth = scale(160);
        int buttonHeight = scale(32);
        int startX = guiLeft + scale(25);
        int navSpacing = scale(172);

        // Create the page buttons in rows of three
        for (int i = 0; i < TOTAL_PAGES; i++) {
            // A final copy of the loop index, so each click handler keeps its own page number
            // instead of the changing loop variable.
            final int page = i;
            // Example: i = 4 gives row 1 and column 1, so that tab sits one navSpacing to the
            // right of startX on the second row.
            int row = i / 3;
            int col = i % 3;
            int x = startX + (col * navSpacing);
            int y = navY + (row * scale(40));

            Button navBtn = new FaithTheme.ThemedButton(
                    x, y, buttonWidth, buttonHeight,
                    Component.m_237113_(PAGE_ICONS[i] + " " + (i + 1)),
                    (btn) -> {
                        // Changes the page, then rebuilds; the rebuild is what passes true as the
                        // selected flag to the new current tab.
                        currentPage = page;
                        m_7856_();
                    },
                    FaithTheme.ButtonStyle.TAB,
                    currentPage == i,
                    0xFF6C63FF
            );
            // The tab label shows only the icon and number, so the full page name is shown as a
            // tooltip.
            navBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(PAGE_NAMES[i])));
            this.m_142416_(navBtn);
        }
    }

    /**
     * Splits the panel into two columns. Example: with guiWidth 900 and margin 20, each column is
     * 450 - 20 - 10 = 420 wide, and the right one starts 10 past the middle.
     */
    private void createCurrentPage() {
        int contentY = guiTop + scale(165);
        int leftColX = guiLeft + margin;
        int rightColX = guiLeft + guiWidth / 2 + scale(10);
        int colWidth = (guiWidth / 2) - margin - scale(10);

        switch (currentPage) {
            case 0: createPage0Abilities(leftColX, rightColX, contentY, colWidth); break;
            case 1: createPage1CursedSpirits(leftColX, rightColX, contentY, colWidth); break;
            case 2: createPage2DomainExpansion(leftColX, rightColX, contentY, colWidth); break;
            case 3: createPage3VisualRendering(leftColX, rightColX, contentY, colWidth); break;
            // The last page is a single centred column, so it receives no right-column x.
            case 4: createPage4AdvancedSystems(leftColX, contentY, colWidth); break;
        }
    }

    // ===== PAGE LAYOUTS =====

    private void createPage0Abilities(int leftX, int rightX, int startY, int width) {
        // Each row advances y by 38 scaled units, each section title by 28, and a new section adds
        // a 10-unit gap so titles stand apart from the rows above.
        int y = startY;
        int rowHeight = scale(38);

        // Left Column - General Settings
        createSectionTitle("Ability Systems", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Ability Cooldowns", abilityCooldownsEnabled,
                "Tracks ability usage and sets flags", (val) -> abilityCooldownsEnabled = val);
        y += rowHeight;

        createToggle(leftX, y, width, "World Slash Protection", worldSlashProtection,
                "Adds invulnerability frames during slash", (val) -> worldSlashProtection = val);
        y += rowHeight;

        createToggle(leftX, y, width, "Naoya Projection Logic", naoyaProjectionLogic,
                "Enables 24 FPS projection mechanics", (val) -> naoyaProjectionLogic = val);
        y += rowHeight;

        // The display labels and the values are parallel arrays: the label at index i is shown
        // when the field equals the value at index i.
        createCycle(leftX, y, width, "Projection Frames", new String[]{"24", "30", "60"},
                new Integer[]{24, 30, 60}, naoyaProjectionFrames, "Frame window for Projection Sorcery",
                (val) -> naoyaProjectionFrames = val);
        // Resetting y makes the right column start level with the left column's first title.
        y = startY; // Reset for right column

        // Right Column - Black Flash & ISBDK
        createSectionTitle("Black Flash System", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "Black Flash Tracking", blackFlashEnabled,
                "Tracks black flash hits for abilities", (val) -> blackFlashEnabled = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Required Flashes", new String[]{"1", "2", "3", "4", "5"},
                new Integer[]{1, 2, 3, 4, 5}, blackFlashRequired, "Flashes needed for special abilities",
                (val) -> blackFlashRequired = val);
        y += rowHeight;

        createToggle(rightX, y, width, "Gojo Only Messages", blackFlashGojoOnly,
                "Only Gojo users see BF notifications", (val) -> blackFlashGojoOnly = val);
        // Extra gap before the next section title in the same column.
        y += rowHeight + scale(10);

        createSectionTitle("Mahito ISBDK", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "ISBDK Requirements", isbdkRequirementEnabled,
                "Requires Black Flashes for ISBDK", (val) -> isbdkRequirementEnabled = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Required BF", new String[]{"1", "2", "3", "4"},
                new Integer[]{1, 2, 3, 4}, isbdkRequiredFlashes, "Black Flashes needed for ISBDK",
                (val) -> isbdkRequiredFlashes = val);
    }

    /**
     * Fills the left column with regeneration and Mahito settings and the right column with Yuta
     * settings, using the same row spacing as the abilities page.
     */
    private void createPage1CursedSpirits(int leftX, int rightX, int startY, int width) {
        int y = startY;
        int rowHeight = scale(38);

        // Left Column
        createSectionTitle("Spirit Regeneration", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Cursed Spirit Regen", curseRegenEnabled,
                "Spirits regenerate based on grade", (val) -> curseRegenEnabled = val);
        y += rowHeight;

        // Values are ticks, so 100 to 400 covers 5 to 20 seconds.
        createCycle(leftX, y, width, "Regen Duration", new String[]{"100", "200", "300", "400"},
                new Integer[]{100, 200, 300, 400}, regenDuration, "Duration in ticks (20 ticks = 1 second)",
                (val) -> regenDuration = val);
        y += rowHeight + scale(10);

        createSectionTitle("Mahito Soul", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Soul Immunity", mahitoImmunityEnabled,
                "Immunity to non-soul damage", (val) -> mahitoImmunityEnabled = val);
        y += rowHeight;

        // Uses Float arrays because the field is a float; a value stored outside these four
        // fractions shows a blank label and the next click moves to the first entry.
        createCycle(leftX, y, width, "Low HP Threshold", new String[]{"5%", "10%", "15%", "20%"},
                new Float[]{0.05f, 0.1f, 0.15f, 0.2f}, mahitoLowHPThreshold, "HP for Deep Concentration chance",
                (val) -> mahitoLowHPThreshold = val);
        y += rowHeight;

        createCycle(leftX, y, width, "Deep Conc. Chance", new String[]{"1%", "5%", "10%", "15%"},
                new Float[]{0.01f, 0.05f, 0.1f, 0.15f}, mahitoDeepConcentrationChance, "Chance at low HP",
                (val) -> mahitoDeepConcentrationChance = val);

        // Right Column
        y = startY;
        // The right column starts again at the first title's height.
        createSectionTitle("Yuta Okkotsu AI", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "Yuta AI Enhanced", yutaAIEnabled,
                "Advanced AI with parry and combos", (val) -> yutaAIEnabled = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Parry Chance", new String[]{"20%", "40%", "60%", "80%"},
                new Float[]{0.2f, 0.4f, 0.6f, 0.8f}, yutaParryChance, "Chance to parry attacks",
                (val) -> yutaParryChance = val);
        y += rowHeight;

        createToggle(rightX, y, width, "Survival Instincts", yutaSurvivalInstincts,
                "Uses totems and potions at low HP", (val) -> yutaSurvivalInstincts = val);
    }

    /**
     * Fills the left column with burnout and clash settings and the right column with cleanup and
     * domain buff settings.
     */
    private void createPage2DomainExpansion(int leftX, int rightX, int startY, int width) {
        int y = startY;
        int rowHeight = scale(38);

        // Left Column
        createSectionTitle("Domain Burnout", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Burnout System", domainBurnoutEnabled,
                "UNSTABLE effect after domain", (val) -> domainBurnoutEnabled = val);
        y += rowHeight;

        // Labels are seconds but the stored values are ticks: 600 / 20 = 30 s up to 2400 / 20 =
        // 120 s.
        createCycle(leftX, y, width, "Burnout Duration", new String[]{"30s", "60s", "90s", "120s"},
                new Integer[]{600, 1200, 1800, 2400}, burnoutDuration, "Duration of technique burnout",
                (val) -> burnoutDuration = val);
        y += rowHeight + scale(10);

        createSectionTitle("Domain Clash", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Clash System", domainClashEnabled,
                "Gojo vs Sukuna clash mechanics", (val) -> domainClashEnabled = val);
        y += rowHeight;

        // Double literals to match the double field; see the note on clashRadius.
        createCycle(leftX, y, width, "Clash Radius", new String[]{"30", "40", "50", "60"},
                new Double[]{30.0, 40.0, 50.0, 60.0}, clashRadius, "Detection radius in blocks",
                (val) -> clashRadius = val);

        // Right Column
        y = startY;
        createSectionTitle("Domain Cleanup", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "Auto Cleanup", domainCleanupEnabled,
                "Remove domain blocks after end", (val) -> domainCleanupEnabled = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Max Blocks", new String[]{"256", "512", "1024", "2048"},
                new Integer[]{256, 512, 1024, 2048}, maxBlocksPerDomain, "Max blocks tracked per domain",
                (val) -> maxBlocksPerDomain = val);
        y += rowHeight + scale(10);

        createSectionTitle("Domain Buffs", rightX, y, width);
        y += scale(28);

        // The three buff and tracking toggles and domainRadius sit on this page, although the last
        // page is named Advanced Systems.
        createToggle(rightX, y, width, "Universal Buffs", universalDomainBuffsEnabled,
                "Cooldown reduction for all", (val) -> universalDomainBuffsEnabled = val);
        y += rowHeight;

        createToggle(rightX, y, width, "Technique Buffs", techniqueSpecificBuffsEnabled,
                "Unique buffs per technique", (val) -> techniqueSpecificBuffsEnabled = val);
        y += rowHeight;

        createToggle(rightX, y, width, "Player Tracking", playerDomainTrackingEnabled,
                "Track player domains for cleanup", (val) -> playerDomainTrackingEnabled = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Domain Radius", new String[]{"10", "15", "20", "25"},
                new Float[]{10.0f, 15.0f, 20.0f, 25.0f}, domainRadius, "Default player domain radius",
                (val) -> domainRadius = val);
    }

    /**
     * Fills the left column with slash rendering settings and the right column with World Slash
     * and Takako settings.
     */
    private void createPage3VisualRendering(int leftX, int rightX, int startY, int width) {
        int y = startY;
        int rowHeight = scale(38);

        // Left Column
        createSectionTitle("Slash Effects", leftX, y, width);
        y += scale(28);

        createToggle(leftX, y, width, "Custom Rendering", customSlashRendering,
                "Enhanced slash visual effects", (val) -> customSlashRendering = val);
        y += rowHeight;

        // Five multipliers from 1.0x to 3.0x; the presets set this to 1.0f or 2.5f, both of which
        // are in the list.
        createCycle(leftX, y, width, "Base Scale", new String[]{"1.0x", "1.5x", "2.0x", "2.5x", "3.0x"},
                new Float[]{1.0f, 1.5f, 2.0f, 2.5f, 3.0f}, slashScaleMultiplier,
                "Base multiplier for slash size", (val) -> slashScaleMultiplier = val);

        // Right Column
        y = startY;
        createSectionTitle("World Slash", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "World Slash FX", worldSlashVisualEnhancement,
                "Special effects for World Slash", (val) -> worldSlashVisualEnhancement = val);
        y += rowHeight;

        createCycle(rightX, y, width, "World Scale", new String[]{"3.0x", "4.0x", "5.0x", "6.0x", "7.0x"},
                new Float[]{3.0f, 4.0f, 5.0f, 6.0f, 7.0f}, worldSlashScaleBonus,
                "Multiplier for World Slash size", (val) -> worldSlashScaleBonus = val);
        y += rowHeight + scale(10);

        createSectionTitle("Takako Domain", rightX, y, width);
        y += scale(28);

        createToggle(rightX, y, width, "Takako Domain", takakoDomainEnabled,
                "Sky Manipulation domain", (val) -> takakoDomainEnabled = val);
        y += rowHeight;

        // Ticks between hits: 20 ticks is one second, 80 ticks is four.
        createCycle(rightX, y, width, "Damage Interval", new String[]{"20", "40", "60", "80"},
                new Integer[]{20, 40, 60, 80}, takakoDamageInterval, "Ticks between damage (20 = 1s)",
                (val) -> takakoDamageInterval = val);
        y += rowHeight;

        createCycle(rightX, y, width, "Damage Mult", new String[]{"0.1x", "0.2x", "0.3x", "0.5x"},
                new Float[]{0.1f, 0.2f, 0.3f, 0.5f}, takakoDamageMultiplier,
                "Damage multiplier", (val) -> takakoDamageMultiplier = val);
    }

    /**
     * Centres one column of preset and action buttons on the panel's middle, reusing the width of
     * one regular column.
     */
    private void createPage4AdvancedSystems(int leftX, int startY, int width) {
        int y = startY;
        // Every button here is placed at centerX - width/2, so it is centred on the panel rather
        // than on the screen.
        int centerX = guiLeft + guiWidth / 2;

        // Centered system actions
        createSectionTitle("Presets", centerX - width/2, y, width);
        y += scale(35);

        // A preset only changes fields, then rebuilds so the other pages show the new values;
        // nothing is stored until SAVE & APPLY.
        Button perfBtn = new FaithTheme.ThemedButton(
                centerX - width/2, y, width, scale(35),
                Component.m_237113_("⚡ Performance Mode"),
                (btn) -> {
                    setPerformanceMode();
                    this.m_7856_();
                    showMessage("§6Performance mode activated");
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFFFFD700
        );
        this.m_142416_(perfBtn);
        y += scale(45);

        // Works like the performance preset: fields change, the layout rebuilds and a message is
        // shown, but nothing is saved.
        Button qualityBtn = new FaithTheme.ThemedButton(
                centerX - width/2, y, width, scale(35),
                Component.m_237113_("🌟 Quality Mode"),
                (btn) -> {
                    setQualityMode();
                    this.m_7856_();
                    showMessage("§bQuality mode activated");
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFF6C63FF
        );
        this.m_142416_(qualityBtn);
        y += scale(55);

        createSectionTitle("System Actions", centerX - width/2, y, width);
        y += scale(35);

        // Replaces every field with the stored values, so any unsaved edits on all pages are lost.
        Button reloadBtn = new FaithTheme.ThemedButton(
                centerX - width/2, y, width, scale(35),
                Component.m_237113_("↺ Reload Config"),
                (btn) -> {
                    loadConfig();
                    this.m_7856_();
                    showMessage("§6Configuration reloaded");
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFFAA5500
        );
        this.m_142416_(reloadBtn);
        y += scale(45);

        // Sets every field except the two stored through the last two saveConfig arguments…
        // rather, restores the declared defaults in the fields and rebuilds; the defaults are
        // stored only after a later save.
        Button resetBtn = new FaithTheme.ThemedButton(
                centerX - width/2, y, width, scale(35),
                Component.m_237113_("⚠️ Reset All Defaults"),
                (btn) -> {
                    resetToDefaults();
                    this.m_7856_();
                    showMessage("§6Reset to default settings");
                },
                FaithTheme.ButtonStyle.ACTION, false, COLOR_DISABLED
        );
        this.m_142416_(resetBtn);
    }

    // ===== WIDGET HELPERS =====

    private void createSectionTitle(String title, int x, int y, int width) {
        // Section headers are ThemedButtons in LABEL style with an empty action, so they take the
        // accent colour but do nothing when clicked.
        this.m_142416_(new FaithTheme.ThemedButton(
                x, y, width, scale(22),
                Component.m_237113_("§l" + title),
                (btn) -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFF6C63FF
        ));
    }

    /**
     * Builds an on/off button whose face is drawn by its own render override, which is why the
     * label Component is empty. Its click handler inverts the value captured at build time. That
     * works because every click rebuilds the screen, creating a new button that captures the new
     * value.
     */
    private void createToggle(int x, int y, int width, String name, boolean current,
                              String tooltip, Consumer<Boolean> setter) {
        Button btn = new Button(x, y, width, scale(32),
                Component.m_237113_(""),
                (button) -> {
                    // Sets the opposite of the captured value rather than reading the field, then
                    // rebuilds so the button shows the new state.
                    setter.accept(!current);
                    this.m_7856_();
                },
                (supplier) -> supplier.get()
        ) {
            @Override
            public void m_87963_(@NotNull GuiGraphics g, int mouseX, int mouseY, float pt) {
                boolean hovered = m_5953_(mouseX, mouseY);

                // 0x44 alpha makes the green or red fill translucent over the background.
                int bgColor = current ? 0x4400AA00 : 0x44AA0000;
                int borderColor = current ? COLOR_ENABLED : COLOR_DISABLED;

                // Hovering swaps only the alpha byte. Example: 0x4400AA00 & 0xFFFFFF is 0x00AA00,
                // OR 0x66000000 gives 0x6600AA00, a stronger fill of the same colour.
                if (hovered) bgColor = (bgColor & 0xFFFFFF) | 0x66000000;

                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                        m_252907_() + f_93619_, bgColor);
                drawScaledBorder(g, m_252754_(), m_252907_(), f_93618_, f_93619_, borderColor);

                // Leaves 55 scaled units on the right for the ON/OFF text, so long names are cut
                // with "..." before they reach it.
                String displayName = fitTextToWidth(name, f_93618_ - scale(55));
                drawScaledText(g, displayName, m_252754_() + scale(10),
                        m_252907_() + scale(10), 0xFFFFFFFF, false);

                String status = current ? "§a✓ ON" : "§c✘ OFF";
                // The status text carries its own § colour code as well as the colour argument.
                drawScaledText(g, status, m_252754_() + f_93618_ - scale(43),
                        m_252907_() + scale(10),
                        current ? COLOR_ENABLED : COLOR_DISABLED, false);

                // A faint white layer drawn after the text as a hover highlight.
                if (hovered) {
                    g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                            m_252907_() + f_93619_, 0x15FFFFFF);
                }
            }
        };
        btn.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
        this.m_142416_(btn);
    }

    /**
     * Generic over the value type so one helper serves Integer, Float and Double settings.
     * displays and values must have the same length and order, since both are looked up with one
     * index.
     */
    private <T> void createCycle(int x, int y, int width, String label, String[] displays,
                                 T[] values, T current, String tooltip, Consumer<T> setter) {
        Button btn = new Button(x, y, width, scale(32),
                Component.m_237113_(""),
                (button) -> {
                    // Finds the current value's position with equals; idx stays -1 when the field
                    // holds a value not in the list.
                    int idx = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(current)) {
                            idx = i;
                            break;
                        }
                    }
                    // Wraps to the start. Example: with values 24, 30, 60 and current 60, idx is 2
                    // and next is 0, so 24 is set. With idx -1, next is 0, so an unknown value
                    // also resets to the first entry.
                    int next = (idx + 1) % values.length;
                    setter.accept(values[next]);
                    this.m_7856_();
                },
                (supplier) -> supplier.get()
        ) {
            @Override
            public void m_87963_(@NotNull GuiGraphics g, int mouseX, int mouseY, float pt) {
                boolean hovered = m_5953_(mouseX, mouseY);

                // Brighter fill and a cyan border on hover.
                int bgColor = hovered ? 0x55336699 : 0x44336699;
                int borderColor = hovered ? COLOR_XP_GLOW : COLOR_CYCLE;

                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                        m_252907_() + f_93619_, bgColor);
                drawScaledBorder(g, m_252754_(), m_252907_(), f_93618_, f_93619_, borderColor);

                // The label may use up to half the button width minus 5 scaled units; the value
                // text gets the other half.
                String leftText = fitTextToWidth(label, f_93618_ / 2 - scale(5));
                drawScaledText(g, leftText, m_252754_() + scale(10),
                        m_252907_() + scale(10), 0xFFFFFFFF, false);

                // Stays empty when the field is not in values, so the button then shows no value
                // text.
                String valueText = "";
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(current)) {
                        valueText = displays[i];
                        break;
                    }
                }

                String rightText = fitTextToWidth(valueText, f_93618_ / 2 - scale(15));
                // Measures the cut text so it can be right-aligned 10 scaled units from the
                // button's edge; the "§e" prefix added below is not part of this measurement.
                int rightWidth = f_96547_.m_92895_(rightText);
                drawScaledText(g, "§e" + rightText, m_252754_() + f_93618_ - rightWidth - scale(10),
                        m_252907_() + scale(10), 0xFFFFAA00, false);

                if (hovered) {
                    g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                            m_252907_() + f_93619_, 0x15FFFFFF);
                }
            }
        };
        // Adds a second line telling the player that clicks cycle the value.
        btn.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip + "\n§7Click to cycle")));
        this.m_142416_(btn);
    }

    /**
     * Places three footer buttons 150 scaled units apart, starting one step left of the panel
     * centre.
     */
    private void createFooter() {
        int footerY = guiTop + guiHeight - scale(50);
        int buttonWidth = scale(140);
        int buttonHeight = scale(38);
        int centerX = guiLeft + guiWidth / 2;
        int footerSpacing = scale(150);

        Button saveBtn = new FaithTheme.ThemedButton(
                centerX - footerSpacing, footerY, buttonWidth, buttonHeight,
                Component.m_237113_("💾 SAVE & APPLY"),
                (btn) -> {
                    // Stores the fields, then applyConfig stores them again and posts the success
                    // message, and only then is the screen closed.
                    saveConfig();
                    applyConfig();
                    this.m_7379_();
                },
                FaithTheme.ButtonStyle.ACTION, false, COLOR_ENABLED
        );
        saveBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Save all changes and close")));
        this.m_142416_(saveBtn);

        Button cancelBtn = new FaithTheme.ThemedButton(
                centerX, footerY, buttonWidth, buttonHeight,
                Component.m_237113_("✖ CANCEL"),
                (btn) -> {
                    // Reloads before closing so this screen's fields match the stored config
                    // again; the reload also calls ModConfig.loadConfig.
                    loadConfig();
                    this.m_7379_();
                },
                FaithTheme.ButtonStyle.ACTION, false, COLOR_DISABLED
        );
        cancelBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Discard changes and close")));
        this.m_142416_(cancelBtn);

        // Passes the shortcut list to showMessage, with § colour codes on each line; the keys
        // listed are the ones handled in m_7933_.
        Button helpBtn = new FaithTheme.ThemedButton(
                centerX + footerSpacing, footerY, buttonWidth, buttonHeight,
                Component.m_237113_("❓ HELP"),
                (btn) -> showMessage("§bPress 1-5 for quick page navigation\n" +
                        "§bPress F5 to reload config\n" +
                        "§bHover settings for details"),
                FaithTheme.ButtonStyle.ACTION, false, 0xFF3366CC
        );
        helpBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Show keyboard shortcuts")));
        this.m_142416_(helpBtn);
    }

    /**
     * Draws the themed background first, then the panel title for creative players, then calls
     * super.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Themed dark background
        FaithTheme.renderDarkBackground(g, f_96543_, f_96544_, COLOR_ACCENT);

        // Without access the title is skipped and only the access-denied labels appear over the
        // background.
        if (hasCreativeAccess) {
            // Render scaled title
            FaithTheme.renderScaledTitle(g, "§6Configuration Panel", f_96543_, 15, COLOR_GOLD, 1.5f);
        }

        // Called last so the widgets added in m_7856_ are drawn over the background and title.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }


    // ===== UTILITY METHODS =====

    private void showMessage(String message) {
        // Sends nothing when there is no f_91074_ player object; otherwise passes the text to its
        // m_5661_ with false.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237113_(message), false
            );
        }
    }

    /**
     * Recomputes the same factor as calculateScaling on every call, so it gives the same result
     * whether or not calculateScaling has run.
     */
    private int scale(int value) {
        Minecraft mc = Minecraft.m_91087_();
        double ww = mc.m_91268_().m_85445_();
        double wh = mc.m_91268_().m_85446_();
        double sf = Math.min(1.0, Math.min((ww - 40) / (double)CONFIG_BASE_WIDTH, (wh - 40) / (double)CONFIG_BASE_HEIGHT));
        sf = Math.max(0.5, sf);
        // The result is at least 1. Example: at factor 0.5, scale(1) gives (int)0.5 = 0, which is
        // raised to 1; scale(30) gives 15.
        return Math.max(1, (int)(value * sf));
    }

    /**
     * The double is truncated to an int before scaling, so scale(10.9) behaves like scale(10).
     */
    private int scale(double value) {
        return scale((int)value);
    }

    /**
     * Draws four one-pixel strips along the top, bottom, left and right edges of the rectangle;
     * the corners are covered twice.
     */
    private void drawScaledBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Draws at the given position with f_91062_ and applies no scale transform of its own; callers
     * pass already scaled coordinates.
     */
    private void drawScaledText(GuiGraphics g, String text, int x, int y, int color, boolean shadow) {
        g.m_280056_(Minecraft.m_91087_().f_91062_, text, x, y, color, shadow);
    }

    /**
     * Centred variant: the text is centred on cx rather than starting at it.
     */
    private void drawScaledCenteredText(GuiGraphics g, String text, int cx, int y, int color) {
        g.m_280137_(Minecraft.m_91087_().f_91062_, text, cx, y, color);
    }

    /**
     * Shortens text so its width, as measured by m_92895_, fits maxWidth. Text that already fits
     * is returned as it is, and longer text is cut and ended with "...".
     */
    private String fitTextToWidth(String text, int maxWidth) {
        if (Minecraft.m_91087_().f_91062_.m_92895_(text) <= maxWidth)
            return text;

        // If the text fits once § codes are removed, the original text with its codes is returned
        // uncut.
        String stripped = text.replaceAll("§.", "");
        if (Minecraft.m_91087_().f_91062_.m_92895_(stripped) <= maxWidth)
            return text;

        StringBuilder result = new StringBuilder();
        int currentWidth = 0;
        // § signs are appended without being measured, and 10 units are reserved for the ellipsis.
        // Example: with every character measuring 6 and maxWidth 40, widths 6 to 30 are accepted.
        // The sixth character would make 30 + 6 + 10 = 46 > 40, so five characters plus "..." are
        // returned.
        for (char c : text.toCharArray()) {
            if (c == '§') {
                result.append(c);
            } else {
                int cw = Minecraft.m_91087_().f_91062_.m_92895_(String.valueOf(c));
                if (currentWidth + cw + 10 > maxWidth) {
                    result.append("...");
                    break;
                }
                result.append(c);
                currentWidth += cw;
            }
        }
        return result.toString();
    }

    /**
     * Blends each RGB channel linearly and forces alpha to 0xFF. Example: 0xFF000000 and
     * 0xFFFFFFFF at ratio 0.5 give each channel (int)(0 + 255 * 0.5) = 127, which is 0xFF7F7F7F.
     */
    private int blendColors(int c1, int c2, float ratio) {
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;
        int r = (int)(r1 + (r2 - r1) * ratio);
        int g = (int)(g1 + (g2 - g1) * ratio);
        int b = (int)(b1 + (b2 - b1) * ratio);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ===== CONFIG MANAGEMENT =====

    private void saveConfig() {
        // Arguments are positional, so their order must match ModConfig.updateConfig's parameters
        // exactly. Swapping two values of the same type would still compile but store each setting
        // under the other's name.
        ModConfig.updateConfig(
                abilityCooldownsEnabled, worldSlashProtection, blackFlashEnabled,
                blackFlashRequired, blackFlashGojoOnly, curseRegenEnabled,
                regenDuration, domainBurnoutEnabled, burnoutDuration,
                domainClashEnabled, clashRadius, domainCleanupEnabled,
                maxBlocksPerDomain, mahitoImmunityEnabled, mahitoLowHPThreshold,
                mahitoDeepConcentrationChance, takakoDomainEnabled, takakoDamageInterval,
                takakoDamageMultiplier, yutaAIEnabled, yutaParryChance,
                yutaSurvivalInstincts, isbdkRequirementEnabled, isbdkRequiredFlashes,
                customSlashRendering, slashScaleMultiplier, worldSlashVisualEnhancement,
                worldSlashScaleBonus, universalDomainBuffsEnabled, techniqueSpecificBuffsEnabled,
                playerDomainTrackingEnabled, domainRadius, naoyaProjectionLogic, naoyaProjectionFrames
        );
    }

    /**
     * Copies each stored value into its field; the fields are only as current as the statics
     * ModConfig.loadConfig fills.
     */
    private void loadConfig() {
        // Must run before the copies below so they read the freshly loaded values rather than
        // older statics.
        ModConfig.loadConfig();
        abilityCooldownsEnabled = ModConfig.ABILITY_COOLDOWNS_ENABLED;
        worldSlashProtection = ModConfig.WORLD_SLASH_PROTECTION;
        blackFlashEnabled = ModConfig.BLACK_FLASH_ENABLED;
        blackFlashRequired = ModConfig.BLACK_FLASH_REQUIRED;
        blackFlashGojoOnly = ModConfig.BLACK_FLASH_GOJO_ONLY;
        curseRegenEnabled = ModConfig.CURSE_REGEN_ENABLED;
        regenDuration = ModConfig.REGEN_DURATION;
        domainBurnoutEnabled = ModConfig.DOMAIN_BURNOUT_ENABLED;
        burnoutDuration = ModConfig.BURNOUT_DURATION;
        domainClashEnabled = ModConfig.DOMAIN_CLASH_ENABLED;
        clashRadius = ModConfig.CLASH_RADIUS;
        domainCleanupEnabled = ModConfig.DOMAIN_CLEANUP_ENABLED;
        maxBlocksPerDomain = ModConfig.MAX_BLOCKS_PER_DOMAIN;
        mahitoImmunityEnabled = ModConfig.MAHITO_IMMUNITY_ENABLED;
        mahitoLowHPThreshold = ModConfig.MAHITO_LOW_HP_THRESHOLD;
        mahitoDeepConcentrationChance = ModConfig.MAHITO_DEEP_CONCENTRATION_CHANCE;
        takakoDomainEnabled = ModConfig.TAKAKO_DOMAIN_ENABLED;
        takakoDamageInterval = ModConfig.TAKAKO_DAMAGE_INTERVAL;
        takakoDamageMultiplier = ModConfig.TAKAKO_DAMAGE_MULTIPLIER;
        yutaAIEnabled = ModConfig.YUTA_AI_ENABLED;
        yutaParryChance = ModConfig.YUTA_PARRY_CHANCE;
        yutaSurvivalInstincts = ModConfig.YUTA_SURVIVAL_INSTINCTS;
        isbdkRequirementEnabled = ModConfig.ISBDK_REQUIREMENT_ENABLED;
        isbdkRequiredFlashes = ModConfig.ISBDK_REQUIRED_FLASHES;
        customSlashRendering = ModConfig.CUSTOM_SLASH_RENDERING;
        slashScaleMultiplier = ModConfig.SLASH_SCALE_MULTIPLIER;
        worldSlashVisualEnhancement = ModConfig.WORLD_SLASH_VISUAL_ENHANCEMENT;
        worldSlashScaleBonus = ModConfig.WORLD_SLASH_SCALE_BONUS;
        universalDomainBuffsEnabled = ModConfig.UNIVERSAL_DOMAIN_BUFFS_ENABLED;
        techniqueSpecificBuffsEnabled = ModConfig.TECHNIQUE_SPECIFIC_BUFFS_ENABLED;
        playerDomainTrackingEnabled = ModConfig.PLAYER_DOMAIN_TRACKING_ENABLED;
        domainRadius = ModConfig.DOMAIN_RADIUS;
        // saveConfig stores these two in the last two settings, so they are read back from there.
        naoyaProjectionLogic = ModConfig.ANGEL_DOMAIN_ENABLED;
        naoyaProjectionFrames = ModConfig.ANGEL_ATTACK_INTERVAL;
    }

    /**
     * Stores the fields through saveConfig and then confirms with a chat message via showMessage.
     */
    private void applyConfig() {
        saveConfig();
        showMessage("§aConfiguration saved successfully!");
    }

    /**
     * Performance preset: turns off both slash effects, Yuta AI and the projection logic, and
     * lowers scales, max blocks and domain radius. Every other field keeps its current value.
     */
    private void setPerformanceMode() {
        customSlashRendering = false;
        worldSlashVisualEnhancement = false;
        slashScaleMultiplier = 1.0f;
        worldSlashScaleBonus = 3.0f;
        maxBlocksPerDomain = 256;
        domainRadius = 10.0f;
        yutaAIEnabled = false;
        naoyaProjectionLogic = false;
    }

    /**
     * Quality preset: raises the same settings and also sets the parry chance to 0.6f, which the
     * performance preset leaves alone.
     */
    private void setQualityMode() {
        customSlashRendering = true;
        worldSlashVisualEnhancement = true;
        slashScaleMultiplier = 2.5f;
        worldSlashScaleBonus = 6.0f;
        maxBlocksPerDomain = 1024;
        domainRadius = 20.0f;
        yutaAIEnabled = true;
        yutaParryChance = 0.6f;
        naoyaProjectionLogic = true;
    }

    /**
     * Restores the same values the fields are declared with, so a reset screen matches a freshly
     * built one that never loaded config.
     */
    private void resetToDefaults() {
        abilityCooldownsEnabled = true;
        worldSlashProtection = true;
        naoyaProjectionLogic = true;
        naoyaProjectionFrames = 24;
        blackFlashEnabled = true;
        blackFlashRequired = 3;
        blackFlashGojoOnly = true;
        isbdkRequirementEnabled = true;
        isbdkRequiredFlashes = 2;
        curseRegenEnabled = true;
        regenDuration = 200;
        mahitoImmunityEnabled = true;
        mahitoLowHPThreshold = 0.1f;
        mahitoDeepConcentrationChance = 0.05f;
        yutaAIEnabled = true;
        yutaParryChance = 0.4f;
        yutaSurvivalInstincts = true;
        domainBurnoutEnabled = true;
        burnoutDuration = 1200;
        domainClashEnabled = true;
        clashRadius = 40.0;
        domainCleanupEnabled = true;
        maxBlocksPerDomain = 512;
        universalDomainBuffsEnabled = true;
        techniqueSpecificBuffsEnabled = true;
        playerDomainTrackingEnabled = true;
        domainRadius = 15.0f;
        customSlashRendering = true;
        slashScaleMultiplier = 2.0f;
        worldSlashVisualEnhancement = true;
        worldSlashScaleBonus = 5.0f;
        takakoDomainEnabled = true;
        takakoDamageInterval = 40;
        takakoDamageMultiplier = 0.2f;
    }

    /**
     * Without access, only Escape is handled; for creative players Escape discards edits, keys 1-5
     * switch pages, F5 reloads, and anything else goes to super.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Returning false for every other key leaves them unhandled on the access-denied screen.
        if (!hasCreativeAccess) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.m_7379_();
                return true;
            }
            return false;
        }

        // Reloads before closing so Escape acts like CANCEL and drops unsaved edits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            loadConfig();
            this.m_7379_();
            return true;
        }

        // Number keys for page navigation
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_5) {
            // GLFW number keys are consecutive codes, so subtracting the code of 1 gives the page
            // index: key 3 gives page 2.
            int page = keyCode - GLFW.GLFW_KEY_1;
            if (page >= 0 && page < TOTAL_PAGES) {
                currentPage = page;
                this.m_7856_();
                return true;
            }
        }

        // F5 to reload
        if (keyCode == GLFW.GLFW_KEY_F5) {
            // Discards unsaved edits, rebuilds the current page and confirms with a message.
            loadConfig();
            this.m_7856_();
            showMessage("§6Configuration reloaded from file");
            return true;
        }

        // Other keys go to the parent handler.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns false unconditionally, whatever the access state.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    // ===== STATIC HELPER =====

    public static boolean canOpen() {
        // Runs the same null and m_7500_ check as checkCreativeAccess but is static, so callers
        // can test access before building the screen.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_7500_();
    }
}
