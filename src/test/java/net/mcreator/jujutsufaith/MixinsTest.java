/*
 * Checks that a JujutsuCraft procedure, called with the player's own level and position as its
 * caller passes them, turns the player away with a Black Flash message when none are recorded.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.procedures.InstantSpiritBodyofDistortedKillingProcedure;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Mixins: JujutsuCraft's procedure, called as JujutsuCraft calls it, runs this mod's mixin. */
class MixinsTest {
    private final Game game = Game.boot();

    @Test
    void job67IsbdkIsRefusedBelowTheRequiredBlackFlashes() {
        ServerPlayer player = game.player;
        player.getPersistentData().m_128347_("MahitoBlackFlashes", 0);
        InstantSpiritBodyofDistortedKillingProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        List<String> told = player.receivedMessages();
        // The refusal is read from the newest chat message only, so a later message sent by the
        // same call would hide it, and an empty list would throw here rather than reach the
        // assertion.
        assertTrue(told.get(told.size() - 1).contains("Black Flash"), told.get(told.size() - 1));
    }
}
