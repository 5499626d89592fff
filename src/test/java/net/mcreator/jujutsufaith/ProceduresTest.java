/*
 * Calls mod procedures directly with the arguments their starters pass, then checks what they
 * leave behind: a Gravity Well core with its damage value, the blocks it builds and its removal,
 * and the Dabura seal used by a player with a set technique.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.entity.GravityWellCoreEntity;
import net.mcreator.jujutsufaith.init.ModItems;
import net.mcreator.jujutsufaith.procedures.GravityWellActivateProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Procedures, called the way their starters call them. */
class ProceduresTest {
    private final Game game = Game.boot();

    @Test
    void job42GravityWellCoreSpawnsBuildsAndEnds() {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer player = game.player;
        GravityWellActivateProcedure.execute(level, 100, 64, 100, player);
        AABB around = new AABB(90, 60, 90, 110, 100, 110);
        List<GravityWellCoreEntity> cores = level.m_45976_(GravityWellCoreEntity.class, around);
        assertEquals(1, cores.size());
        assertEquals(6.0, cores.get(0).getPersistentData().m_128459_("gravity_damage"));
        // 400 ticks let the core finish building and remove itself; the list taken before the
        // ticks still holds the same core object, so its removed state and position can be read.
        game.tick(400);
        assertTrue(cores.get(0).m_213877_());
        // Build1-7 filled the sphere through setblock, from the core's block out to 16 blocks
        assertFalse(level.m_8055_(cores.get(0).m_20183_()).m_60795_());
        assertFalse(level.m_8055_(cores.get(0).m_20183_().m_6630_(16)).m_60795_());
    }

    @Test
    void job49EatingTheSealAsAngelUser() {
        ServerPlayer player = game.player;
        // The technique value is set before the seal is used because the seal's use checks it.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow().PlayerCurseTechnique = 28;
        ItemStack seal = new ItemStack(ModItems.DABURA_SEAL.get());
        seal.m_41720_().m_5922_(seal, player.m_9236_(), player);
        assertTrue(player.getPersistentData().m_128471_("has_dabura_seal"));
    }
}
