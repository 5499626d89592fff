/*
 * Checks handlers that run from the host's own hurt, tick and effect events, by hurting or ticking
 * entities and then reading health and effects. Players are spawned at one fixed spot in the
 * server level. The Mahito case first hurts a spawned host entity, then a player who has the
 * matching technique and advancement. Rules changed by a test are set back at its end.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Game events: handlers run from the host's own hurt, tick and effect events. */
class EventsTest {
    private final Game game = Game.boot();

    /**
     * Every player from this helper starts at (20, 64, 20); the tests only compare health and
     * effects, so sharing a spot does not matter.
     */
    private ServerPlayer newPlayer(String name) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(20, 64, 20, 0, 0);
        level.m_7967_(p);
        return p;
    }

    @Test
    void job17ReinforcementLowersDamageTaken() {
        game.server.m_129900_().setByName("jjfEnableCESkillTree", "true");
        ServerPlayer plain = newPlayer("Plain");
        ServerPlayer reinforced = newPlayer("Reinforced");
        reinforced.getCapability(CESkillTreeCapability.INSTANCE).orElseThrow().setCEReinforcementLevel(2);
        // Both players take 10 damage from the same kind of source, so any gap in health left
        // afterwards comes only from Reinforcement level 2.
        plain.m_6469_(plain.m_269291_().m_269264_(), 10);
        reinforced.m_6469_(reinforced.m_269291_().m_269264_(), 10);
        assertTrue(reinforced.m_21223_() > plain.m_21223_(), reinforced.m_21223_() + " vs " + plain.m_21223_());
        game.server.m_129900_().setByName("jjfEnableCESkillTree", "false");
    }

    @Test
    void job28DomainEndGivesBurnoutExceptInCreative() {
        ServerPlayer caster = newPlayer("Caster");
        ServerPlayer creative = newPlayer("Builder");
        creative.m_143403_(GameType.CREATIVE);
        // The Domain Expansion effect lasts 2 ticks, so after the 3 ticks below it has ended on
        // both players; only the caster who is not in creative gets the Unstable burnout.
        for (ServerPlayer p : new ServerPlayer[]{caster, creative})
            p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 2));
        game.tick(3);
        MobEffectInstance burnout = caster.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get());
        assertNotNull(burnout);
        // The burnout started within those three ticks, so its remaining duration must still be
        // above BURNOUT_DURATION - 3.
        assertTrue(burnout.m_19557_() > ModConfig.BURNOUT_DURATION - 3);
        assertFalse(creative.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get()));
    }

    @Test
    void job67MahitoTakesNoPlainDamage() {
        ServerLevel level = game.server.m_129783_();
        LivingEntity mahito = JujutsucraftModEntities.MAHITO.get().m_20615_(level);
        mahito.m_7678_(-20, 64, -20, 0, 0);
        level.m_7967_(mahito);
        float before = mahito.m_21223_();
        // An 8-damage hit leaves the spawned Mahito's health exactly where it was.
        mahito.m_6469_(level.m_269111_().m_269264_(), 8);
        assertEquals(before, mahito.m_21223_());
        // A Mahito player is as immune once Semi-Grade 1.
        ServerPlayer player = newPlayer("Transfigured");
        // Technique 15 plus the awarded sorcerer_grade_1_semi criterion are the two conditions.
        // The check compares health with its maximum, so the new player is taken to start at full
        // health.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = 15;
        Advancement semiGrade1 = game.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:sorcerer_grade_1_semi"));
        player.m_8960_().m_135988_(semiGrade1, "sorcerer_grade_1_semi_0");
        player.m_6469_(level.m_269111_().m_269264_(), 8);
        assertEquals(player.m_21233_(), player.m_21223_());
    }
}
