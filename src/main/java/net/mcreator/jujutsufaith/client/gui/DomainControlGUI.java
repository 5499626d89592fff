/*
 * Builds a client-only control screen for a player's domain settings. It copies the values from
 * the player's DomainControlCapability into local fields, then lays out text boxes, sliders and
 * toggle buttons sized by one shared scale factor. Each change writes to those fields and calls
 * sendUpdateToServer, which sends a DomainSettingsPacket and writes the same values back into the
 * client capability. Initialisation recomputes the scale, reloads the capability and rebuilds the
 * controls. The NPC radius controls and their background card appear only when player.m_20310_(2)
 * is true.
 */
package net.mcreator.jujutsufaith.client.gui;

import java.util.function.Consumer;

import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.network.DomainSettingsPacket;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Widgets never read the capability themselves; they read and write this screen's fields, and
 * sendUpdateToServer pushes the whole set together, so every control must update its field before
 * calling it.
 */
@OnlyIn(Dist.CLIENT)
public class DomainControlGUI extends Screen {

    /**
     * Used for the capability lookup, for the m_20310_(2) check that gates the NPC section, and
     * for m_5661_ feedback messages after APPLY.
     */
    private final Player player;
    /**
     * Null when the player has no DomainControlCapability; in that case the fields keep their
     * defaults and sendUpdateToServer returns without sending or storing anything.
     */
    private DomainControlCapability.IDomainControl domainControl;

    /**
     * Unscaled layout size; calculateScaling multiplies both by scaleFactor, so at 0.6 the panel
     * is 360 by 300.
     */
    private static final int BASE_GUI_WIDTH = 600;
    private static final int BASE_GUI_HEIGHT = 500;

    private static final int ACCENT = 0xFF9933FF;

    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    /**
     * Always between 0.5 and 1.0 after calculateScaling, so the panel is never enlarged beyond its
     * base size and never shrunk below half.
     */
    private double scaleFactor;

    private static final int PANEL_BORDER = 0xFF2A2F45;
    private static final int ACCENT_MAIN = 0xFF00E5FF;
    private static final int ACCENT_WARNING = 0xFFFFAA00;
    private static final int TEXT_MUTED = 0xFF888899;
    private static final int FIELD_BORDER = 0xFF3A3F55;
    private static final int FIELD_BORDER_FOCUS = 0xFF00E5FF;

    private static final int BUTTON_DEFAULT = 0xFF2E3348;
    private static final int TOGGLE_ON = 0xFF00FF88;
    private static final int TOGGLE_OFF = 0xFF4A4A5A;

    /**
     * These initial values are the same ones RESET restores, and loadFromCapability overwrites
     * them whenever a capability is present.
     */
    private double customRadius = 100.0;
    private double closedRadius = 23.0;
    private boolean sureHitEnabled = true;
    private boolean jogoLava = true;
    private boolean dagonSeaCreatures = true;
    private boolean hanamiFlora = true;
    private double npcRadius = 23.0;

    /**
     * npcRadiusInput stays null unless the NPC section is built, which is why APPLY, RESET and the
     * render pass each check it before use.
     */
    private EditBox radiusInput;
    private EditBox closedRadiusInput;
    private EditBox npcRadiusInput;
    private Button sureHitToggle;
    private Button settingsDisplay;

    /**
     * Loads the capability here as well as in m_7856_, so the fields already hold stored values
     * before any layout runs.
     */
    public DomainControlGUI(Player player) {
        super(Component.m_237113_("Domain Expansion Control Panel"));
        this.player = player;
        loadFromCapability();
    }

    private void loadFromCapability() {
        // orElse(null) turns a missing capability into a null field instead of an exception; the
        // if below then leaves every default in place.
        domainControl = player.getCapability(DomainControlCapability.INSTANCE).orElse(null);
        if (domainControl != null) {
            customRadius        = domainControl.getDomainRadius();
            sureHitEnabled      = domainControl.isSureHitEnabled();
            closedRadius        = domainControl.getClosedDomainRadius();
            npcRadius           = domainControl.getNpcDomainRadius();
            jogoLava            = domainControl.isJogoLavaEnabled();
            dagonSeaCreatures   = domainControl.isDagonSeaCreaturesEnabled();
            hanamiFlora         = domainControl.isHanamiFloraEnabled();
        }
    }

    @Override
    protected void m_7856_() {
        // Must run before buildMainControls, because every widget position is computed from
        // guiLeft, guiTop, guiWidth and scaleFactor.
        calculateScaling();
        super.m_7856_();
        m_169413_();
        // Reloading on each initialisation means the controls are rebuilt from the stored
        // capability values, not from whatever the fields held before.
        loadFromCapability();
        buildMainControls();
    }

    protected void calculateScaling() {
        Minecraft mc = Minecraft.m_91087_();
        int windowWidth  = mc.m_91268_().m_85445_();
        int windowHeight = mc.m_91268_().m_85446_();
        // Each axis leaves a 40-unit margin and caps at 1.0; for example, if the two window values
        // are 440 and 340, widthScale is 400/600 ≈ 0.667 and heightScale is 300/500 = 0.6, so the
        // smaller, 0.6, is used.
        double widthScale  = Math.min(1.0, (windowWidth - 40.0) / BASE_GUI_WIDTH);
        double heightScale = Math.min(1.0, (windowHeight - 40.0) / BASE_GUI_HEIGHT);
        scaleFactor = Math.max(0.5, Math.min(widthScale, heightScale));
        guiWidth  = (int) (BASE_GUI_WIDTH  * scaleFactor);
        guiHeight = (int) (BASE_GUI_HEIGHT * scaleFactor);
        // Centres the panel in this.f_96543_ by this.f_96544_, then the clamps below keep at least
        // 5 units from the top-left edge even when the panel is wider than that area.
        guiLeft = (this.f_96543_  - guiWidth)  / 2;
        guiTop  = (this.f_96544_ - guiHeight) / 2;
        guiLeft = Math.max(5, guiLeft);
        guiTop  = Math.max(5, guiTop);
    }

    /**
     * Truncates toward zero and never returns less than 1; at scaleFactor 0.6, scale(55) is 33 and
     * scale(1) is still 1.
     */
    protected int scale(int value) { return Math.max(1, (int)(value * scaleFactor)); }
    protected int scale(double value) { return Math.max(1, (int)(value * scaleFactor)); }

    // ─── Layout ──────────────────────────────────────────────────────────────

    private void buildMainControls() {
        // Each section's y is the previous one plus a scaled gap (55, 34, 56, 52, 48, 38);
        // m_88315_ draws its background cards using sums of the same gaps, so changing one here
        // means changing it there.
        int centerX = guiLeft + guiWidth / 2;
        int startY  = guiTop + scale(55);   // content starts just below header separator

        // ── Settings summary (updated live by refreshSettingsDisplay) ────────
        settingsDisplay = new FaithTheme.ThemedButton(
                centerX - scale(165), startY, scale(330), scale(22),
                Component.m_237113_(""),
                button -> {},
                FaithTheme.ButtonStyle.LABEL, false, 0xFF888888
        );
        // Set the same way createLabel sets its labels, so the summary behaves like the other
        // label buttons.
        settingsDisplay.f_93623_ = false;
        m_142416_(settingsDisplay);
        // Called after settingsDisplay is assigned, since refreshSettingsDisplay does nothing
        // while the field is null.
        refreshSettingsDisplay();

        int controlsY = startY + scale(34);
        createRadiusControls(centerX, controlsY);

        int sliderY = controlsY + scale(56);
        createRadiusSlider(centerX, sliderY, scale(280));

        int actionY = sliderY + scale(52);
        createMainActionButtons(centerX, actionY);

        int envY = actionY + scale(48);
        createEnvironmentToggles(centerX, envY);

        // NPC section starts 38px after environment toggle
        int npcSectionY = envY + scale(38);
        if (player.m_20310_(2)) {
            createNpcSection(centerX, npcSectionY);
        }
    }

    // ── Live settings string ─────────────────────────────────────────────────

    private String buildSettingsString() {
        // Radii are shown with one decimal, so 100 becomes "100.0"; the three environment markers
        // are concatenated with no separator in the order lava, sea, flora.
        return String.format(
                "§8● §7Open: §f%.1f  §8● §7Closed: §f%.1f  §8● §7Sure-Hit: %s  §8● §7NPC: §f%.1f  §8● §7Env: %s%s%s",
                customRadius,
                closedRadius,
                sureHitEnabled ? "§a▣ ON" : "§c□ OFF",
                npcRadius,
                jogoLava          ? "§c▣" : "§8□",
                dagonSeaCreatures ? "§3▣" : "§8□",
                hanamiFlora       ? "§a▣" : "§8□"
        );
    }

    /**
     * Called after every setting change so the summary line always matches the fields.
     */
    private void refreshSettingsDisplay() {
        if (settingsDisplay != null) {
            settingsDisplay.m_93666_(Component.m_237113_(buildSettingsString()));
        }
    }

    // ── Radius inputs ────────────────────────────────────────────────────────

    private void createRadiusControls(int centerX, int startY) {
        // Two equal columns: the left starts 165 scaled units left of centre and the right 35
        // scaled units right of it, both 130 wide.
        int inputWidth  = scale(130);
        int inputHeight = scale(22);
        int labelHeight = scale(16);
        int leftX  = centerX - scale(165);
        int rightX = centerX + scale(35);

        Button openLabel = createLabel(leftX, startY, inputWidth, labelHeight, "§bOpen Domain Radius");
        m_142416_(openLabel);

        radiusInput = new EditBox(this.f_96547_,
                leftX, startY + scale(18), inputWidth, inputHeight,
                Component.m_237113_(String.valueOf(customRadius)));
        // The box shows the radius cast to int, so a stored 100.7 appears as "100"; pressing APPLY
        // without editing then stores 100.
        radiusInput.m_94144_(String.valueOf((int) customRadius));
        radiusInput.m_94199_(4);
        // The 1–250 range in this tooltip matches the bounds APPLY enforces for the open radius.
        radiusInput.m_257544_(Tooltip.m_257550_(Component.m_237113_("Range for Open Domains (1-250)")));
        // No Enter-to-apply on inputs; use the APPLY button
        m_142416_(radiusInput);

        Button closedLabel = createLabel(rightX, startY, inputWidth, labelHeight, "§dClosed Domain Radius");
        m_142416_(closedLabel);

        closedRadiusInput = new EditBox(this.f_96547_,
                rightX, startY + scale(18), inputWidth, inputHeight,
                Component.m_237113_(String.valueOf(closedRadius)));
        closedRadiusInput.m_94144_(String.valueOf((int) closedRadius));
        closedRadiusInput.m_94199_(4);
        // The 1–35 range here matches the closed-radius bounds checked in APPLY.
        closedRadiusInput.m_257544_(Tooltip.m_257550_(Component.m_237113_("Internal barrier size (1-35)")));
        // No Enter-to-apply on inputs; use the APPLY button
        m_142416_(closedRadiusInput);
    }

    private void createRadiusSlider(int centerX, int startY, int width) {
        Button label = createLabel(centerX - width / 2, startY, width, scale(14), "§7Drag to set Open Radius:");
        m_142416_(label);

        int sliderY = startY + scale(16);
        // The slider starts at the current open radius and shares the 1–250 range; each value it
        // reports is a whole number, so dragging sends a packet and overwrites both the field and
        // the text box.
        m_142416_(new DomainSlider(
                centerX - width / 2, sliderY, width, scale(20),
                1, 250, customRadius,
                val -> {
                    customRadius = val;
                    // Guarded against null, although createRadiusControls runs before this method
                    // and has already assigned it.
                    if (radiusInput != null) radiusInput.m_94144_(String.valueOf(val.intValue()));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                }
        ));
    }

    // ── Main action row: ON/OFF | APPLY | RESET ──────────────────────────────

    private void createMainActionButtons(int centerX, int startY) {
        int bw = scale(90);
        int bh = scale(26);
        // Buttons sit at centre minus sp, centre minus 5 and centre plus sp minus 5, each 90 wide,
        // which keeps 10 scaled units between neighbours.
        int sp = scale(100);  // center distance from centerX

        // SURE-HIT toggle
        sureHitToggle = new FaithTheme.ThemedButton(
                centerX - sp, startY, bw, bh,
                Component.m_237113_(sureHitEnabled ? "§a✔ SURE-HIT" : "§7SURE-HIT"),
                button -> {
                    // Flips the field first so the new label, the packet and the summary all see
                    // the same value.
                    sureHitEnabled = !sureHitEnabled;
                    sureHitToggle.m_93666_(Component.m_237113_(sureHitEnabled ? "§a✔ SURE-HIT" : "§7SURE-HIT"));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, sureHitEnabled, TOGGLE_ON
        );
        sureHitToggle.m_257544_(Tooltip.m_257550_(Component.m_237113_("Toggle sure-hit effect")));
        m_142416_(sureHitToggle);

        // APPLY — sends all current input values to server at once
        Button applyButton = new FaithTheme.ThemedButton(
                centerX - scale(5), startY, bw, bh,
                Component.m_237113_("§a§lAPPLY"),
                button -> {
                    try {
                        // Both boxes must parse; text such as "abc" in either one jumps to the
                        // catch, so nothing is assigned or sent and only the error message
                        // appears.
                        double newOpen   = Double.parseDouble(radiusInput.m_94155_());
                        double newClosed = Double.parseDouble(closedRadiusInput.m_94155_());
                        // A parsed value outside its range is ignored without a message; for
                        // example, 300 leaves customRadius unchanged while the box still shows
                        // 300.
                        if (newOpen   >= 1 && newOpen   <= 250) customRadius  = newOpen;
                        if (newClosed >= 1 && newClosed <= 35)  closedRadius  = newClosed;
                        // The NPC box is read only when the NPC section was built; its value must
                        // be within 1–50.
                        if (npcRadiusInput != null) {
                            double newNpc = Double.parseDouble(npcRadiusInput.m_94155_());
                            if (newNpc >= 1 && newNpc <= 50) npcRadius = newNpc;
                        }
                        sendUpdateToServer();
                        refreshSettingsDisplay();
                        // Shown after any successful parse, including when some values were
                        // rejected as out of range.
                        player.m_5661_(Component.m_237113_("§a✔ Settings applied!"), true);
                    } catch (NumberFormatException e) {
                        player.m_5661_(Component.m_237113_("§cInvalid number!"), true);
                    }
                },
                FaithTheme.ButtonStyle.ACTION, false, TOGGLE_ON
        );
        applyButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Apply current settings")));
        m_142416_(applyButton);

        // RESET — restores defaults, syncs them and closes the screen
        Button resetButton = new FaithTheme.ThemedButton(
                centerX + sp - scale(5), startY, bw, bh,
                Component.m_237113_("§c§lRESET"),
                button -> {
                    // Every field returns to its initial value; the boxes are rewritten to match,
                    // then the state is sent before m_232761_ is called.
                    customRadius = 100.0; closedRadius = 23.0; sureHitEnabled = true;
                    npcRadius = 23.0; jogoLava = true; dagonSeaCreatures = true; hanamiFlora = true;
                    radiusInput.m_94144_("100");
                    closedRadiusInput.m_94144_("23");
                    if (npcRadiusInput != null) npcRadiusInput.m_94144_("23");
                    sureHitToggle.m_93666_(Component.m_237113_("§a✔ SURE-HIT"));
                    refreshSettingsDisplay();
                    sendUpdateToServer();
                    m_232761_();
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFFFF4444
        );
        resetButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Reset to default values")));
        m_142416_(resetButton);
    }

    // ── Environment toggles: Jogo's Lava | Dagon's Sea | Hanami's Flora ──────

    private void createEnvironmentToggles(int centerX, int startY) {
        // CARD-label section header
        m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(80), startY, scale(160), 14,
                Component.m_237113_("§6Domain Environment"),
                btn -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFFFAA00
        ));

        // The header above has a fixed height of 14 instead of a scaled one; the three toggle
        // buttons begin 18 scaled units below its top.
        int btnY = startY + scale(18);
        int bw   = scale(90);
        int bh   = scale(22);
        int sp   = scale(100);

        // Jogo's Lava (red)
        Button jogoBtn = new FaithTheme.ThemedButton(
                centerX - sp - scale(5), btnY, bw, bh,
                Component.m_237113_(jogoLava ? "§c§lLAVA" : "§8LAVA"),
                button -> {
                    // The lambda's button parameter is the clicked button itself, so these toggles
                    // need no field of their own, unlike sureHitToggle.
                    jogoLava = !jogoLava;
                    button.m_93666_(Component.m_237113_(jogoLava ? "§c§lLAVA" : "§8LAVA"));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, jogoLava, 0xFFFF4444
        );
        jogoBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Jogo's domain lava effect")));
        m_142416_(jogoBtn);

        // Dagon's Sea Creatures (blue)
        Button dagonBtn = new FaithTheme.ThemedButton(
                centerX - scale(5), btnY, bw, bh,
                Component.m_237113_(dagonSeaCreatures ? "§3§lSEA" : "§8SEA"),
                button -> {
                    // Same pattern as the lava toggle: flip, relabel, send, refresh.
                    dagonSeaCreatures = !dagonSeaCreatures;
                    button.m_93666_(Component.m_237113_(dagonSeaCreatures ? "§3§lSEA" : "§8SEA"));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, dagonSeaCreatures, 0xFF44AAFF
        );
        dagonBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Dagon's sea creatures effect")));
        m_142416_(dagonBtn);

        // Hanami's Flora (green)
        Button hanamiBtn = new FaithTheme.ThemedButton(
                centerX + sp - scale(5), btnY, bw, bh,
                Component.m_237113_(hanamiFlora ? "§a§lFLORA" : "§8FLORA"),
                button -> {
                    // Same pattern as the other two environment toggles.
                    hanamiFlora = !hanamiFlora;
                    button.m_93666_(Component.m_237113_(hanamiFlora ? "§a§lFLORA" : "§8FLORA"));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, hanamiFlora, 0xFF00FF88
        );
        hanamiBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Hanami's flora effect")));
        m_142416_(hanamiBtn);
    }

    // ── NPC radius: − [npcRadiusInput] + | slider  (level 2+ only) ──────────

    private void createNpcSection(int centerX, int startY) {
        // All positions in this section derive from startY, so it moves together with the sections
        // above it.
        int labelY = startY + scale(10);  // extra gap below env section
        m_142416_(new FaithTheme.ThemedButton(
                centerX - scale(80), labelY, scale(160), 14,
                Component.m_237113_("§eNPC Domain Radius"),
                btn -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFFFFD700
        ));

        int inputRowY = labelY + scale(20);  // 20px after NPC label
        int ih = scale(24);

        // − button
        Button npcMinus = new FaithTheme.ThemedButton(
                centerX - scale(108), inputRowY, scale(26), ih,
                Component.m_237113_("§c－"),
                b -> {
                    // Clamps at 1, so a radius of 1.5 steps to 1 instead of 0.5; the box shows the
                    // truncated int.
                    npcRadius = Math.max(1, npcRadius - 1);
                    npcRadiusInput.m_94144_(String.valueOf((int) npcRadius));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFFFF4444
        );
        npcMinus.m_257544_(Tooltip.m_257550_(Component.m_237113_("Decrease by 1")));
        m_142416_(npcMinus);

        // radius input
        npcRadiusInput = new EditBox(this.f_96547_,
                centerX - scale(80), inputRowY, scale(160), ih,
                Component.m_237113_(String.valueOf(npcRadius)));
        npcRadiusInput.m_94144_(String.valueOf((int) npcRadius));
        // Set to 3 here, while the two radius boxes use 4.
        npcRadiusInput.m_94199_(3);
        // No Enter-to-apply on inputs; use the APPLY button
        m_142416_(npcRadiusInput);

        // + button
        Button npcPlus = new FaithTheme.ThemedButton(
                centerX + scale(82), inputRowY, scale(26), ih,
                Component.m_237113_("§a＋"),
                b -> {
                    // Clamps at 50; a value such as 23.7 from APPLY steps to 24.7 and the box
                    // shows "24".
                    npcRadius = Math.min(50, npcRadius + 1);
                    npcRadiusInput.m_94144_(String.valueOf((int) npcRadius));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                },
                FaithTheme.ButtonStyle.ACTION, false, 0xFF00FF88
        );
        npcPlus.m_257544_(Tooltip.m_257550_(Component.m_237113_("Increase by 1")));
        m_142416_(npcPlus);

        // thin slider below
        int sliderY  = inputRowY + scale(30);
        int sliderWidth = scale(280);
        Button sliderLabel = createLabel(centerX - sliderWidth / 2, sliderY, sliderWidth, scale(12), "§7Drag to set NPC Radius:");
        m_142416_(sliderLabel);
        // Uses the same 1–50 bounds as the plus button and the APPLY check, so the slider and the
        // buttons agree on the limits.
        m_142416_(new DomainSlider(
                centerX - sliderWidth / 2, sliderY + scale(14), sliderWidth, scale(20),
                1, 50, npcRadius,
                val -> {
                    npcRadius = val;
                    // No null check is needed here because npcRadiusInput is assigned earlier in
                    // this method, before the slider exists.
                    npcRadiusInput.m_94144_(String.valueOf(val.intValue()));
                    sendUpdateToServer();
                    refreshSettingsDisplay();
                }
        ));
    }

    // ── Helper ───────────────────────────────────────────────────────────────

    private Button createLabel(int x, int y, int w, int h, String text) {
        // Every label is a LABEL-style ThemedButton with a no-op action and f_93623_ set to false;
        // the two section headers that build ThemedButtons directly do not set that flag.
        Button b = new FaithTheme.ThemedButton(x, y, w, h, Component.m_237113_(text),
                btn -> {}, FaithTheme.ButtonStyle.LABEL, false, 0xFF888888);
        b.f_93623_ = false;
        return b;
    }

    // ── Render ───────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Background + outer border
        FaithTheme.renderDarkBackground(g, this.f_96543_, this.f_96544_, ACCENT);

        // Header title
        FaithTheme.renderScaledTitle(g, "DOMAIN EXPANSION CONTROL", this.f_96543_, guiTop + scale(22), 0xFFFFD700, (float) scaleFactor);

        // Scaled offset of the separator line below the title; the status card starts 8 scaled
        // units below it.
        int titleHeight = scale(36);

        // CARD: Header / status separator
        g.m_280509_(guiLeft + 10, guiTop + titleHeight, guiLeft + guiWidth - 10, guiTop + titleHeight + 1, ACCENT);

        // CARD: Active domain status card (24px tall)
        int statusY = guiTop + titleHeight + scale(8);
        // The alpha byte 0xCC makes this fill partly transparent, while the 0x44 cards below are
        // fainter.
        g.m_280509_(guiLeft + 10, statusY, guiLeft + guiWidth - 10, statusY + scale(24), 0xCC0D101A);

        // CARD: Environment Toggles card (46px tall)
        int envCardY = statusY + scale(28) + scale(56) + scale(52) + scale(48) + scale(8);
        // The sum of gaps mirrors buildMainControls; at scale 1.0 it gives guiTop plus 236, nine
        // units above the environment header at plus 245, so the card frames the header and its
        // buttons.
        g.m_280509_(guiLeft + 10, envCardY, guiLeft + guiWidth - 10, envCardY + scale(46), 0x44000000);

        // CARD: NPC Radius section (82px tall)
        if (player.m_20310_(2)) {
            // Placed 6 scaled units below the 46-tall environment card and drawn only under the
            // same permission check that builds the NPC controls.
            int npcCardY = envCardY + scale(46) + scale(6);
            g.m_280509_(guiLeft + 10, npcCardY, guiLeft + guiWidth - 10, npcCardY + scale(82), 0x44000000);
        }

        // INPUT: Bottom-border accents — drawn after fills so they sit on top
        if (radiusInput != null) {
            // Draws a one-unit line on the bottom row of each box using FIELD_BORDER_FOCUS,
            // whether or not the box has focus.
            int lineY = radiusInput.m_252907_() + radiusInput.m_93694_();
            g.m_280509_(radiusInput.m_252754_(), lineY - 1, radiusInput.m_252754_() + radiusInput.m_5711_(), lineY, FIELD_BORDER_FOCUS);
        }
        if (closedRadiusInput != null) {
            int lineY = closedRadiusInput.m_252907_() + closedRadiusInput.m_93694_();
            g.m_280509_(closedRadiusInput.m_252754_(), lineY - 1, closedRadiusInput.m_252754_() + closedRadiusInput.m_5711_(), lineY, FIELD_BORDER_FOCUS);
        }
        if (npcRadiusInput != null) {
            int lineY = npcRadiusInput.m_252907_() + npcRadiusInput.m_93694_();
            g.m_280509_(npcRadiusInput.m_252754_(), lineY - 1, npcRadiusInput.m_252754_() + npcRadiusInput.m_5711_(), lineY, FIELD_BORDER_FOCUS);
        }

        // Called last so the widgets render over the background, the cards and the underlines.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private void drawRectBorder(GuiGraphics g, int x, int y, int width, int height, int color, int thickness) {
        // Four strips of the given thickness, all inside the rectangle: top, bottom, left and
        // right, with the corners overlapping.
        g.m_280509_(x,         y,           x + width,     y + thickness,  color);
        g.m_280509_(x,         y + height - thickness, x + width, y + height, color);
        g.m_280509_(x,         y,           x + thickness, y + height,      color);
        g.m_280509_(x + width - thickness, y, x + width,    y + height,     color);
    }

    private void drawGlowingBorder(GuiGraphics g, int x, int y, int width, int height, int baseColor) {
        // Because scaleFactor is at most 1.0, this yields between 1 and 3 layers, so alpha never
        // drops below 70 (150, 110, 70).
        int glowLayers = Math.max(1, scale(3));
        for (int i = 0; i < glowLayers; ++i) {
            int offset   = i;
            int alpha    = 150 - (i * 40);
            // Keeps the base color's RGB and replaces its top byte with the layer's alpha; each
            // layer is offset one more unit outward, forming a fading halo.
            int color    = (baseColor & 0x00FFFFFF) | (alpha << 24);
            int t        = Math.max(1, scale(1));
            g.m_280509_(x - offset,           y - offset, x - offset + t,      y + height + offset, color);
            g.m_280509_(x + width + offset - t, y - offset, x + width + offset, y + height + offset, color);
            g.m_280509_(x - offset,           y - offset, x + width + offset,  y - offset + t,     color);
            g.m_280509_(x - offset,           y + height + offset - t, x + width + offset, y + height + offset, color);
        }
    }

    /**
     * Linear per-channel mix truncated to int, with ratio 0 giving color1 and ratio 1 giving
     * color2; for example, 0xFF0000 and 0x0000FF at 0.5 give red 127 and blue 127, always fully
     * opaque.
     */
    private int blendColors(int color1, int color2, float ratio) {
        int r1 = (color1 >> 16) & 0xFF, g1 = (color1 >> 8) & 0xFF, b1 = color1 & 0xFF;
        int r2 = (color2 >> 16) & 0xFF, g2 = (color2 >> 8) & 0xFF, b2 = color2 & 0xFF;
        int r  = (int)(r1 + (r2 - r1) * ratio);
        int g  = (int)(g1 + (g2 - g1) * ratio);
        int b  = (int)(b1 + (b2 - b1) * ratio);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ── Server sync ──────────────────────────────────────────────────────────

    private void sendUpdateToServer() {
        // Returns before the packet when the capability is absent, so the server and the local
        // store stay in step.
        if (domainControl == null) return;
        // Sends every setting at once, not just the one that changed; the fixed 1.0 and -1 are
        // passed in their positions on each call.
        PacketHandler.sendToServer(new DomainSettingsPacket(
                customRadius, sureHitEnabled, 1.0,
                closedRadius, -1, npcRadius, jogoLava, dagonSeaCreatures, hanamiFlora
        ));
        // Mirrors the sent values into the client capability, so a later loadFromCapability
        // rebuilds the screen with them.
        domainControl.setDomainRadius(customRadius);
        domainControl.setSureHitEnabled(sureHitEnabled);
        domainControl.setClosedDomainRadius(closedRadius);
        domainControl.setNpcDomainRadius(npcRadius);
        domainControl.setJogoLavaEnabled(jogoLava);
        domainControl.setDagonSeaCreaturesEnabled(dagonSeaCreatures);
        domainControl.setHanamiFloraEnabled(hanamiFlora);
    }

    /**
     * Overrides the Screen method to return false in every case.
     */
    @Override
    public boolean m_7043_() { return false; }

    /**
     * Maps the slider's normalised position onto the min to max range and reports only rounded
     * whole values to its callback.
     */
    private static class DomainSlider extends AbstractSliderButton {
        private final double min, max;
        private final Consumer<Double> onChanged;

        DomainSlider(int x, int y, int w, int h, double min, double max, double current, Consumer<Double> onChanged) {
            // The starting position is the normalised fraction; for min 1, max 250 and current 100
            // it is 99/249 ≈ 0.398.
            super(x, y, w, h, Component.m_237119_(), (current - min) / (max - min));
            this.min = min; this.max = max; this.onChanged = onChanged;
            m_5695_();
        }

        @Override protected void m_5695_() {
            // Rounds to the nearest whole number, so 0.398 maps back to 1 + 249 × 0.398 ≈ 100.1,
            // shown as 100.
            int val = (int) Math.round(min + (max - min) * this.f_93577_);
            this.m_93666_(Component.m_237113_("§f" + val));
        }

        @Override protected void m_5697_() {
            // Uses the same rounding as the label, so the callback always receives the number the
            // player sees.
            int val = (int) Math.round(min + (max - min) * this.f_93577_);
            onChanged.accept((double) val);
        }
    }
}
