/*
 * Each subcommand finds the running player's worn Mahoraga helmet through helmet(), then reads or
 * writes its adaptation ledger through MahoragaCore, so the helmet item stack is the only state it
 * touches. A missing or wrong helmet ends the command with a failure message and result 0 before
 * the ledger is read. Reads reply to the runner alone, while set and add also announce the change
 * to other operators, as the true flag on the success message asks. Command results carry a count
 * or value, so command blocks and /execute store can use them.
 */
package net.mcreator.jujutsufaith.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.TreeSet;
import net.mcreator.jujutsufaith.util.MahoragaCore;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * /mahoraga: shows and edits the Mahoraga adaptation ledger (MahoragaCore.LEDGER_KEY on the
 * Mahoraga helmet the running player wears): "show", "get <key>", "set <key> <value>",
 * "add <key> <amount>", with keys such as Adapt_Infinity, Adapt_LIMITLESS or Environmental.
 * Needs permission level 2 (cheats).
 */
public class MahoragaCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /mahoraga runs show. Keys use StringArgumentType.word, so a key cannot contain
        // spaces; value and amount accept any double, negatives included.
        dispatcher.register(Commands.m_82127_("mahoraga")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> show(ctx.getSource()))
                .then(Commands.m_82127_("show").executes(ctx -> show(ctx.getSource())))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(ctx -> get(ctx.getSource(), StringArgumentType.getString(ctx, "key")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> set(ctx.getSource(), StringArgumentType.getString(ctx, "key"),
                                                DoubleArgumentType.getDouble(ctx, "value"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> add(ctx.getSource(), StringArgumentType.getString(ctx, "key"),
                                                DoubleArgumentType.getDouble(ctx, "amount")))))));
    }

    /** The running player's helmet when it is a Mahoraga helmet; otherwise a failure is sent and null returned. */
    private static ItemStack helmet(CommandSourceStack source) throws CommandSyntaxException {
        // m_81375_ throws CommandSyntaxException when the source is not a player, such as the
        // server console, so every subcommand needs a player to run it.
        ServerPlayer player = source.m_81375_();
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!MahoragaCore.isMahoragaHelmet(helmet)) {
            // The failure is sent here, so callers only check for null and return 0.
            source.m_81352_(Component.m_237113_("You must wear a Mahoraga helmet to use its adaptation ledger"));
            return null;
        }
        return helmet;
    }

    private static int show(CommandSourceStack source) throws CommandSyntaxException {
        ItemStack helmet = helmet(source);
        if (helmet == null) return 0;
        CompoundTag ledger = MahoragaCore.getLedger(helmet);
        StringBuilder text = new StringBuilder("Mahoraga adaptations (" + ledger.m_128431_().size() + ")");
        // Copying the keys into a TreeSet lists them alphabetically, so the output order stays the
        // same from one call to the next.
        for (String key : new TreeSet<>(ledger.m_128431_())) {
            text.append("\n  ").append(key).append(": ").append(MahoragaCore.get(helmet, key));
        }
        text.append("\nInfinity fully adapted: ").append(MahoragaCore.isInfinityFullyAdapted(helmet) ? "yes" : "no");
        String message = text.toString();
        source.m_288197_(() -> Component.m_237113_(message), false);
        // The result is the number of ledger keys, so an empty ledger returns 0, the same as a
        // failure.
        return ledger.m_128431_().size();
    }

    private static int get(CommandSourceStack source, String key) throws CommandSyntaxException {
        ItemStack helmet = helmet(source);
        if (helmet == null) return 0;
        double value = MahoragaCore.get(helmet, key);
        source.m_288197_(() -> Component.m_237113_("Mahoraga " + key + " = " + value), false);
        // The cast truncates toward zero: 2.7 gives 2 and -1.5 gives -1, so the fraction is lost
        // from the command result, though the message shows the full double.
        return (int) value;
    }

    private static int set(CommandSourceStack source, String key, double value) throws CommandSyntaxException {
        ItemStack helmet = helmet(source);
        if (helmet == null) return 0;
        MahoragaCore.set(helmet, key, value);
        // The reply reports what get returns after the write, not the typed argument, so the
        // runner sees what the ledger actually holds.
        double stored = MahoragaCore.get(helmet, key);
        source.m_288197_(() -> Component.m_237113_("Mahoraga " + key + " set to " + stored), true);
        return 1;
    }

    private static int add(CommandSourceStack source, String key, double amount) throws CommandSyntaxException {
        ItemStack helmet = helmet(source);
        if (helmet == null) return 0;
        // add hands back the new total, which the reply shows; the result is 1 whatever the
        // amount.
        double next = MahoragaCore.add(helmet, key, amount);
        source.m_288197_(() -> Component.m_237113_("Mahoraga " + key + " is now " + next), true);
        return 1;
    }
}
