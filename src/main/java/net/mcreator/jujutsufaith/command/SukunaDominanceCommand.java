/*
 * Each subcommand reads or writes the static SukunaDominanceConfig, which holds a global flag plus
 * a map from UUID to a Boolean override. status and list only report, while global and uuid change
 * state and announce it to operators. A per-UUID value of null stands for clearing, so setByUuid
 * serves both the clear literal and the enabled argument.
 */
package net.mcreator.jujutsufaith.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;
import java.util.UUID;
import net.mcreator.jujutsufaith.config.SukunaDominanceConfig;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /sukunadominance: turns Sukuna's dominance behaviour (SukunaDominanceConfig) on or off, globally
 * or for the Sukuna with a given UUID; "clear" drops an override so the global
 * setting applies again. Needs permission level 2 (cheats).
 */
public class SukunaDominanceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Under uuid, the clear literal and the bool argument are siblings; clear does not parse
        // as a bool, so the two branches do not collide. StringArgumentType.word accepts the
        // hyphens a UUID string contains.
        dispatcher.register(Commands.m_82127_("sukunadominance")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("global")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setGlobal(ctx.getSource(), BoolArgumentType.getBool(ctx, "enabled")))))
                .then(Commands.m_82127_("uuid")
                        .then(Commands.m_82129_("uuid", StringArgumentType.word())
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> setByUuid(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"), null)))
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setByUuid(ctx.getSource(), StringArgumentType.getString(ctx, "uuid"),
                                                BoolArgumentType.getBool(ctx, "enabled"))))))
                .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource()))));
    }

    private static String onOff(boolean enabled) {
        return enabled ? "enabled" : "disabled";
    }

    private static int status(CommandSourceStack source) {
        StringBuilder text = new StringBuilder("Sukuna dominance is globally " + onOff(SukunaDominanceConfig.isGlobalEnabled()));
        // m_230896_ returns null for a non-player source, so the console gets the global state and
        // the override count without the per-player part.
        ServerPlayer player = source.m_230896_();
        if (player != null) {
            Boolean own = SukunaDominanceConfig.getPlayerOverrides().get(player.m_20148_());
            // A null map entry means no override; otherwise the Boolean is unboxed into its on/off
            // word.
            text.append("; for you: ").append(own == null ? "no override" : onOff(own));
        }
        text.append("; overrides: ").append(SukunaDominanceConfig.getPlayerOverrides().size());
        String message = text.toString();
        source.m_288197_(() -> Component.m_237113_(message), false);
        // The result is 1 only while the global flag is on, so /execute store can test it.
        return SukunaDominanceConfig.isGlobalEnabled() ? 1 : 0;
    }

    private static int setGlobal(CommandSourceStack source, boolean enabled) {
        SukunaDominanceConfig.setGlobalEnabled(enabled);
        source.m_288197_(() -> Component.m_237113_("Sukuna dominance globally " + onOff(enabled)), true);
        return 1;
    }

    private static int setByUuid(CommandSourceStack source, String text, Boolean enabled) {
        UUID uuid;
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text, which is caught
            // here to give a failure message and result 0 instead of an error.
            uuid = UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            source.m_81352_(Component.m_237113_("Invalid UUID: " + text));
            return 0;
        }
        // Passing null clears the override for this UUID, and true or false sets it. The UUID is
        // not checked against any online entity.
        SukunaDominanceConfig.setPlayerOverride(uuid, enabled);
        source.m_288197_(() -> Component.m_237113_(enabled == null
                ? "Sukuna dominance override cleared for " + uuid
                : "Sukuna dominance " + onOff(enabled) + " for " + uuid), true);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        Map<UUID, Boolean> overrides = SukunaDominanceConfig.getPlayerOverrides();
        StringBuilder text = new StringBuilder("Sukuna dominance overrides (" + overrides.size() + ")");
        for (Map.Entry<UUID, Boolean> e : overrides.entrySet()) {
            text.append("\n  ").append(e.getKey()).append(": ").append(onOff(e.getValue()));
        }
        String message = text.toString();
        source.m_288197_(() -> Component.m_237113_(message), false);
        // The result is the number of overrides, 0 when none are set.
        return overrides.size();
    }
}
