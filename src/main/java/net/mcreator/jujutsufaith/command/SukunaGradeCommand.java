package net.mcreator.jujutsufaith.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.events.SukunaGradeSkillHandler;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * /sukunagrade: switches Sukuna's fingerless mode (SukunaGradeSkillHandler), in which a Sukuna
 * player (technique 1) gets what the fingers would give: the finger slots 5-7 without the finger
 * test, and the Special Grade advancement ("jujutsucraft:sorcerer_grade_special") that gates
 * Waffle Dismantle. Turning the mode on applies those perks to every Sukuna player online; the
 * login handler re-applies them while the mode stays on. Needs permission level 2 (cheats).
 */
public class SukunaGradeCommand {
    /** The advancement a Sukuna player normally earns through the fingers; slot 14 is gated on it. */
    public static final ResourceLocation SPECIAL_GRADE = new ResourceLocation("jujutsucraft", "sorcerer_grade_special");

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root gates every subcommand. The bare command runs status,
        // and "apply" works whether or not fingerless mode is on.
        dispatcher.register(Commands.m_82127_("sukunagrade")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("fingerless")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setFingerless(ctx.getSource(), BoolArgumentType.getBool(ctx, "enabled")))))
                .then(Commands.m_82127_("apply").executes(ctx -> applySelf(ctx.getSource()))));
    }

    /** True when the player's active cursed technique (the second one if selected) is Sukuna's, id 1. */
    public static boolean isSukunaPlayer(ServerPlayer player) {
        // The null guard lets callers pass a possibly missing player.
        if (player == null) return false;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
                .orElse(null);
        if (vars == null) return false;
        // Technique ids are doubles, so they are compared within 0.1 rather than with ==: 1.0 and
        // 0.95 count, 1.2 does not.
        double techId = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
        return Math.abs(techId - 1.0D) < 0.1D;
    }

    /**
     * Grants the finger perks: every remaining criterion of the Special Grade advancement. Returns
     * true when the player has it afterwards; false when the server does not know the advancement.
     */
    public static boolean applyFingerPerks(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return false;
        Advancement advancement = server.m_129889_().m_136041_(SPECIAL_GRADE);
        // Null when the server has no advancement under SPECIAL_GRADE, for example when the
        // jujutsucraft data is absent.
        if (advancement == null) return false;
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // A player who already has the advancement is left untouched.
        if (!progress.m_8193_()) {
            for (String criterion : progress.m_8219_()) {
                player.m_8960_().m_135988_(advancement, criterion);
            }
        }
        // Progress is read again after awarding, so the result reflects the state after the loop.
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static int status(CommandSourceStack source) {
        StringBuilder text = new StringBuilder("Sukuna fingerless mode: " + (SukunaGradeSkillHandler.isFingerlessMode() ? "on" : "off"));
        // This is null for a non-player source; the personal part is then skipped.
        ServerPlayer player = source.m_230896_();
        if (player != null) {
            text.append("; you are ").append(isSukunaPlayer(player) ? "" : "not ").append("a Sukuna player");
        }
        String message = text.toString();
        source.m_288197_(() -> Component.m_237113_(message), false);
        return SukunaGradeSkillHandler.isFingerlessMode() ? 1 : 0;
    }

    private static int setFingerless(CommandSourceStack source, boolean enabled) {
        // The mode is set first and stays set even when no player qualifies. This method revokes
        // nothing when the mode is turned off.
        SukunaGradeSkillHandler.setFingerlessMode(enabled);
        int applied = 0;
        if (enabled) {
            MinecraftServer server = source.m_81377_();
            // toArray copies the player list, so the loop walks a snapshot rather than the live
            // list.
            for (ServerPlayer player : server.m_6846_().m_11314_().toArray(new ServerPlayer[0])) {
                // The count includes Sukuna players who already had the advancement, since
                // applyFingerPerks also returns true for them.
                if (isSukunaPlayer(player) && applyFingerPerks(server, player)) applied++;
            }
        }
        // Copied into an effectively final local so the message lambda can capture it.
        int count = applied;
        source.m_288197_(() -> Component.m_237113_(enabled
                ? "Sukuna fingerless mode enabled; finger perks applied to " + count + " Sukuna player(s)"
                : "Sukuna fingerless mode disabled"), true);
        return 1;
    }

    private static int applySelf(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        if (!isSukunaPlayer(player)) {
            source.m_81352_(Component.m_237113_("Only a Sukuna player (technique 1) can receive finger perks"));
            return 0;
        }
        if (!applyFingerPerks(source.m_81377_(), player)) {
            source.m_81352_(Component.m_237113_("Advancement " + SPECIAL_GRADE + " is not available on this server"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Finger perks applied to " + player.m_7755_().getString()), true);
        return 1;
    }
}
