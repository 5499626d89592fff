/*
 * Drives the integrated client through key presses, widget clicks, ticks and renders, and checks
 * that the mod's screens change server-side capabilities and the config file, that server data and
 * synced packets reach the screens and HUDs, and that client registrations such as entity
 * renderers, particle providers and post shaders exist. The widget and click helpers find a widget
 * on the open screen by its message text and click the middle of it. Tests that change player,
 * capability or config state put it back before their assertions and assert only on values
 * captured earlier, so a failed assertion leaves the restored state in place.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.client.ClientGlowHandler;
import net.mcreator.jujutsufaith.client.gui.CESkillTreeGUI;
import net.mcreator.jujutsufaith.client.gui.ConfigurationGUI;
import net.mcreator.jujutsufaith.client.gui.DomainControlGUI;
import net.mcreator.jujutsufaith.client.gui.PowerSystemGUI;
import net.mcreator.jujutsufaith.client.gui.RCTMasteryGUI;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.RCTMasterySyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

import java.io.FileReader;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Client side: key mappings, the mod's screens and HUDs, and what the client registered, in the integrated game's client. */
class ClientTest {
    /**
     * Game.boot() runs once for each test, because JUnit Jupiter by default builds a new test
     * instance for every test method.
     */
    private final Game game = Game.boot();
    /**
     * The same client object whose f_91080_ field the tests read as the open screen.
     */
    private final Minecraft mc = Minecraft.m_91087_();

    /** The open screen's first widget of the type whose message contains the text (an empty text: whose message is empty). */
    private <T extends AbstractWidget> T widget(Class<T> type, String text) {
        // Widgets are searched in the screen's own list order, filtered by type first. An empty
        // text is handled on its own because every message contains the empty string, so without
        // that branch widget(Button.class, "") would return the first button of any label instead
        // of the first unlabelled one. A miss throws AssertionError so it reports as a test
        // failure.
        return mc.f_91080_.m_6702_().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> text.isEmpty() ? w.m_6035_().getString().isEmpty() : w.m_6035_().getString().contains(text)).findFirst().orElseThrow(() -> new AssertionError("no widget " + text));
    }

    private void click(AbstractWidget w) {
        // Each axis adds half of one extent to an origin, for example origin 10 and extent 20 give
        // 20.0; dividing by 2.0 keeps the half for odd extents.
        mc.standinClick(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
    }

    /**
     * Unlike the G-key test, no tick follows the press, so callers check the screen straight after
     * the key.
     */
    private void openWithKey(int key) {
        mc.m_91152_(null);
        mc.standinPressKey(key);
    }

    @Test
    void job7PressingGOpensDomainControl() {
        mc.m_91152_(null);
        mc.standinPressKey(GLFW.GLFW_KEY_G);
        // This test ticks once between the press and the check.
        mc.standinTick();
        assertInstanceOf(DomainControlGUI.class, mc.f_91080_);
    }

    @Test
    void job5ConfigurationSaveWritesModConfigAndFile() throws Exception {
        // Both settings are read first so they can be written back and saved again once the
        // screen's save is checked.
        boolean before = ModConfig.ABILITY_COOLDOWNS_ENABLED;
        int frames = ModConfig.ANGEL_ATTACK_INTERVAL;
        // Saving here puts 30 in the file before the screen opens; the last assertion checks that
        // the screen's save writes the same 30 back rather than its own value.
        ModConfig.ANGEL_ATTACK_INTERVAL = 30; // where the screen stores its projection frames
        ModConfig.saveConfig();
        // The player is set to CREATIVE only for this test and set to SURVIVAL afterwards, not to
        // a remembered earlier mode.
        game.player.m_143403_(GameType.CREATIVE);
        openWithKey(GLFW.GLFW_KEY_LEFT_ALT);
        assertInstanceOf(ConfigurationGUI.class, mc.f_91080_);
        click(widget(Button.class, "")); // the first toggle of page 0: Ability Cooldowns
        click(widget(Button.class, "SAVE & APPLY"));
        // The file is read from disk right after SAVE & APPLY and before anything is restored, so
        // it shows exactly what the screen wrote.
        Properties file = new Properties();
        try (FileReader in = new FileReader("config/jujutsufaith.properties")) { file.load(in); }
        boolean saved = ModConfig.ABILITY_COOLDOWNS_ENABLED;
        ModConfig.ABILITY_COOLDOWNS_ENABLED = before;
        ModConfig.ANGEL_ATTACK_INTERVAL = frames;
        // A second save makes the file on disk match the restored values again.
        ModConfig.saveConfig();
        game.player.m_143403_(GameType.SURVIVAL);
        // With before = true the toggle must leave false in ModConfig and the string "false" in
        // the file.
        assertEquals(!before, saved);
        assertEquals(String.valueOf(!before), file.getProperty("abilityCooldownsEnabled"));
        assertEquals("30", file.getProperty("angelAttackInterval"), "a save keeps the stored frames");
    }

    @Test
    void job11RctScreenToggleFlipsTheServerFlag() {
        RCTMasteryCapability.IRCTMastery server = game.player.getCapability(RCTMasteryCapability.INSTANCE).orElseThrow();
        // The serialized capability is deserialized back afterwards, undoing the unlock and the
        // toggle together.
        CompoundTag saved = server.serializeNBT();
        server.setRctOutputUnlocked(true);
        // Syncing after the unlock lets the client screen show the Heal Others toggle that the
        // click below depends on.
        server.syncPlayerVariables(game.player);
        boolean before = server.isHealOthersEnabled();
        openWithKey(GLFW.GLFW_KEY_RIGHT_ALT);
        assertInstanceOf(RCTMasteryGUI.class, mc.f_91080_);
        click(widget(Button.class, "")); // the first toggle: Heal Others, shown once unlocked
        // The flag is read on the server capability straight after the click, with no tick in
        // between.
        boolean after = server.isHealOthersEnabled();
        server.deserializeNBT(saved);
        server.syncPlayerVariables(game.player);
        mc.m_91152_(null);
        assertEquals(!before, after);
    }

    @Test
    void job12RctSyncPacketFeedsTheOutputHud() {
        // A separate mastery object supplies the HUD values: level 37 and output a quarter of its
        // own maximum, which the HUD is expected to draw as "25%" and "Lv.37".
        RCTMasteryCapability.RCTMastery sent = new RCTMasteryCapability.RCTMastery();
        sent.setMasteryLevel(37);
        sent.setRctOutput(sent.getMaxRctOutput() / 4);
        RCTMasteryCapability.IRCTMastery server = game.player.getCapability(RCTMasteryCapability.INSTANCE).orElseThrow();
        CompoundTag saved = server.serializeNBT();
        server.deserializeNBT(sent.serializeNBT()); // output enough for the server to keep RCT going
        float health = game.player.m_21223_();
        game.player.m_21153_(health / 2); // and something to heal
        mc.m_91152_(null);
        // The effect lasts 100 ticks, far longer than the single tick used, so it is still active
        // when the frame is rendered.
        game.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 100));
        game.tick(1); // the server's effect reaches the client
        // The sync packet is sent only after the tick, once the client already has the effect, and
        // the frame is rendered immediately after it.
        PacketHandler.sendToPlayer(new RCTMasterySyncPacket(sent.serializeNBT()), game.player);
        List<String> drawn = mc.standinRender().drawnText;
        // Cleanup undoes the effect, health and capability, syncs the restored capability and
        // ticks once so the client receives it too.
        game.player.m_21195_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get());
        game.player.m_21153_(health);
        server.deserializeNBT(saved);
        server.syncPlayerVariables(game.player);
        game.tick(1);
        assertTrue(drawn.contains("25%") && drawn.contains("Lv.37"), drawn.toString());
    }

    @Test
    void job20CeTreeButtonSyncsAndDrawsTheServerLevels() {
        CESkillTreeCapability.ICESkillTree server = game.player.getCapability(CESkillTreeCapability.INSTANCE).orElseThrow();
        int before = server.getCERegenLevel();
        // The level is changed on the server only, with no sync before the screen opens, so the
        // assertion's "4/6" has to reach the client through the path the CE TREE button starts.
        server.setCERegenLevel(4);
        openWithKey(GLFW.GLFW_KEY_RIGHT_ALT);
        click(widget(Button.class, "CE TREE"));
        assertInstanceOf(CESkillTreeGUI.class, mc.f_91080_);
        List<String> drawn = mc.standinRender().drawnText;
        server.setCERegenLevel(before);
        // Syncing after the restore keeps the client from holding the test's level 4.
        server.sync(game.player);
        mc.m_91152_(null);
        assertTrue(drawn.stream().anyMatch(s -> s.contains("Regen: \u00a7f4/6")), drawn.toString());
    }

    @Test
    void job23PowerScreenChoiceReachesTheServer() {
        // Both the server's and the client's copy of the choice are read and later written back,
        // since each side keeps its own persistent data.
        int serverBefore = game.player.getPersistentData().m_128451_("faith_power_choice");
        int clientBefore = mc.f_91074_.getPersistentData().m_128451_("faith_power_choice");
        game.player.getPersistentData().m_128405_("faith_power_choice", 2);
        // Setting 2 on both sides makes the later value 1 come from the click rather than from a
        // leftover.
        mc.f_91074_.getPersistentData().m_128405_("faith_power_choice", 2);
        openWithKey(GLFW.GLFW_KEY_H);
        assertInstanceOf(PowerSystemGUI.class, mc.f_91080_);
        click(widget(Button.class, "Your choice"));
        int after = game.player.getPersistentData().m_128451_("faith_power_choice");
        click(widget(Button.class, "Settings"));
        boolean operatorSettings = mc.f_91080_.m_6702_().stream().anyMatch(w -> w instanceof Button b && b.m_6035_().getString().contains("Apply Global Settings"));
        // The regular expression accepts only the five listed cap values, so a slider that drew an
        // index such as 0 to 4 would fail.
        boolean capShown = mc.f_91080_.m_6702_().stream().anyMatch(w -> w instanceof AbstractWidget a && a.m_6035_().getString().matches("Cap: (1000|5000|10000|30000|100000)"));
        game.player.getPersistentData().m_128405_("faith_power_choice", serverBefore);
        mc.f_91074_.getPersistentData().m_128405_("faith_power_choice", clientBefore);
        mc.m_91152_(null);
        assertEquals(1, after);
        assertTrue(operatorSettings);
        assertTrue(capShown, "the cap slider shows the cap, not its place in the list");
    }

    @Test
    void job25DomainScreenApplySetsServerRadiusAndSyncsBack() {
        DomainControlCapability.IDomainControl server = game.player.getCapability(DomainControlCapability.INSTANCE).orElseThrow();
        DomainControlCapability.IDomainControl client = mc.f_91074_.getCapability(DomainControlCapability.INSTANCE).orElseThrow();
        CompoundTag saved = server.serializeNBT();
        double npcOverride = DomainRadiusOverrideHandler.npcRadiusOverride;
        client.setSelectedSureHitSkill(7); // a client-only value that only the server's sync replaces
        openWithKey(GLFW.GLFW_KEY_G);
        EditBox radius = (EditBox) mc.f_91080_.m_6702_().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow(); // open radius
        click(radius);
        // Four backspaces clear up to four characters of the box's existing text before "180" is
        // typed.
        for (int i = 0; i < 4; i++) mc.standinPressKey(GLFW.GLFW_KEY_BACKSPACE);
        "180".chars().forEach(c -> mc.standinType((char) c));
        // The NPC radius is read from the client before the plus button is pressed, as the base of
        // the expected value.
        double npcBefore = client.getNpcDomainRadius();
        click(widget(Button.class, "\uff0b")); // the NPC radius, shown to operators only
        click(widget(Button.class, "APPLY"));
        double applied = server.getDomainRadius(), npcApplied = server.getNpcDomainRadius();
        // Both capabilities are serialized right after APPLY; their equality shows the server's
        // values synced back to the client, including the selected skill of 7 that only the client
        // had set.
        CompoundTag serverNow = server.serializeNBT(), clientNow = client.serializeNBT();
        server.deserializeNBT(saved);
        // The client is restored from the server's saved state, not from its own.
        client.deserializeNBT(saved);
        // The static NPC override is written back as well, since the plus button can change state
        // outside the capability.
        DomainRadiusOverrideHandler.npcRadiusOverride = npcOverride;
        mc.m_91152_(null);
        assertEquals(180.0, applied);
        // The expected value is capped at 50: a base of 20 expects 21, and a base of 49.5 expects
        // 50.
        assertEquals(Math.min(50, npcBefore + 1), npcApplied);
        assertEquals(serverNow, clientNow);
    }

    @Test
    void job46BlindfoldedSixEyesGetsBlindvisionAndClientGlow() {
        ServerLevel level = game.player.m_284548_();
        game.player.m_20256_(Vec3.f_82478_); // the boot player falls through the empty world; keep it level with the one it sees
        ServerPlayer seen = new ServerPlayer(game.server, level, "Seen");
        // The second player stands five blocks east at the same height, well within sight of the
        // Six Eyes user.
        seen.m_7678_(game.player.m_20185_() + 5, game.player.m_20186_(), game.player.m_20189_(), 0, 0);
        level.m_7967_(seen);
        game.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get())); // tagged forge:blindfold by the stand-ins' data
        game.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.SIX_EYES.get(), 100));
        // Twenty server ticks let the blindfold and Six Eyes be noticed and the glow state reach
        // the client before either is read.
        game.tick(20);
        boolean blindvision = game.player.m_21023_(ModEffects.SIX_EYES_BLINDVISION.get());
        // The glow is checked through the client handler using the server's entity object.
        boolean glowing = ClientGlowHandler.isEntityFakeGlowing(seen);
        mc.standinTick();
        // The post shader's name is read only after a client tick, and a missing shader reads as
        // null rather than throwing.
        String shader = mc.f_91063_.m_109149_() == null ? null : mc.f_91063_.m_109149_().m_110022_();
        game.player.m_21195_(JujutsucraftModMobEffects.SIX_EYES.get());
        game.tick(1); // Six Eyes gone, blindfold still on
        boolean blindvisionWithoutSixEyes = game.player.m_21023_(ModEffects.SIX_EYES_BLINDVISION.get());
        // Cleanup removes the blindfold, the blindvision effect and the second player, then ticks
        // both sides so the shader state can settle.
        game.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        game.player.m_21195_(ModEffects.SIX_EYES_BLINDVISION.get());
        seen.m_146870_();
        game.tick(1);
        mc.standinTick();
        assertTrue(blindvision);
        assertFalse(blindvisionWithoutSixEyes);
        assertTrue(glowing);
        assertEquals("jujutsufaith:shaders/post/whiteblack_exact.json", shader);
    }

    @Test
    void job59SkyWarpLoadsAndDropsItsPostShader() {
        game.player.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), 200));
        game.tick(1); // the server's effect reaches the client
        // Three client ticks follow each server tick, once to load the shader after the effect
        // arrives and once to drop it after removal.
        for (int i = 0; i < 3; i++) mc.standinTick();
        String loaded = mc.f_91063_.m_109149_() == null ? null : mc.f_91063_.m_109149_().m_110022_();
        game.player.m_21195_(ModEffects.SKY_WARP.get());
        game.tick(1);
        for (int i = 0; i < 3; i++) mc.standinTick();
        assertEquals("jujutsufaith:shaders/post/sky_warp.json", loaded);
        assertNull(mc.f_91063_.m_109149_());
    }

    @Test
    void job62MahoragaWheelHudListsTheHelmetsAdaptations() {
        ItemStack helmet = new ItemStack(JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get());
        CompoundTag ledger = new CompoundTag();
        // The stored values 420 and 900 are expected on the HUD as 42% and 90%, a tenth of each
        // value.
        ledger.m_128347_("Adapt_Fire", 420);
        ledger.m_128347_("Adapt_Slash", 900);
        helmet.m_41784_().m_128365_("MahoragaAdaptations", ledger);
        game.player.m_8061_(EquipmentSlot.HEAD, helmet);
        // The render happens right after the tick that moves the worn helmet to the client, and
        // the helmet is removed before any assertion.
        game.tick(1); // the server's worn helmet reaches the client
        List<String> drawn = mc.standinRender().drawnText;
        game.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        game.tick(1);
        int slash = drawn.indexOf("\u00a77Slash: \u00a7f90%"), fire = drawn.indexOf("\u00a77Fire: \u00a7f42%");
        // Slash must be drawn above Fire, which is neither the order the entries were added nor
        // alphabetical order.
        assertTrue(slash >= 0 && fire > slash, drawn.toString());
    }

    @Test
    void job78EveryEntityWithARendererClassGetsItsRenderer() {
        // Only entries with a non-null renderer whose entity type is registered under the
        // jujutsufaith namespace are counted.
        Set<EntityType<?>> rendered = mc.m_91290_().standinRenderers().entrySet().stream()
                .filter(e -> e.getValue() != null && ForgeRegistries.ENTITY_TYPES.getKey(e.getKey()).m_135827_().equals("jujutsufaith"))
                .map(java.util.Map.Entry::getKey).collect(Collectors.toSet());
        // The set must match exactly, so a missing renderer or an extra one both fail.
        assertEquals(Set.of(ModEntities.DISMANTLE_BARRAGE.get(), ModEntities.ENTITY_DISMANTLE.get(), ModEntities.BLOCK_PHYSICS_ENTITY.get(),
                ModEntities.NAOYA_AFTERIMAGE.get(), ModEntities.GRAVITY_WELL_CORE.get(), ModEntities.LIGHT_ORB.get(), ModEntities.PURIFICATION_BEAM.get()), rendered);
    }

    @Test
    void job79ParticleProvidersCreateEachProvidedParticle() {
        ParticleEngine engine = mc.f_91061_;
        // Each type is created at (0, 64, 0) with zero velocity in the client level; a null result
        // means no provider produced the particle, and the failure message names the particle's
        // registry key.
        for (SimpleParticleType type : List.of(ModParticles.LIGHT_ORB.get(), ModParticles.HOLY_LIGHT.get(), ModParticles.RADIANT_SPARK.get(),
                ModParticles.DIVINE_GLOW.get(), ModParticles.LASER_BEAM.get(), ModParticles.BLOOD.get()))
            assertNotNull(engine.m_107370_(type, 0, 64, 0, 0, 0, 0, mc.f_91073_), String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(type)));
    }
}
