/*
 * Runs mod commands as console lines through game.command, which returns the command's result
 * count, 0 on failure. Each test then checks what the command changed: the boss arena fight and
 * the level the player is in, settings held in static config and handler classes, the adaptation
 * ledger on a worn helmet, or the error text for a line that fails to parse.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsufaith.client.SlashTextureConfig;
import net.mcreator.jujutsufaith.config.SukunaDominanceConfig;
import net.mcreator.jujutsufaith.events.SukunaGradeSkillHandler;
import net.mcreator.jujutsufaith.world.boss.BossArenaHandler;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Commands, typed as console lines through the dispatcher the start registers. */
class CommandsTest {
    private final Game game = Game.boot();

    @Test
    void bossArenaStartsAndEnds() {
        assertTrue(game.command("bossarena start sukuna") > 0);
        assertTrue(BossArenaHandler.hasActiveBossFight(game.player));
        // Starting the arena moves the player into a level whose key path is boss_arena_sukuna.
        assertEquals("boss_arena_sukuna", game.player.m_9236_().m_46472_().m_135782_().m_135815_());
        // Keeps the boss, found by the ActiveBossId UUID stored in the player's data, so its
        // removal can be checked once the arena ends.
        Entity boss = ((ServerLevel) game.player.m_9236_()).m_8791_(game.player.getPersistentData().m_128342_("ActiveBossId"));
        assertTrue(game.command("bossarena end") > 0);
        assertTrue(boss.m_213877_(), "the boss left alive is discarded, so a later trial meets one boss");
        assertFalse(BossArenaHandler.hasActiveBossFight(game.player));
        assertEquals(Level.f_46428_, game.player.m_9236_().m_46472_());
    }

    @Test
    void settingsCommands() {
        game.command("slashtexture mode 7");
        assertEquals(7, SlashTextureConfig.getMode());
        game.command("sukunadominance uuid " + game.player.m_20148_() + " false");
        assertFalse(SukunaDominanceConfig.isDominanceEnabled(game.player.m_20148_()));
        // Clears the per-UUID setting and then turns fingerless mode off again, so these static
        // settings do not carry into other tests.
        game.command("sukunadominance uuid " + game.player.m_20148_() + " clear");
        game.command("sukunagrade fingerless true");
        assertTrue(SukunaGradeSkillHandler.isFingerlessMode());
        game.command("sukunagrade fingerless false");
    }

    @Test
    void mahoragaLedgerIsSetOnTheWornHelmet() {
        ItemStack helmet = new ItemStack(JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get());
        // The helmet goes into the head slot before the command runs, because the command writes
        // to the helmet being worn; the slot is replaced afterwards.
        game.player.m_8061_(EquipmentSlot.HEAD, helmet);
        assertTrue(game.command("mahoraga set Adapt_Infinity 1000") > 0);
        // The value lands in the MahoragaAdaptations compound of the helmet's tag, under the key
        // given on the command line.
        assertEquals(1000.0, helmet.m_41784_().m_128469_("MahoragaAdaptations").m_128459_("Adapt_Infinity"));
        game.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }

    @Test
    void malformedLinePrintsTheError() {
        // A line that fails to parse returns 0, and the parser's "Expected integer" text reaches
        // the player as the last message received.
        assertEquals(0, game.command("slashtexture mode abc"));
        assertTrue(game.player.receivedMessages().get(game.player.receivedMessages().size() - 1).contains("Expected integer"));
    }
}
