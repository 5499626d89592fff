/*
 * Boots a Game and checks the mod's start-up wiring: registry entries looked up by id,
 * capabilities that attach to a player and carry over a Clone event, a game rule read back through
 * ModGameRules, and a packet sent to the server changing the player's saved data. Each test only
 * reads what the boot has already set up, apart from writing values it then checks.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsufaith.advancements.RCTAdvancementTrigger;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.PowerChoiceResponsePacket;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 1, 3, 4 and 6: the mod boots as the launcher starts it. */
class BootTest {
    private final Game game = Game.boot();

    @Test
    void registriesHoldTheModsObjects() {
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsufaith", "dabura_seal")));
        for (String effect : new String[]{"bleed", "six_eyes_blindvision", "sky_warp"})
            assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsufaith", effect)), effect);
        for (String type : new String[]{"gravity_well_core", "purification_beam", "entity_dismantle", "dismantle_barrage"})
            assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutsufaith", type)), type);
        // assertSame, not assertEquals: the lookup by id must return the same INSTANCE object, so
        // the trigger is registered under this id in CriteriaTriggers.
        assertSame(RCTAdvancementTrigger.INSTANCE, CriteriaTriggers.m_10597_(new ResourceLocation("jujutsufaith", "rct_advancement")));
    }

    @Test
    void capabilitiesAttachAndSurviveClone() {
        ServerPlayer player = game.player;
        DomainControlCapability.IDomainControl domain = player.getCapability(DomainControlCapability.INSTANCE).orElseThrow();
        assertTrue(player.getCapability(RCTMasteryCapability.INSTANCE).isPresent());
        // The radius set on the old player has to reach the new one through the Clone event alone;
        // the true argument marks the clone as a respawn after death.
        domain.setDomainRadius(42);
        ServerPlayer respawned = new ServerPlayer(game.server, game.server.m_129783_(), "Dev");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        assertEquals(42, respawned.getCapability(DomainControlCapability.INSTANCE).orElseThrow().getDomainRadius(), 1e-9);
    }

    @Test
    void gameRuleReadThroughModGameRules() {
        game.server.m_129900_().setByName("jjfPowerCap", "5");
        // getPowerCap does not hand back the raw rule value: a stored 5 reads back as 10.
        assertEquals(10, ModGameRules.getPowerCap(game.player.m_9236_()));
        // Writes 30000 back so later tests do not run with the low cap.
        game.server.m_129900_().setByName("jjfPowerCap", "30000");
    }

    @Test
    void packetFromClientReachesServer() {
        // The server-side player's data is checked right after the call, with no tick in between,
        // so the packet must be delivered and handled before sendToServer returns.
        PacketHandler.sendToServer(new PowerChoiceResponsePacket(1));
        assertEquals(1, game.player.getPersistentData().m_128451_("faith_power_choice"));
    }
}
