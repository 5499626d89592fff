/*
 * Static Forge-bus listeners for server lifecycle, per-level ticks and command registration. Each
 * server-level tick first advances the three world-wide procedures, then runs the light-orb
 * procedure once for each player in that level. The start and stop listeners only write log lines.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsufaith.command.BossArenaCommand;
import net.mcreator.jujutsufaith.command.MahoragaCommand;
import net.mcreator.jujutsufaith.command.SlashTextureCommand;
import net.mcreator.jujutsufaith.command.SukunaDominanceCommand;
import net.mcreator.jujutsufaith.command.SukunaGradeCommand;
import net.mcreator.jujutsufaith.procedures.BluePushProcedure;
import net.mcreator.jujutsufaith.procedures.LightOrbsTickProcedure;
import net.mcreator.jujutsufaith.procedures.RedBlueDetectionProcedure;
import net.mcreator.jujutsufaith.procedures.TeleportRedProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = JujutsuFaith.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
class JujutsuFaithForgeEvents {

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        JujutsuFaith.LOGGER.info("Server starting - initializing Boss Trial system");
        JujutsuFaith.LOGGER.info("Mahoraga Adaptation System initialized");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        JujutsuFaith.LOGGER.info("Server stopping - cleaning up Boss Trial system");
        JujutsuFaith.LOGGER.info("Mahoraga Adaptation System cleaned up");
    }

    /** Runs Gojo's delayed skills and the Angel's light orbs once per server level tick. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // LevelTickEvent fires twice per tick and on both sides; this keeps only the END phase on
        // server levels, so each procedure runs once per level per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        TeleportRedProcedure.onWorldTick(level);
        BluePushProcedure.onWorldTick(level);
        RedBlueDetectionProcedure.onWorldTick(level);
        // The per-player loop runs after the three world-wide procedures for the same level.
        for (ServerPlayer player : level.m_6907_()) {
            LightOrbsTickProcedure.execute(level, player);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All five command trees go into the same dispatcher; the event can fire again, for
        // example on a reload, so registration is repeated.
        BossArenaCommand.register(event.getDispatcher());
        SlashTextureCommand.register(event.getDispatcher());
        MahoragaCommand.register(event.getDispatcher());
        SukunaGradeCommand.register(event.getDispatcher());
        SukunaDominanceCommand.register(event.getDispatcher());
        JujutsuFaith.LOGGER.info("✓ Boss Arena commands registered");
    }
}
