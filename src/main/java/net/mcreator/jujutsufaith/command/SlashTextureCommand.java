/*
 * Subcommands read and write the static SlashTextureConfig settings directly, and bare
 * /slashtexture and bare /slashtexture mode both run show. Each setter replies with a success
 * message broadcast to operators, or with a failure and result 0 when the value is not kept.
 */
package net.mcreator.jujutsufaith.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.mcreator.jujutsufaith.client.SlashTextureConfig;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /slashtexture: shows and sets the slash look of SlashTextureConfig (texture mode 0-16, size
 * multiplier above 0, custom renderer on/off). A visual setting only, so every source may use it.
 */
public class SlashTextureCommand {

    /**
     * There is no requires clause, so players at permission level 0 and the console can run it.
     * The parser bounds the mode argument to 0-16 and rejects other numbers before setMode runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("slashtexture")
                .executes(ctx -> show(ctx.getSource()))
                .then(Commands.m_82127_("mode")
                        .executes(ctx -> show(ctx.getSource()))
                        .then(Commands.m_82129_("mode", IntegerArgumentType.integer(0, 16))
                                .executes(ctx -> setMode(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "mode")))))
                .then(Commands.m_82127_("size")
                        .then(Commands.m_82129_("multiplier", FloatArgumentType.floatArg())
                                .executes(ctx -> setSize(ctx.getSource(), FloatArgumentType.getFloat(ctx, "multiplier")))))
                .then(Commands.m_82127_("customrenderer")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setCustomRenderer(ctx.getSource(), BoolArgumentType.getBool(ctx, "enabled"))))));
    }

    private static int show(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Slash texture mode: " + SlashTextureConfig.getMode()
                + ", size: " + SlashTextureConfig.getSizeMultiplier()
                + ", custom renderer: " + SlashTextureConfig.isCustomRenderer()), false);
        // The command result is the current mode, so /execute store can read it.
        return SlashTextureConfig.getMode();
    }

    private static int setMode(CommandSourceStack source, int mode) {
        SlashTextureConfig.setMode(mode);
        // Reading the mode back catches a value the config did not store, and the command then
        // fails instead of claiming success.
        if (SlashTextureConfig.getMode() != mode) {
            source.m_81352_(Component.m_237113_("Slash texture mode must be 0 to 16"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Slash texture mode set to " + mode), true);
        return 1;
    }

    private static int setSize(CommandSourceStack source, float multiplier) {
        // The check is a negated comparison, so NaN fails too; 0 and -0.5 are rejected, while 0.01
        // passes.
        if (!(multiplier > 0)) {
            source.m_81352_(Component.m_237113_("Slash size multiplier must be greater than 0, found " + multiplier));
            return 0;
        }
        SlashTextureConfig.setSizeMultiplier(multiplier);
        // The message shows the getter's value after the write rather than the argument.
        source.m_288197_(() -> Component.m_237113_("Slash size multiplier set to " + SlashTextureConfig.getSizeMultiplier()), true);
        return 1;
    }

    private static int setCustomRenderer(CommandSourceStack source, boolean enabled) {
        // A boolean needs no range check; both states are accepted and reported.
        SlashTextureConfig.setCustomRenderer(enabled);
        source.m_288197_(() -> Component.m_237113_("Custom slash renderer " + (enabled ? "enabled" : "disabled")), true);
        return 1;
    }
}
