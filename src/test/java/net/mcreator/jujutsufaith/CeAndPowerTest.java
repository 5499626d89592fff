/*
 * Checks the CE skill tree and the Power Growth path against the host mod's player variables. Each
 * test spawns its own player at a separate x, switches on the game rules it needs, and then either
 * drives the server with game.tick or calls a host procedure directly. It then asserts on
 * capability or variable values. Rules changed by a test are set back at its end so the others
 * start from the same settings.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.mcreator.jujutsucraft.procedures.WhenRespawnProcedure;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.client.gui.ProgressionChoiceGUI;
import net.minecraft.client.Minecraft;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 14-16, 18, 19, 21, 22 and 24: the CE skill tree and the Power Growth path. */
class CeAndPowerTest {
    private final Game game = Game.boot();

    /**
     * Places the new player at the given x, height 64 and z 1600, then adds it to the level; each
     * test passes its own x so players do not meet.
     */
    private ServerPlayer newPlayer(String name, double x) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, 1600, 0, 0);
        level.m_7967_(p);
        return p;
    }

    private void rule(String name, String value) {
        game.server.m_129900_().setByName(name, value);
    }

    private static CESkillTreeCapability.ICESkillTree tree(ServerPlayer p) {
        return p.getCapability(CESkillTreeCapability.INSTANCE).orElseThrow();
    }

    private static JujutsucraftModVariables.PlayerVariables vars(ServerPlayer p) {
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow();
    }

    @Test
    void job14SkillTreeSurvivesRespawn() {
        ServerPlayer p = newPlayer("Reborn", 1400);
        tree(p).setCEEfficiencyLevel(4);
        // Respawning through the server's player list yields a new player object, as assertNotSame
        // checks, so the tree level has to be copied onto it.
        ServerPlayer respawned = game.server.m_6846_().m_11236_(p, false);
        assertNotSame(p, respawned);
        assertEquals(4, tree(respawned).getCEEfficiencyLevel());
    }

    @Test
    void job15RctLevelUnlocksReinforcementAndRegen() {
        rule("jjfEnableCESkillTree", "true");
        ServerPlayer p = newPlayer("Adept", 1500);
        // Technique 1 with RCT mastery 40 is enough for the tree, within ten ticks, to set
        // Reinforcement to 3 and Regen to 2.
        vars(p).PlayerCurseTechnique = 1;
        p.getCapability(RCTMasteryCapability.INSTANCE).orElseThrow().setMasteryLevel(40);
        game.tick(10);
        assertEquals(3, tree(p).getCEReinforcementLevel());
        assertEquals(2, tree(p).getCERegenLevel());
        Advancement blackFlash = game.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:black_flash"));
        // Awards the black_flash_0 criterion directly; one tick later the tree has counted it.
        p.m_8960_().m_135988_(blackFlash, "black_flash_0");
        game.tick(1);
        assertEquals(1, tree(p).getCEEfficiencyLevel()); // the first Black Flash gives Efficiency Lv1
        assertFalse(p.m_8960_().m_135996_(blackFlash).m_8193_()); // revoked, to be counted again
        rule("jjfEnableCESkillTree", "false");
    }

    @Test
    void job16EfficiencyCutsTechniqueCost() {
        rule("jjfEnableCESkillTree", "true");
        ServerPlayer p = newPlayer("Thrifty", 1600);
        tree(p).setCEEfficiencyLevel(1);
        vars(p).PlayerSelectCurseTechniqueCost = 200;
        // Efficiency level 1 cuts a cost by 7.5%: 200 × 0.925 = 185.
        TechniqueDecideProcedure.execute(p, false, false, 200, 1, 5, "Blue");
        assertEquals(185, vars(p).PlayerSelectCurseTechniqueCost);
        vars(p).PlayerCurseTechnique = 1;
        // The same cut applies to a spend written into PlayerCursePowerChange: -200 becomes -185
        // within ten ticks.
        vars(p).PlayerCursePowerChange = -200;
        game.tick(10);
        assertEquals(-185, vars(p).PlayerCursePowerChange, 1e-3);
        rule("jjfEnableCESkillTree", "false");
    }

    @Test
    void job16EfficiencyCutsEachSpendOnceOnItsTick() {
        rule("jjfEnableCESkillTree", "true");
        ServerPlayer p = newPlayer("Frugal", -1600);
        tree(p).setCEEfficiencyLevel(1);
        vars(p).PlayerCurseTechnique = 1;
        // A first tick lets the tree set up before the spend is written. The spend is then cut
        // once, to -185, and ten more ticks leave it there. A second cut would have given 185 ×
        // 0.925 ≈ -171.
        game.tick(1);
        vars(p).PlayerCursePowerChange = -200;
        game.tick(1);
        assertEquals(-185, vars(p).PlayerCursePowerChange, 1e-3);
        game.tick(10);
        assertEquals(-185, vars(p).PlayerCursePowerChange, 1e-3);
        rule("jjfEnableCESkillTree", "false");
    }

    @Test
    void job18RegenLevelRaisesCePowerChange() {
        rule("jjfEnableCESkillTree", "true");
        ServerPlayer p = newPlayer("Regen", 1700);
        tree(p).setCERegenLevel(1);
        // Calls the host's player tick procedure once, outside game.tick, so exactly one tick's
        // change is measured.
        PlayerTickEventProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        // (1 + 2 / 1.1 * 0.2) doubled at full health, times the level-1 bonus 0.2
        assertEquals(0.5455, vars(p).PlayerCursePowerChange, 1e-3);
        rule("jjfEnableCESkillTree", "false");
    }

    @Test
    void job19RandomCePoolIsAssignedAndHeld() {
        rule("jjfEnableCESkillTree", "true");
        // Power Growth is off so that only the skill tree's pool sets PlayerCursePowerMAX while
        // the pool is checked.
        rule("jjfEnablePowerGrowth", "false");
        ServerPlayer p = newPlayer("Pooled", 1800);
        vars(p).PlayerCurseTechnique = 1;
        game.tick(15);
        double max = vars(p).PlayerCursePowerMAX;
        assertTrue(max >= 2500 && max <= 6000, "max " + max);
        assertEquals(max, tree(p).getAssignedCEMax());
        // Overwriting the max with 100 is undone within ten ticks, so the assigned value is put
        // back each time it drifts.
        vars(p).PlayerCursePowerMAX = 100;
        game.tick(10);
        assertEquals(max, vars(p).PlayerCursePowerMAX);
        rule("jjfEnablePowerGrowth", "true");
        rule("jjfEnableCESkillTree", "false");
    }

    @Test
    void job21PowerMaxFollowsTechniqueUse() {
        rule("jjfPowerCTPerPower", "10");
        rule("jjfPowerStrengthPerPower", "10");
        ServerPlayer p = newPlayer("Grower", 1900);
        // faith_power_choice 2 puts this player on the Power Growth path, as in the respawn test
        // below.
        p.getPersistentData().m_128405_("faith_power_choice", 2);
        vars(p).PlayerTechniqueUsedNumber = 500;
        game.tick(100);
        // 500 uses give a max of 50 and Strength amplifier 4. Dropping the count to 30 below
        // lowers the max to 10 and the amplifier to 0, so both follow the current count rather
        // than keeping their peak.
        assertEquals(50, vars(p).PlayerCursePowerMAX);
        assertEquals(4, p.m_21124_(MobEffects.f_19600_).m_19564_());
        vars(p).PlayerTechniqueUsedNumber = 30;
        game.tick(100);
        assertEquals(10, vars(p).PlayerCursePowerMAX);
        assertEquals(0, p.m_21124_(MobEffects.f_19600_).m_19564_(), "Strength lowered with the power");
        // Puts both rules back to 1 and 3000 for the other tests.
        rule("jjfPowerCTPerPower", "1");
        rule("jjfPowerStrengthPerPower", "3000");
    }

    @Test
    void job22ChoicePromptOpensAfterLogin() {
        game.tick(40); // lets a prompt still queued from an earlier login pass
        ServerPlayer p = game.player;
        CompoundTag data = p.getPersistentData();
        // Saves and removes the stored choice so the login handler sees a player with no choice;
        // it is written back at the end.
        boolean hadChoice = data.m_128441_("faith_power_choice");
        int choice = data.m_128451_("faith_power_choice");
        data.m_128473_("faith_power_choice");
        Minecraft mc = Minecraft.m_91087_();
        // Closes any open screen so the checks below see only what this login opens.
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // The prompt opens exactly 40 ticks after the login event: no screen after 39 ticks, the
        // ProgressionChoiceGUI after the 40th.
        game.tick(39);
        assertNull(mc.f_91080_);
        game.tick(1);
        assertInstanceOf(ProgressionChoiceGUI.class, mc.f_91080_);
        mc.m_91152_(null);
        if (hadChoice) data.m_128405_("faith_power_choice", choice);
    }

    @Test
    void job24PowerGrowthUserKeepsCeThroughRespawn() {
        ServerPlayer p = newPlayer("Keeper", 2000);
        p.getPersistentData().m_128405_("faith_power_choice", 2);
        vars(p).PlayerCursePowerMAX = 400;
        vars(p).PlayerCursePower = 300;
        // Calls the host's respawn procedure directly; for a Power Growth user both the max of 400
        // and the current 300 must stay as they were.
        WhenRespawnProcedure.execute(new PlayerEvent.PlayerRespawnEvent(p, false), p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        assertEquals(400, vars(p).PlayerCursePowerMAX);
        assertEquals(300, vars(p).PlayerCursePower);
    }
}
