/*
 * Calls JujutsuCraft's technique, start and AI procedures directly on a server level, then ticks
 * the server and checks positions, effects, persistent data and the particles the level sent. A
 * skill is chosen by writing its id to the caster's persistent "skill" double, and player casters
 * get their technique number through the player variables capability. Particle checks assign a new
 * list to level.sentParticles to start recording and set it back to null afterwards. Each test
 * uses its own coordinates so its blocks and entities stay apart from the other tests'.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AIGojoSchoolDaysProcedure;
import net.mcreator.jujutsucraft.procedures.AIRedProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueAngelProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGojoProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Gojo, Angel, Dabura and Light (jobs 42-51): JujutsuCraft's procedures and the host's ticks run this mod's skills. */
class GojoAngelTest {
    private final Game game = Game.boot();
    private final ServerLevel level = game.server.m_129783_();

    private ServerPlayer newPlayer(String name, double x, double z, double technique) {
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(p);
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = technique;
        return p;
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T e = type.m_20615_(level);
        e.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(e);
        return e;
    }

    /**
     * Runs the procedure the given number of times in a row with no server tick in between.
     */
    private static void cast(Runnable procedure, int times) {
        for (int i = 0; i < times; i++) procedure.run();
    }

    @Test
    void job42TeleportRedPutsGojoBehindTheTarget() {
        ServerPlayer gojo = newPlayer("Gojo", 1000, 0, 2);
        spawn(JujutsucraftModEntities.JOGO.get(), 1000, 10);
        gojo.getPersistentData().m_128347_("skill", 209);
        CursedTechniqueGojoProcedure.execute(level, gojo.m_20185_(), gojo.m_20186_(), gojo.m_20189_(), gojo);
        // The teleport is complete within the single execute call: Gojo starts at z 0 and ends at
        // z 7.0, three blocks from the target at z 10.
        assertEquals(7.0, gojo.m_20189_(), 1e-6);
        assertTrue(gojo.getPersistentData().m_128471_("tpr_pending"));
        level.sentParticles = new ArrayList<>();
        // Six ticks must clear tpr_pending and send the Red particle, showing the launch is
        // deferred to a later tick.
        game.tick(6);
        assertFalse(gojo.getPersistentData().m_128471_("tpr_pending"));
        assertTrue(level.sentParticles.stream().anyMatch(p -> p.type() == ParticleTypes.f_123797_), "Red launched after its delay");
        level.sentParticles = null;
        ServerPlayer alone = newPlayer("RedAlone", 1050, 0, 2);
        alone.m_146926_(30); // no target: the forward point lies 7.5 blocks under the ground ahead
        // A column from y 50 to 63 at z 12 fills the ground ahead, and the player is expected to
        // end at y 64.0, on top of it.
        for (int y = 50; y <= 63; y++) level.m_7731_(new BlockPos(1050, y, 12), Blocks.f_50080_.m_49966_(), 3);
        alone.getPersistentData().m_128347_("skill", 209);
        CursedTechniqueGojoProcedure.execute(level, alone.m_20185_(), alone.m_20186_(), alone.m_20189_(), alone);
        assertEquals(64.0, alone.m_20186_(), 1e-6);
    }

    @Test
    void job42BluePushFliesItsWholeLaunch() {
        ServerPlayer gojo = newPlayer("BluePusher", -3200, -3200, 2);
        gojo.getPersistentData().m_128347_("skill", 210);
        CursedTechniqueGojoProcedure.execute(level, gojo.m_20185_(), gojo.m_20186_(), gojo.m_20189_(), gojo);
        // The Blue entity is looked up in a ten-block box around the caster, right after the cast.
        Entity blue = level.m_45976_(Entity.class, new AABB(-3205, 60, -3205, -3195, 70, -3195)).stream()
                .filter(e -> e.m_6095_() == JujutsucraftModEntities.BLUE.get()).findFirst().orElseThrow();
        game.tick(130);
        // After 130 ticks Blue has to be more than 50 blocks further along z than the caster.
        assertTrue(blue.m_20189_() - gojo.m_20189_() > 50, "launched " + (blue.m_20189_() - gojo.m_20189_()));
    }

    @Test
    void job43RedChargeSucksSparksInward() {
        ServerPlayer gojo = newPlayer("RedCharger", 1100, 0, 2);
        Entity red = spawn(JujutsucraftModEntities.RED.get(), 1100, 50);
        level.sentParticles = new ArrayList<>();
        // The finally block sets sentParticles back to null even when an assertion throws.
        try {
            TechniqueRedProcedure.execute(level, gojo.m_20185_(), gojo.m_20186_(), gojo.m_20189_(), gojo);
            // The point the charge converges on is built from the caster's position and two of its
            // size values.
            Vec3 hold = new Vec3(1100, 64 + gojo.m_20206_() * 0.9, 1 + gojo.m_20205_());
            assertSparksConverge(18, hold);
            level.sentParticles.clear();
            AIRedProcedure.execute(level, red);
            // The AI procedure is expected to send 20 + 16 + 12 = 48 sparks toward half the Red
            // entity's height.
            assertSparksConverge(20 + 16 + 12, new Vec3(1100, 64 + red.m_20206_() * 0.5, 50));
        } finally {
            level.sentParticles = null;
        }
    }

    /**
     * The count of RADIANT_SPARK particles must match exactly, and every spark moved a tenth along
     * its velocity must end nearer the centre, so each velocity points inward; a spark 2 blocks
     * out must be less than 2 blocks out after that step.
     */
    private void assertSparksConverge(int expected, Vec3 centre) {
        List<ServerLevel.SentParticle> sparks = level.sentParticles.stream().filter(p -> p.type() == ModParticles.RADIANT_SPARK.get()).toList();
        assertEquals(expected, sparks.size());
        for (ServerLevel.SentParticle p : sparks) {
            Vec3 at = new Vec3(p.x(), p.y(), p.z());
            Vec3 next = at.m_82520_(p.dx() * 0.1, p.dy() * 0.1, p.dz() * 0.1);
            assertTrue(next.m_82554_(centre) < at.m_82554_(centre), p.toString());
        }
    }

    @Test
    void job44GojoNpcChainsBlueRedHollowPurple() {
        GojoSatoruEntity gojo = spawn(JujutsucraftModEntities.GOJO_SATORU.get(), 1200, 0);
        gojo.m_6710_(spawn(JujutsucraftModEntities.JOGO.get(), 1200, 5));
        gojo.getPersistentData().m_128347_("cnt_x", 11);
        // The skill is recorded after each of 201 calls, indexes 0 to 200; only five are checked:
        // 206 at calls 0 and 99, 207 at 100 and 199, and 215 at 200.
        double[] skill = new double[201];
        for (int i = 0; i <= 200; i++) {
            AIGojoSchoolDaysProcedure.execute(level, gojo.m_20185_(), gojo.m_20186_(), gojo.m_20189_(), gojo);
            skill[i] = gojo.getPersistentData().m_128459_("skill");
        }
        assertArrayEquals(new double[]{206, 206, 207, 207, 215}, new double[]{skill[0], skill[99], skill[100], skill[199], skill[200]});
        assertEquals(600, gojo.getPersistentData().m_128451_("gojo_combo_cooldown"));
        assertTrue(gojo.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()));
    }

    @Test
    void job45InfinityKeepsItsHolderAboveWater() {
        // Water fills x 1296 to 1304, z -4 to 14 and y 56 to 63, so its top surface sits at y 64
        // under both entities.
        for (int x = 1296; x <= 1304; x++)
            for (int z = -4; z <= 14; z++)
                for (int y = 56; y <= 63; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_49990_.m_49966_(), 3);
        LivingEntity walker = spawn(JujutsucraftModEntities.JOGO.get(), 1300.5, 0.5);
        LivingEntity sinker = spawn(JujutsucraftModEntities.JOGO.get(), 1300.5, 10.5);
        walker.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.INFINITY_EFFECT.get(), 200));
        game.tick(20);
        // Only the walker has Infinity; after 20 ticks it must be between 63.9 and 64.5, resting
        // on the water, while the sinker falls below 63.
        assertTrue(walker.m_20186_() > 63.9 && walker.m_20186_() < 64.5, "walker y " + walker.m_20186_());
        assertTrue(sinker.m_20186_() < 63, "sinker y " + sinker.m_20186_());
    }

    @Test
    void job45InfinityLeavesTheNoGravityOfOthersAlone() {
        LivingEntity floater = spawn(JujutsucraftModEntities.JOGO.get(), -1300.5, -0.5);
        // The flag set here must still read true after two ticks, on an entity without Infinity.
        floater.m_20242_(true);
        game.tick(2);
        assertTrue(floater.m_20068_());
    }

    @Test
    void job47HolyChainBindHoldsTheTarget() {
        ServerPlayer angel = newPlayer("Angel", 1400, 0, 28);
        LivingEntity target = spawn(JujutsucraftModEntities.JOGO.get(), 1400, 8);
        angel.getPersistentData().m_128347_("skill", 2817);
        // Twenty-two casts must leave the target with an effect of amplifier 10; two more casts
        // put chain blocks up.
        cast(() -> CursedTechniqueAngelProcedure.execute(level, angel.m_20185_(), angel.m_20186_(), angel.m_20189_(), angel), 22);
        MobEffectInstance slow = target.m_21124_(MobEffects.f_19597_);
        assertNotNull(slow);
        assertEquals(10, slow.m_19564_());
        cast(() -> CursedTechniqueAngelProcedure.execute(level, angel.m_20185_(), angel.m_20186_(), angel.m_20189_(), angel), 2);
        assertTrue(chainsAround(target) > 0, "chains go up on the binding's sixth ticks");
        // The loop runs 6001 ticks of the level data, five minutes at 20 ticks a second, with no
        // casts in between.
        for (int i = 0; i <= 6000; i++) level.m_6106_().tick(); // five minutes on, and this Angel never casts again
        ServerPlayer next = newPlayer("NextAngel", 1450, 0, 28);
        next.getPersistentData().m_128347_("skill", 2817);
        // A single cast by a different Angel must clear the first Angel's chains.
        CursedTechniqueAngelProcedure.execute(level, next.m_20185_(), next.m_20186_(), next.m_20189_(), next);
        assertEquals(0, chainsAround(target), "the first Angel's chains are gone");
    }

    private int chainsAround(Entity e) {
        int n = 0;
        // The scan covers a 17 by 17 by 17 cube, 4913 positions, centred on the entity's block
        // position.
        for (int dx = -8; dx <= 8; dx++) for (int dy = -8; dy <= 8; dy++) for (int dz = -8; dz <= 8; dz++)
            if (level.m_8055_(e.m_20183_().m_7918_(dx, dy, dz)).m_60734_() == Blocks.f_50184_) n++;
        return n;
    }

    @Test
    void job48DivineShieldGuardsAndRepels() {
        ServerPlayer dabura = newPlayer("Dabura", 1500, 0, 28);
        LivingEntity enemy = spawn(JujutsucraftModEntities.JOGO.get(), 1502, 0);
        float full = enemy.m_21223_();
        // All three flags are set true before casting skill 2822.
        for (String flag : new String[]{"is_dabura_skill", "dabura_active", "dabura_shield_active"})
            dabura.getPersistentData().m_128379_(flag, true);
        dabura.getPersistentData().m_128347_("skill", 2822);
        // After ten casts the caster must hold an effect at amplifier 3, and the enemy two blocks
        // east must be moving east faster than 1 and have lost health.
        cast(() -> CursedTechniqueAngelProcedure.execute(level, dabura.m_20185_(), dabura.m_20186_(), dabura.m_20189_(), dabura), 10);
        assertEquals(3, dabura.m_21124_(MobEffects.f_19606_).m_19564_());
        assertTrue(enemy.m_20184_().f_82479_ > 1, "pushed " + enemy.m_20184_());
        assertTrue(enemy.m_21223_() < full);
    }

    @Test
    void job50DeathPaintingStartsWithCooldownAndCost() {
        ServerPlayer dabura = newPlayer("Painter", 1600, 0, 70);
        JujutsucraftModVariables.PlayerVariables vars = dabura.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow();
        // Selection 5 with 1000 power must give skill 7005, an active cursed technique effect, an
        // 80-tick cooldown and a cost of 250, leaving 750.
        vars.PlayerSelectCurseTechnique = 5;
        vars.PlayerCursePower = 1000;
        StartCursedTechniqueProcedure.execute(level, dabura.m_20185_(), dabura.m_20186_(), dabura.m_20189_(), dabura);
        assertEquals(7005.0, dabura.getPersistentData().m_128459_("skill"));
        assertTrue(dabura.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()));
        assertEquals(80, dabura.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()).m_19557_());
        assertEquals(750.0, vars.PlayerCursePower);
    }

    @Test
    void job51BloodBallOfALightUserBecomesAnOrb() {
        ServerPlayer light = newPlayer("Light", 1700, 0, 99);
        Entity ball = JujutsucraftModEntities.BLOOD_BALL.get().m_20615_(level);
        ball.m_7678_(1702, 65, 0, 0, 0);
        // The owner is linked only through the UUID string in the ball's persistent data.
        ball.getPersistentData().m_128359_("OWNER_UUID", light.m_20148_().toString());
        // Adding the ball must return false; the owner's persistent data records one orb at the
        // ball's x of 1702 instead.
        assertFalse(level.m_7967_(ball));
        assertEquals(1, light.getPersistentData().m_128451_("light_orb_count"));
        assertEquals(1702.0, light.getPersistentData().m_128459_("lightorb_0_x"));
        level.sentParticles = new ArrayList<>();
        // One tick after the orb is recorded, the level must send at least one LIGHT_ORB particle.
        game.tick(1);
        assertTrue(level.sentParticles.stream().anyMatch(p -> p.type() == ModParticles.LIGHT_ORB.get()), "the orb is drawn each tick");
        level.sentParticles = null;
    }
}
