/*
 * Spawns JujutsuCraft mobs and extra players into the booted game's overworld, then either lets
 * Game.tick drive their AI or calls one AI procedure directly through AiProcedure, and checks
 * persistent data, effects and health afterwards. Values such as combo flags, timers, the last
 * domain use and health are seeded before the run because the procedures read them as state. Each
 * test works at its own coordinates, far from the other tests' coordinates.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIBlueProcedure;
import net.mcreator.jujutsucraft.procedures.AIHanaKurusuProcedure;
import net.mcreator.jujutsucraft.procedures.AIHanamiProcedure;
import net.mcreator.jujutsucraft.procedures.AIMergedBeastAgitoProcedure;
import net.mcreator.jujutsucraft.procedures.AIOkkotsuProcedure;
import net.mcreator.jujutsucraft.procedures.AITsukumoYukiProcedure;
import net.mcreator.jujutsucraft.procedures.AIZeninNaoyaProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** NPC AI and passives (section N): JujutsuCraft's AI procedures and the host's ticks and hurts drive this mod's NPC logic. */
class NpcTest {
    /**
     * JUnit 5 makes a new instance for each test method by default, so each test boots its own
     * Game and reads its own level.
     */
    private final Game game = Game.boot();
    /**
     * All spawns and extra players in this class go into this level.
     */
    private final ServerLevel level = game.server.m_129783_();

    /**
     * Creates a mob of the given type, positions it at height 64 with zero rotation and adds it to
     * the level, returning it typed as T so callers keep Mob calls.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(level);
        mob.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Makes a further ServerPlayer beside game.player, at height 64, to serve as a target or foe
     * for a mob's AI.
     */
    private ServerPlayer newPlayer(String name, double x, double z) {
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(p);
        return p;
    }

    /** A JujutsuCraft AI procedure, called as the mob's own tick calls it. */
    private interface AiProcedure {
        /**
         * Same parameters as JujutsuCraft's AI procedures, so method references such as
         * AIOkkotsuProcedure::execute fit it.
         */
        void execute(LevelAccessor world, double x, double y, double z, Entity entity);
    }

    /**
     * Passes the mob's own level and current x, y and z, so the procedure sees the mob exactly
     * where it stands.
     */
    private static void call(AiProcedure procedure, Mob mob) {
        procedure.execute(mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob);
    }

    @Test
    void job69ShinjukuYujiOpensSoulDismantleAndRunsIt() {
        Mob yuji = spawn(JujutsucraftModEntities.ITADORI_YUJI_SHINJUKU.get(), 3000, 3000);
        yuji.m_6710_(newPlayer("YujiFoe", 3003, 3000));
        // Presetting this flag lets the AI open the Soul Dismantle combo; 12 ticks are then enough
        // for the skill, its cnt1 counter and an effect on Yuji to be set.
        yuji.getPersistentData().m_128379_("CanSoulDismantleCombo", true);
        game.tick(12);
        assertEquals(2999, yuji.getPersistentData().m_128459_("skill"));
        assertTrue(yuji.getPersistentData().m_128459_("cnt1") > 0);
        assertTrue(yuji.m_21023_(MobEffects.f_19597_));
        // Shibuya Yuji follows Todo's swap with Black Flash when the combo timer runs out.
        Mob shibuya = spawn(JujutsucraftModEntities.ITADORI_YUJI_SHIBUYA.get(), 3000, 3010);
        // A timer of 1 runs out on the next AI tick, which is when the follow-up skill is chosen.
        shibuya.getPersistentData().m_128347_("brother_combo_timer", 1);
        game.tick(12);
        assertEquals(2118, shibuya.getPersistentData().m_128459_("skill"));
    }

    @Test
    void job69YujiGrabSmashHitsWhatTheDashReaches() {
        // Lays a 7-wide strip of one block type at y 63 from z -3403 to -3388, so the dash toward
        // the foe six blocks away runs over solid ground.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 12; dz++) level.m_7731_(new BlockPos(-3400 + dx, 63, -3400 + dz), Blocks.f_50752_.m_49966_(), 3);
        Mob yuji = spawn(JujutsucraftModEntities.ITADORI_YUJI.get(), -3400, -3400);
        ServerPlayer foe = newPlayer("Grabbed", -3400, -3394);
        yuji.m_6710_(foe);
        // Sets the grab skill directly instead of waiting for the AI to choose it; 14 ticks give
        // the dash time to reach the foe and land a hit.
        yuji.getPersistentData().m_128347_("skill", 2107);
        game.tick(14);
        assertTrue(foe.m_21223_() < foe.m_21233_(), "foe health " + foe.m_21223_());
    }

    @Test
    void job70KenjakuCastsDomainAgainstAFarStrongerFoe() {
        Mob kenjaku = spawn(JujutsucraftModEntities.KENJAKU.get(), 3100, 3100);
        ServerPlayer foe = newPlayer("KenjakuFoe", 3103, 3100);
        // A high-amplifier effect on the foe makes it the far stronger opponent the test name
        // describes.
        foe.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1000, 20));
        kenjaku.m_6710_(foe);
        kenjaku.m_21153_(kenjaku.m_21233_() * 0.6f);
        // Backdating the last domain use by 5000 game ticks keeps a recent cast from holding the
        // domain back, leaving health and the foe's strength to decide.
        kenjaku.getPersistentData().m_128356_("last_domain_use", level.m_46467_() - 5000);
        game.tick(12);
        assertEquals(1820, kenjaku.getPersistentData().m_128459_("skill"));
        assertTrue(kenjaku.getPersistentData().m_128471_("flag_domain"));
    }

    @Test
    void job71DesperateYutaFlagsHisDomain() {
        Mob yuta = spawn(JujutsucraftModEntities.OKKOTSU_YUTA_CULLING_GAME.get(), 3200, 3200);
        yuta.m_6710_(newPlayer("YutaFoe", 3203, 3200));
        // At 20% health one direct call to AIOkkotsuProcedure must be enough to set flag_domain.
        yuta.m_21153_(yuta.m_21233_() * 0.2f);
        call(AIOkkotsuProcedure::execute, yuta);
        assertTrue(yuta.getPersistentData().m_128471_("flag_domain"));
    }

    @Test
    void job72YukiForcesTheBlackHoleOnceAtLowHealth() {
        // The mob type here is FUSHIGURO_MEGUMI; the test calls AITsukumoYukiProcedure on it
        // directly.
        Mob yuki = spawn(JujutsucraftModEntities.FUSHIGURO_MEGUMI.get(), 3300, 3300);
        yuki.m_21153_(yuki.m_21233_() * 0.15f);
        call(AITsukumoYukiProcedure::execute, yuki);
        assertEquals(910, yuki.getPersistentData().m_128459_("skill"));
        // Clears skill and calls again at the same 15% health: the forced cast happens once only,
        // so the second call must leave skill at 0.
        yuki.getPersistentData().m_128347_("skill", 0);
        call(AITsukumoYukiProcedure::execute, yuki);
        assertEquals(0, yuki.getPersistentData().m_128459_("skill"));
    }

    @Test
    void job72BlackHoleCounterRunsOnPastThirtySeconds() {
        Mob hole = spawn(JujutsucraftModEntities.BLACK_HOLE.get(), 3300, 3320);
        CompoundTag data = hole.getPersistentData();
        // 620 calls is 31 seconds at 20 ticks a second, just past the 30 s named in the message;
        // cnt1 is raised by hand each loop because the game never ticks the hole here.
        for (int tick = 0; tick < 620; tick++) {
            data.m_128347_("cnt1", data.m_128459_("cnt1") + 1); // the hole's own tick counter
            call(AIBlueProcedure::execute, hole);
        }
        assertTrue(data.m_128459_("cnt1") > 32, "held at 32 only for the first 30 s");
    }

    @Test
    void job73HanamiComboChargesThenDomainThenOffering() {
        Mob hanami = spawn(JujutsucraftModEntities.HANAMI.get(), 3400, 3400);
        hanami.m_21153_(hanami.m_21233_() * 0.4f);
        // At 40% health, 62 direct calls carry the combo through its charge phase into the domain,
        // which clears skill.
        for (int i = 0; i < 62; i++) call(AIHanamiProcedure::execute, hanami);
        assertTrue(hanami.getPersistentData().m_128471_("flag_domain"));
        assertEquals(0, hanami.getPersistentData().m_128459_("skill"));
        // 41 further calls reach the offering stage.
        for (int i = 0; i < 41; i++) call(AIHanamiProcedure::execute, hanami);
        assertEquals(1415, hanami.getPersistentData().m_128459_("skill"));
        game.tick(200); // HanamiBuffProcedure's /attribute commands run once every 200 ticks
        // Checked only after the 200 ticks, once the buff commands have run.
        assertEquals(500, hanami.m_21233_());
    }

    @Test
    void job74AngelAgitoAndNaoyaUpgrades() {
        Mob angel = spawn(JujutsucraftModEntities.FUSHIGURO_MEGUMI.get(), 3500, 3500);
        // The base value is read before the call so the 3.5x upgrade can be compared against it.
        double base = angel.m_21051_(Attributes.f_22276_).m_22115_();
        call(AIHanaKurusuProcedure::execute, angel);
        assertEquals(base * 3.5, angel.m_21233_(), 1e-6);

        Mob agito = spawn(JujutsucraftModEntities.FUSHIGURO_MEGUMI.get(), 3500, 3600);
        call(AIMergedBeastAgitoProcedure::execute, agito);
        assertEquals(15, agito.m_21124_(MobEffects.f_19600_).m_19564_());
        for (boolean fatigued : new boolean[] {false, true}) { // RCT heals an Agito below 70% HP, unless it is fatigued
            agito.m_21153_(agito.m_21233_() * 0.4f);
            agito.getPersistentData().m_128347_("BaseCursePower", 100);
            agito.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 200, 1));
            if (fatigued) agito.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.FATIGUE.get(), 200));
            call(AIMergedBeastAgitoProcedure::execute, agito);
            // Expected health is 40% of max plus 2.5 when RCT heals and plus 0 when fatigue blocks
            // it; the same Agito is reused, so health and BaseCursePower are reset on each pass.
            assertEquals(agito.m_21233_() * 0.4f + (fatigued ? 0 : 2.5f), agito.m_21223_(), 1e-4);
        }

        Mob naoya = spawn(JujutsucraftModEntities.ZENIN_NAOYA.get(), 3500, 3700);
        // At 10% health one call must awaken Naoya and restore him to full health.
        naoya.m_21153_(naoya.m_21233_() * 0.1f);
        call(AIZeninNaoyaProcedure::execute, naoya);
        assertTrue(naoya.getPersistentData().m_128471_("naoya_awakened"));
        assertEquals(naoya.m_21233_(), naoya.m_21223_());
    }

    @Test
    void job75PhysicalGiftedKeepsRegenerationThree() {
        ServerPlayer gifted = newPlayer("Gifted", 3600, 3600);
        // 60 ticks let the passive apply its regeneration; amplifier 2 is level three, as the test
        // name says.
        gifted.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get(), 200));
        game.tick(60);
        MobEffectInstance regen = gifted.m_21124_(MobEffects.f_19605_);
        assertNotNull(regen);
        assertEquals(2, regen.m_19564_());
    }

    @Test
    void job76AttackerRecordsItsLastHit() {
        ServerPlayer attacker = newPlayer("Striker", 3700, 3700);
        ServerPlayer victim = newPlayer("Struck", 3701, 3700);
        // Hurts the victim for 4 with a damage source from the attacker; the host's hurt handling
        // must then write the victim's UUID and a positive damage value onto the attacker.
        victim.m_6469_(level.m_269111_().m_269075_(attacker), 4);
        assertEquals(victim.m_20148_(), attacker.getPersistentData().m_128342_("last_hit_entity"));
        assertTrue(attacker.getPersistentData().m_128459_("last_attack_damage") > 0);
    }
}
