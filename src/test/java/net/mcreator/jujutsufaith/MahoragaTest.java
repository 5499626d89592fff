/*
 * Checks Mahoraga adaptation and the Ten Shadows features. Players and host entities are spawned
 * near z 3000, each at its own x, and then hit through the hit helper, ticked or called directly.
 * Assertions read the helmet's tag, effects, health, advancements or game mode. Game rules a test
 * lowers are set back before its assertions run, so a failing assertion cannot leave them changed
 * for the other tests.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIFushiguroMegumiProcedure;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.util.MahoragaCore;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Mahoraga and Ten Shadows (jobs 60-66): adaptation, helmet flags, Megumi's emergency domain, shadow travel. */
class MahoragaTest {
    private final Game game = Game.boot();

    /**
     * Spawns a player at (x, 64, 3000) and sets its host technique number, 16 for the wheel wearer
     * and 1 for the striker in the first test.
     */
    private ServerPlayer newPlayer(String name, double x, double technique) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, 3000, 0, 0);
        level.m_7967_(p);
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = technique;
        return p;
    }

    /** Hits the target with a fresh invulnerability window at full health and returns the damage it took. */
    private static float hit(LivingEntity target, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Resetting health and the invulnerability counter lets every call land as a full,
        // separate hit. Without this, back-to-back hits would fall inside one invulnerability
        // window and their damage could not be compared.
        target.m_21153_(target.m_21233_());
        target.f_19802_ = 0;
        float before = target.m_21223_();
        target.m_6469_(source, amount);
        return before - target.m_21223_();
    }

    @Test
    void job60PlayerMahoragaAdaptsToRepeatedHits() {
        // A low interval of 25 lets the wheel turn during the thirteen 10-damage hits below.
        game.server.m_129900_().setByName("jjfMahoragaWheelTurnInterval", "25");
        ServerPlayer wearer = newPlayer("Wheel", 3000, 16);
        ItemStack helmet = new ItemStack(JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get());
        wearer.m_8061_(EquipmentSlot.HEAD, helmet);
        ServerPlayer sukuna = newPlayer("Striker", 3002, 1);
        float first = hit(wearer, wearer.m_269291_().m_269075_(sukuna), 10);
        float last = first;
        for (int i = 0; i < 12; i++) last = hit(wearer, wearer.m_269291_().m_269075_(sukuna), 10);
        game.server.m_129900_().setByName("jjfMahoragaWheelTurnInterval", "100");
        // The first hit is taken in full, 10 of 10, since nothing has been adapted yet.
        assertEquals(10, first, 1e-4);
        assertTrue(helmet.m_41784_().m_128459_("skill205") >= 25, "wheel turned");
        double adapt = helmet.m_41784_().m_128469_("MahoragaAdaptations").m_128459_("Adapt_SUKUNA");
        assertTrue(adapt > 20, "Adapt_SUKUNA " + adapt);
        // The last hit is cut at least by the technique adaptation it found (Adapt_SUKUNA before its own gain of 2x).
        assertTrue(last / first <= 1 - (adapt - 2 * last) / 1000, first + " -> " + last);
        // With Infinity fully adapted, the hit that turns the wheel a fourth time unlocks World Slash.
        MahoragaCore.set(helmet, "Adapt_Infinity", 1000);
        // With the interval back at 100, 399.9 puts the wheel just short of 400, four intervals,
        // so the next 10-damage hit completes the fourth turn.
        helmet.m_41784_().m_128347_("skill205", 399.9);
        hit(wearer, wearer.m_269291_().m_269075_(sukuna), 10);
        Advancement worldSlash = game.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:skill_dismantle_cut_the_world"));
        assertTrue(wearer.m_8960_().m_135996_(worldSlash).m_8193_());
    }

    @Test
    void job61MahoragaNpcTakesLessAfterTheWheelTurns() {
        game.server.m_129900_().setByName("jjfMahoragaWheelTurnInterval", "25");
        ServerLevel level = game.server.m_129783_();
        LivingEntity mahoraga = JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get().m_20615_(level);
        mahoraga.m_7678_(3100, 64, 3000, 0, 0);
        level.m_7967_(mahoraga);
        ItemStack helmet = new ItemStack(JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get());
        // The helmet is worn by the NPC itself, because the wheel counter is read from this
        // helmet's tag.
        mahoraga.m_8061_(EquipmentSlot.HEAD, helmet);
        ServerPlayer sorcerer = newPlayer("Brawler", 3102, 0);
        float first = hit(mahoraga, mahoraga.m_269291_().m_269075_(sorcerer), 10);
        float last = first;
        for (int i = 0; i < 10; i++) last = hit(mahoraga, mahoraga.m_269291_().m_269075_(sorcerer), 10);
        game.server.m_129900_().setByName("jjfMahoragaWheelTurnInterval", "100");
        assertEquals(9, first, 1e-4); // a new fight starts at 10% physical resistance
        assertTrue(helmet.m_41784_().m_128459_("skill205") >= 25, "wheel turned");
        assertTrue(mahoraga.m_21023_(MobEffects.f_19606_)); // the turn grants Resistance
        // 8.5 = 10 × (1 - 0.10 - 0.05): the starting resistance plus the 5% gained.
        assertEquals(8.5, last, 1e-4); // 100 damage taken since: +5% physical resistance
    }

    @Test
    void job63WorldSlashKeepsInvulnerabilityTicks() {
        ServerPlayer wearer = newPlayer("Slasher", 3200, 0);
        wearer.m_8061_(EquipmentSlot.HEAD, new ItemStack(JujutsucraftModItems.MAHORAGA_BODY_HELMET.get()));
        // A cnt6 above 0 keeps World Slash active. While it is active the invulnerability ticks
        // hold at 4, and clearing cnt6 lets them run down to 0 within five ticks.
        wearer.getPersistentData().m_128347_("cnt6", 5);
        game.tick(30);
        // Raised to 5 at the start of each tick, then counted down once by the tick itself.
        assertEquals(4, wearer.f_19802_);
        assertTrue(wearer.getPersistentData().m_128471_("WorldSlashActive"));
        wearer.getPersistentData().m_128347_("cnt6", 0);
        game.tick(5);
        assertEquals(0, wearer.f_19802_);
    }

    @Test
    void job65MegumiAtCriticalHpForcesHerDomainOnce() {
        ServerLevel level = game.server.m_129783_();
        LivingEntity megumi = JujutsucraftModEntities.FUSHIGURO_MEGUMI.get().m_20615_(level);
        megumi.m_7678_(3300, 64, 3000, 0, 0);
        level.m_7967_(megumi);
        // At 3 of 20 health Megumi is critical, so this call forces her domain, skill 620, and
        // heals her by 0.2 × 20 = 4 to 7.
        megumi.m_21153_(3);
        AIFushiguroMegumiProcedure.execute(level, 3300, 64, 3000, megumi);
        assertEquals(620, megumi.getPersistentData().m_128459_("skill"));
        assertTrue(megumi.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
        assertEquals(7, megumi.m_21223_(), 1e-4); // healed by 20% of 20
        // Health goes back to 3 without ever rising above half, 10 of 20, in between, so the
        // second call must leave skill at 0.
        megumi.getPersistentData().m_128347_("skill", 0);
        megumi.m_21153_(3);
        AIFushiguroMegumiProcedure.execute(level, 3300, 64, 3000, megumi);
        assertEquals(0, megumi.getPersistentData().m_128459_("skill")); // not again until above 50% HP
    }

    @Test
    void job66SneakingTenSecondsEntersShadowTravelAndRightClickLeaves() {
        // Technique 6 and the Megumi hair helmet are both needed. Sneaking switches the player to
        // spectator on the 200th tick (ten seconds) and not on the 199th.
        ServerPlayer megumi = newPlayer("Shadow", 3400, 6);
        megumi.m_8061_(EquipmentSlot.HEAD, new ItemStack(JujutsucraftModItems.HAIR_FUSHIGURO_MEGUMI_HELMET.get()));
        megumi.m_20260_(true);
        game.tick(199);
        assertEquals(GameType.SURVIVAL, megumi.f_8941_.m_9290_());
        game.tick(1);
        assertEquals(GameType.SPECTATOR, megumi.f_8941_.m_9290_());
        LivingEntity mahoraga = JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get().m_20615_(megumi.m_9236_());
        mahoraga.m_7678_(3400, megumi.m_20186_() + 2, 3000, 0, 0);
        // A Mahoraga owned by this player through OWNER_UUID, placed 2 blocks above, is merged
        // into on the next tick, giving shadow state 2.
        mahoraga.getPersistentData().m_128359_("OWNER_UUID", megumi.m_20149_());
        megumi.m_9236_().m_7967_(mahoraga);
        game.tick(1);
        assertEquals(2, megumi.getPersistentData().m_128451_("MegumiShadowState")); // merged into its own Ten Shadows shikigami
        megumi.m_20260_(false);
        // The use call on the game-mode handler stands for the right-click that ends shadow travel
        // and restores survival.
        megumi.f_8941_.m_6261_(megumi, megumi.m_9236_(), megumi.m_21205_(), InteractionHand.MAIN_HAND);
        assertEquals(GameType.SURVIVAL, megumi.f_8941_.m_9290_());
    }

    @Test
    void job66ShadowTravelEnteredOnTheGroundGoesOn() {
        ServerPlayer megumi = newPlayer("GroundShadow", -3400, 6);
        // A block placed under the player's feet at y 63 makes shadow travel start on the ground.
        // After 201 ticks the player is in spectator with state 1, with no shikigami nearby to
        // merge into.
        megumi.m_9236_().m_7731_(new BlockPos(-3400, 63, 3000), Blocks.f_50752_.m_49966_(), 3);
        megumi.m_8061_(EquipmentSlot.HEAD, new ItemStack(JujutsucraftModItems.HAIR_FUSHIGURO_MEGUMI_HELMET.get()));
        megumi.m_20260_(true);
        game.tick(201);
        assertEquals(GameType.SPECTATOR, megumi.f_8941_.m_9290_());
        assertEquals(1, megumi.getPersistentData().m_128451_("MegumiShadowState"));
    }
}
