package net.mcreator.jujutsufaith.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.mcreator.jujutsufaith.world.boss.BossArenaHandler;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /bossarena: starts, enters and ends the boss trials run by BossArenaHandler, one literal per
 * trial boss (sukuna, gojo, jogo, dagon, mahito -> BOSS_TRIAL_SUKUNA ...). Always acts on the
 * player who runs it; needs permission level 2 (cheats).
 */
public class BossArenaCommand {
    /** The trial boss literals; each maps to "BOSS_TRIAL_" + its upper-case name. */
    private static final String[] BOSSES = {"sukuna", "gojo", "jogo", "dagon", "mahito"};

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> start = Commands.m_82127_("start");
        LiteralArgumentBuilder<CommandSourceStack> teleport = Commands.m_82127_("teleport");
        for (String boss : BOSSES) {
            // Computed once per boss outside the lambdas, so each command node captures its own
            // boss type.
            String bossType = toBossType(boss);
            start.then(Commands.m_82127_(boss).executes(ctx -> start(ctx.getSource(), bossType, false)));
            teleport.then(Commands.m_82127_(boss).executes(ctx -> start(ctx.getSource(), bossType, true)));
        }

        // The permission check on the root gates every subcommand. The bare command and "status"
        // run the same handler.
        dispatcher.register(Commands.m_82127_("bossarena")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> status(ctx.getSource()))
                .then(start)
                .then(teleport)
                .then(Commands.m_82127_("end").executes(ctx -> end(ctx.getSource())))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource()))));
    }

    static String toBossType(String boss) {
        // Locale.ROOT keeps the result independent of the server locale; under a Turkish locale,
        // "mahito" would otherwise be upper-cased with a dotted capital I.
        return "BOSS_TRIAL_" + boss.toUpperCase(java.util.Locale.ROOT);
    }

    private static int start(CommandSourceStack source, String bossType, boolean viaTeleport) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Checked before any teleport or summon, so a player already in a fight is not moved or
        // given a second boss.
        if (BossArenaHandler.hasActiveBossFight(player)) {
            source.m_81352_(Component.m_237113_("You already have an active boss fight; end it with /bossarena end"));
            return 0;
        }
        if (viaTeleport) {
            BossArenaHandler.teleportToBossArena(player, bossType);
        } else {
            BossArenaHandler.startBossFight(player, bossType);
        }
        // The handler tells the player itself why a start failed; the UUID survives a dimension change.
        if (!BossArenaHandler.hasActiveBossFight(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("Could not start boss trial " + bossType));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Boss trial " + bossType + " started for " + player.m_7755_().getString()), true);
        // As in every handler here, 1 means success and 0 means failure, so command blocks and
        // /execute store can tell them apart.
        return 1;
    }

    private static int end(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // A saved return position without a fight (a start whose summon failed after the teleport) still gets the player back.
        if (!BossArenaHandler.hasActiveBossFight(player) && !player.getPersistentData().m_128441_("BossReturnDim")) {
            source.m_81352_(Component.m_237113_("You have no active boss fight"));
            return 0;
        }
        // This is also reached when only the saved return position exists and no fight is active.
        BossArenaHandler.forceEndBossFight(player);
        source.m_288197_(() -> Component.m_237113_("Boss trial ended for " + player.m_7755_().getString()), true);
        return 1;
    }

    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        boolean active = BossArenaHandler.hasActiveBossFight(player);
        source.m_288197_(() -> Component.m_237113_(active
                ? "Boss fight active in " + player.m_9236_().m_46472_().m_135782_()
                : "No active boss fight. Use /bossarena start <sukuna|gojo|jogo|dagon|mahito>"), false);
        // The result is 1 only while a fight is active, so the status can be tested by /execute
        // store.
        return active ? 1 : 0;
    }
}
