/*
 * Runs technique skills by presetting the persistent skill value and calling JujutsuCraft's
 * technique procedure once per loop, with a game tick between calls where the skill needs movement
 * in the world. Helpers stand players at height 64 over a square of blocks laid at y 63, so
 * dashes, jumps and slams have ground to push from or tear up. Loops waiting for a skill stop
 * early once skill returns to 0, and assertions then check health, position, effects, removed
 * blocks and spawned entities.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.entity.FlameArrowEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AITakakoUroProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueKaoriProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueNanamiProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueNaoyaProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueTakakoUroProcedure;
import net.mcreator.jujutsucraft.procedures.ZonbaProcedure;
import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Technique skills (Naoya, Nanami, Uro, Kaori) and terrain tearing, run through JujutsuCraft's own technique procedures. */
class TechniquesTest {
    private final Game game = Game.boot();

    /**
     * Stands the player on the y 63 layer that floor() fills.
     */
    private ServerPlayer newPlayer(String name, double x, double z) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(p);
        return p;
    }

    /**
     * Fills a square of side 2r+1 at y 63 centered on x, z; with r 12 that is 25 by 25 blocks.
     */
    private void floor(ServerLevel level, int x, int z, int r, Block block) {
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                level.m_7731_(new BlockPos(x + dx, 63, z + dz), block.m_49966_(), 3);
    }

    @Test
    void job52NaoyaCrushWithSpeedDashesHitsAndLeavesAfterimages() {
        ServerLevel level = game.server.m_129783_();
        // Centered at z 2010 with radius 12, the floor covers z 1998 to 2022, under both Naoya at
        // 2000 and the target at 2011.
        floor(level, 2000, 2010, 12, Blocks.f_50752_);
        ServerPlayer naoya = newPlayer("Naoya", 2000, 2000);
        ServerPlayer target = newPlayer("Target", 2000, 2011);
        naoya.getPersistentData().m_128347_("skill", 1912);
        // Eight rounds of call and tick: the procedure steps the skill, and the tick moves Naoya
        // and lets hits and afterimages happen.
        for (int i = 0; i < 8; i++) {
            CursedTechniqueNaoyaProcedure.execute(level, naoya.m_20185_(), naoya.m_20186_(), naoya.m_20189_(), naoya);
            game.tick(1);
        }
        assertTrue(naoya.getPersistentData().m_128471_("naoya_crush_active"));
        assertTrue(naoya.m_20189_() > 2003, "moved to " + naoya.m_20189_());
        assertTrue(target.m_21223_() < target.m_21233_(), "target health " + target.m_21223_());
        // The box covers the dash path from z 1990 to 2040.
        assertFalse(level.m_45976_(NaoyaAfterimageEntity.class, new AABB(1990, 50, 1990, 2010, 80, 2040)).isEmpty());

        floor(level, 2100, 2006, 8, Blocks.f_50752_);
        ServerPlayer fister = newPlayer("Fister", 2100, 2000);
        ServerPlayer struck = newPlayer("Struck", 2100, 2009);
        // The held item is set first so the final check can see it back in hand once the fist
        // ends.
        fister.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get()));
        fister.getPersistentData().m_128347_("skill", 1911);
        // Stops as soon as struck loses health, with at most 12 rounds.
        for (int i = 0; i < 12 && struck.m_21223_() == struck.m_21233_(); i++) {
            CursedTechniqueNaoyaProcedure.execute(level, fister.m_20185_(), fister.m_20186_(), fister.m_20189_(), fister);
            game.tick(1);
        }
        assertTrue(struck.m_21223_() < struck.m_21233_(), "Time-Dilation Fist hits the target, not its own afterimage");
        // Then runs on until skill returns to 0, with at most 60 rounds.
        for (int i = 0; i < 60 && fister.getPersistentData().m_128459_("skill") != 0; i++) {
            CursedTechniqueNaoyaProcedure.execute(level, fister.m_20185_(), fister.m_20186_(), fister.m_20189_(), fister);
            game.tick(1);
        }
        assertEquals(0, fister.getPersistentData().m_128459_("skill"));
        assertSame(JujutsucraftModItems.LOUDSPEAKER.get(), fister.m_21205_().m_41720_(), "the item held before the fist is back in hand");
    }

    @Test
    void job5324FpsVisionDodgesSpecialGradeOnlyWithCooldown() {
        ServerLevel level = game.server.m_129783_();
        floor(level, 2200, 2200, 20, Blocks.f_50752_);
        ServerPlayer naoya = newPlayer("Special", 2200, 2200);
        ServerPlayer plain = newPlayer("Plain", 2205, 2200);
        ServerPlayer attacker = newPlayer("Attacker", 2202, 2195);
        Advancement special = game.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:sorcerer_grade_special"));
        // Only Special is awarded the special-grade advancement; Plain is the control that must
        // take every hit.
        for (String c : special.m_138325_().keySet()) naoya.m_8960_().m_135988_(special, c);
        List<Long> dodges = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            // Both players' f_19802_ is zeroed before each hit so they are hurt on equal terms,
            // and only Special's refusals are recorded as dodges.
            naoya.f_19802_ = 0;
            plain.f_19802_ = 0;
            // A false return from the hurt call counts as a dodge, recorded by game time.
            if (!naoya.m_6469_(level.m_269111_().m_269075_(attacker), 0.01f)) dodges.add(level.m_46467_());
            assertTrue(plain.m_6469_(level.m_269111_().m_269075_(attacker), 0.01f));
            game.tick(1);
        }
        assertFalse(dodges.isEmpty());
        // Consecutive dodges must be at least 40 ticks apart; dodges at 100 and 139 would not
        // pass.
        for (int i = 1; i < dodges.size(); i++) assertTrue(dodges.get(i) - dodges.get(i - 1) >= 40, dodges.toString());
    }

    /** Ticks the game on to the given time of day. */
    private void tickToDayTime(long time) {
        // floorMod keeps the count between 0 and 23999 when the target time is earlier in the day;
        // from 15000 to 14000 it ticks 23000.
        game.tick((int) Math.floorMod(time - game.server.m_129783_().m_46468_(), 24000L));
    }

    @Test
    void job54NanamiOvertimeAtNightUntilDawn() {
        ServerLevel level = game.server.m_129783_();
        floor(level, 2400, 2400, 3, Blocks.f_50752_);
        ServerPlayer nanami = newPlayer("Nanami", 2400, 2400);
        JujutsucraftModVariables.PlayerVariables vars = nanami.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow();
        vars.PlayerCurseTechnique = 13;
        // Ticks on to 14000, at night, before the skill is armed.
        tickToDayTime(14000);
        vars.PlayerCursePower = 100;
        nanami.getPersistentData().m_128347_("skill", 1311);
        // 22 calls run the skill through to its effects; curse power, set to 100 just before, must
        // end at 200.
        for (int i = 0; i < 22; i++)
            CursedTechniqueNanamiProcedure.execute(level, nanami.m_20185_(), nanami.m_20186_(), nanami.m_20189_(), nanami);
        assertEquals(4, nanami.m_21124_(MobEffects.f_19600_).m_19564_());
        assertTrue(nanami.m_21023_(JujutsucraftModMobEffects.ZONE.get()));
        assertEquals(200, vars.PlayerCursePower);
        // One game tick is needed before the further effect appears.
        game.tick(1);
        assertTrue(nanami.m_21023_(MobEffects.f_19611_));
        // Ticking on to 23500 must end overtime and take away the effect the skill gave.
        tickToDayTime(23500);
        assertFalse(nanami.getPersistentData().m_128471_("NanamiOvertime"));
        assertFalse(nanami.m_21023_(MobEffects.f_19600_));
    }

    @Test
    void job55UroIceJumpBreakerSlamsAndResets() {
        ServerLevel level = game.server.m_129783_();
        // Centered at z 2610 with radius 12, the floor reaches back to z 2598, under Uro at 2600
        // and the enemy at 2609.
        floor(level, 2600, 2610, 12, Blocks.f_50080_);
        ServerPlayer uro = newPlayer("Uro", 2600, 2600);
        ServerPlayer enemy = newPlayer("Enemy", 2600, 2609);
        uro.getPersistentData().m_128347_("skill", 3816);
        for (int i = 0; i < 80 && uro.getPersistentData().m_128459_("skill") != 0; i++) {
            CursedTechniqueTakakoUroProcedure.execute(level, uro.m_20185_(), uro.m_20186_(), uro.m_20189_(), uro);
            game.tick(1);
        }
        assertEquals(0, uro.getPersistentData().m_128459_("skill"));
        assertTrue(enemy.m_21223_() < enemy.m_21233_(), "enemy health " + enemy.m_21223_());
        // The block under Uro's final position must have been broken by the slam.
        assertTrue(level.m_8055_(BlockPos.m_274561_(uro.m_20185_(), 63, uro.m_20189_())).m_60795_());
        for (int cast = 1; cast <= 2; cast++) { // each Great Sky Pull rises as the first did
            uro.m_7678_(2600, 64, 2600, 0, 0); // back on the ground
            uro.getPersistentData().m_128347_("skill", 3819);
            // peak records the highest y reached during a cast; it must pass 90 on both casts, so
            // a second cast that stays low is caught.
            double peak = 64;
            for (int i = 0; i < 200 && uro.getPersistentData().m_128459_("skill") != 0; i++) {
                CursedTechniqueTakakoUroProcedure.execute(level, uro.m_20185_(), uro.m_20186_(), uro.m_20189_(), uro);
                game.tick(1);
                peak = Math.max(peak, uro.m_20186_());
            }
            assertEquals(0, uro.getPersistentData().m_128459_("skill"));
            assertTrue(peak > 90, "cast " + cast + " peak " + peak);
        }
    }

    @Test
    void job56TakakoUroDeflectsIncomingProjectiles() {
        ServerLevel level = game.server.m_129783_();
        floor(level, 2800, 2800, 6, Blocks.f_50080_);
        LivingEntity uro = JujutsucraftModEntities.TAKAKO_URO.get().m_20615_(level);
        uro.m_7678_(2800, 64, 2800, 0, 0);
        level.m_7967_(uro);
        ServerPlayer shooter = newPlayer("Shooter", 2800, 2790);
        FlameArrowEntity arrow = JujutsucraftModEntities.FLAME_ARROW.get().m_20615_(level);
        arrow.m_7678_(2800, 65, 2796, 0, 0);
        // The shooter is set as the arrow's owner, and the arrow moves 2 per tick along z toward
        // Uro four blocks away.
        arrow.m_5602_(shooter);
        arrow.m_20256_(new Vec3(0, 0, 2));
        level.m_7967_(arrow);
        // One direct AI call must turn the arrow upward, to y motion above 0.5, and give Uro
        // amplifier 17.
        AITakakoUroProcedure.execute(level, uro.m_20185_(), uro.m_20186_(), uro.m_20189_(), uro);
        assertTrue(arrow.m_20184_().f_82480_ > 0.5, "arrow motion " + arrow.m_20184_());
        assertEquals(17, uro.m_21124_(MobEffects.f_19600_).m_19564_());
    }

    @Test
    void job57KaoriGravityVortexLiftsAndPullsTargets() {
        ServerLevel level = game.server.m_129783_();
        floor(level, 3000, 3000, 12, Blocks.f_50752_);
        ServerPlayer kaori = newPlayer("Kaori", 3000, 3000);
        ServerPlayer target = newPlayer("Pulled", 3010, 3000);
        kaori.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = 41;
        // Technique 41 and skill 4111 are preset; 16 calls with no ticks between them run the
        // vortex.
        kaori.getPersistentData().m_128347_("skill", 4111);
        for (int i = 0; i < 16; i++) CursedTechniqueKaoriProcedure.execute(level, kaori);
        assertTrue(target.m_21023_(MobEffects.f_19620_));
        // The target stands at x 3010, so a pull toward Kaori shows as x motion below -0.1.
        assertTrue(target.m_20184_().f_82479_ < -0.1, "motion " + target.m_20184_());
        assertTrue(kaori.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()));
    }

    @Test
    void job57KaoriSneakingCastsTheSingularity() {
        ServerLevel level = game.server.m_129783_();
        floor(level, -3000, -3000, 12, Blocks.f_50752_);
        ServerPlayer kaori = newPlayer("Singular", -3000, -3000);
        ServerPlayer target = newPlayer("Drawn", -3000, -2992);
        kaori.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = 41;
        // Sneaking switches the cast to the singularity; 60 calls give it time to draw in the
        // target 8 blocks away.
        kaori.m_20260_(true);
        kaori.getPersistentData().m_128347_("skill", 4115);
        for (int i = 0; i < 60; i++) CursedTechniqueKaoriProcedure.execute(level, kaori);
        assertTrue(target.m_21023_(MobEffects.f_19613_), "pulled in by the singularity");
    }

    @Test
    void job58ZonbaSlamTearsTheGroundIntoFlyingBlocks() {
        ServerLevel level = game.server.m_129783_();
        floor(level, 3200, 3200, 8, Blocks.f_50080_);
        ServerPlayer caster = newPlayer("Zonba", 3200, 3200);
        // cnt1 and the stored x, y and z are preset so a single call acts at the caster's spot at
        // this stage of the slam.
        caster.getPersistentData().m_128347_("cnt1", 20);
        caster.getPersistentData().m_128347_("x_pos", 3200);
        caster.getPersistentData().m_128347_("y_pos", 64);
        caster.getPersistentData().m_128347_("z_pos", 3200);
        ZonbaProcedure.execute(level, caster);
        AABB around = new AABB(3190, 60, 3190, 3210, 70, 3210);
        assertFalse(level.m_45976_(BlockPhysicsEntity.class, around).isEmpty());
        // Counts air blocks in the 11-by-11 square at y 63 around the slam, all of it inside the
        // floor laid before.
        int removed = 0;
        for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++)
                if (level.m_8055_(new BlockPos(3200 + dx, 63, 3200 + dz)).m_60795_()) removed++;
        assertTrue(removed > 0);
    }
}
