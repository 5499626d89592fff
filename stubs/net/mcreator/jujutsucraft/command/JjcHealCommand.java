// Stand-in for JujutsuCraft's jjc_heal command: only the one form this mod runs, "jjc_heal <amount>", which heals the
// command's source entity by the amount. JujutsucraftMod registers it when the server's commands are registered.
package net.mcreator.jujutsucraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.LivingEntity;

public class JjcHealCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("jjc_heal").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg()).executes(ctx -> {
                    if (!(ctx.getSource().m_81373_() instanceof LivingEntity living)) return 0;
                    living.m_5634_(FloatArgumentType.getFloat(ctx, "amount"));
                    return 1;
                })));
    }
}
