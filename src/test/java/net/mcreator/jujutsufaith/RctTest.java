/*
 * Drives Reverse Cursed Technique through the host: healing while the effect is on, the effect's
 * active-tick procedure called directly, and a killing blow from damage. Each player carries an
 * RCT mastery capability, read through mastery(), whose XP, output, level and unlocks are set up
 * or checked. Players stand on z 800 at separate x values, so the heal-others check sees only the
 * entities its test adds.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ReverseCursedTechniqueOnEffectActiveTickProcedure;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 8, 9 and 10: Reverse Cursed Technique mastery -- XP and output, the output gate, the Sukuna unlock. */
class RctTest {
    private final Game game = Game.boot();

    /**
     * All players stand at height 64 on z 800; the tests use x 800, 900, 1000 and 1100 to keep
     * their groups apart.
     */
    private ServerPlayer newPlayer(String name, double x) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, 800, 0, 0);
        level.m_7967_(p);
        return p;
    }

    /**
     * orElseThrow turns a missing capability into an exception, so a test stops at its first
     * mastery call.
     */
    private static RCTMasteryCapability.IRCTMastery mastery(ServerPlayer p) {
        return p.getCapability(RCTMasteryCapability.INSTANCE).orElseThrow();
    }

    @Test
    void job8HealingUnderRctGivesXpAndDrainsOutput() {
        ServerPlayer p = newPlayer("Healer", 800);
        p.m_21153_(8);
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 200));
        // Output is taken before healing; the heal of 4 under the effect must then both add XP and
        // bring output below this value.
        float output = mastery(p).getRctOutput();
        p.m_5634_(4);
        assertTrue(mastery(p).getCurrentXP() > 0);
        assertTrue(mastery(p).getRctOutput() < output, mastery(p).getRctOutput() + " vs " + output);
    }

    @Test
    void job9RctIsBlockedAtDepletedOutput() {
        ServerPlayer p = newPlayer("Drained", 900);
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 200));
        // At this depleted output, one active tick must remove the effect.
        mastery(p).setRctOutput(0.4f);
        ReverseCursedTechniqueOnEffectActiveTickProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        assertFalse(p.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()));
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 200));
        // A second try with the jackpot effect added: the same low output no longer removes RCT.
        p.m_7292_(new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", "jackpot")), 200));
        ReverseCursedTechniqueOnEffectActiveTickProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        assertTrue(p.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get())); // jackpot: infinite output
    }

    @Test
    void job9HealOthersSkipsNearbyHostileMobs() {
        ServerPlayer p = newPlayer("Leaker", 1100);
        // Level 50, heal-others enabled, full output and the Yuta-kill flag set the caster up to
        // heal others in range.
        mastery(p).setMasteryLevel(50);
        mastery(p).setHealOthersEnabled(true);
        mastery(p).restoreOutput();
        p.getPersistentData().m_128379_("RCT_HasKilledYuta", true);
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(), 200));
        ServerPlayer ally = newPlayer("Patient", 1102);
        ally.m_21153_(5);
        ServerLevel level = game.server.m_129783_();
        // A SUKUNA mob at 5 health stands two blocks to the other side; one call must heal the
        // ally at x 1102 yet leave the mob at exactly 5.
        LivingEntity mob = JujutsucraftModEntities.SUKUNA.get().m_20615_(level);
        mob.m_7678_(1098, 64, 800, 0, 0);
        level.m_7967_(mob);
        mob.m_21153_(5);
        ReverseCursedTechniqueOnEffectActiveTickProcedure.execute(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        assertTrue(ally.m_21223_() > 5);
        assertEquals(5, mob.m_21223_());
    }

    @Test
    void job10KillingSukunaAtLevel60UnlocksAutoRct() {
        ServerPlayer p = newPlayer("Slayer", 1000);
        // 60 is the mastery level at which a Sukuna kill unlocks auto RCT.
        mastery(p).setMasteryLevel(60);
        ServerLevel level = game.server.m_129783_();
        LivingEntity sukuna = JujutsucraftModEntities.SUKUNA.get().m_20615_(level);
        sukuna.m_7678_(1001, 64, 800, 0, 0);
        level.m_7967_(sukuna);
        // 100000 damage from a player source kills at once, so the kill handling sees p as the
        // killer.
        sukuna.m_6469_(level.m_269111_().m_269075_(p), 100000);
        assertTrue(sukuna.m_21224_());
        assertTrue(p.getPersistentData().m_128471_("RCT_HasKilledSukuna"));
        assertTrue(mastery(p).isAutoRCTUnlocked());
    }
}
