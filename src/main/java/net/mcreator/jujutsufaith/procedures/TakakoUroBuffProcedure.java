/*
 * Periodically forces fixed attribute values onto every takako_uro entity by running vanilla
 * commands on the server. The world-tick handler passes each server level to execute at the end of
 * its tick. execute skips all ticks except those whose game time is a multiple of 200, then builds
 * an operator-level command source at the world spawn and dispatches nine attribute commands in
 * order. Newly spawned entities therefore receive the values within 200 ticks, and existing ones
 * are reset to them every cycle.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TakakoUroBuffProcedure {

    /**
     * The event fires for each level, so the commands run once per level each time that level's
     * game time reaches a multiple of 200.
     */
    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Only the END phase of non-client levels gets through, which is what makes the
        // ServerLevel cast valid.
        if (event.phase == TickEvent.Phase.END && !event.level.m_5776_()) {
            execute((ServerLevel) event.level);
        }
    }

    /**
     * With game time 400 the commands run, while with 401 they do not. 200 ticks is ten seconds at
     * the standard 20 ticks per second.
     */
    public static void execute(ServerLevel world) {
        // Only run every 200 ticks
        if (world.m_46467_() % 200 != 0) return;

        // Create a command source for the world
        BlockPos spawnPos = world.m_220360_();
        Vec3 spawnVec = Vec3.m_82512_(spawnPos);
        Vec2 spawnRotation = new Vec2(0, 0);

        // Permission level 4 is needed so the attribute and execute commands are allowed, and the
        // null entity means @s only resolves inside each execute as clause.
        CommandSourceStack commandSource = new CommandSourceStack(
                CommandSource.f_80164_, // Command output
                spawnVec,               // Position
                spawnRotation,          // Rotation
                world,                  // Level
                4,                      // Permission level 4 (OP)
                "",                     // Plain text name
                world.m_7654_().m_129893_().m_81357_(), // Display name
                world.m_7654_(),        // Server
                null                    // Entity (null since command runs at world level)
        );

        // Each command sets a base value, not a modifier, so repeating it every cycle leaves the
        // values unchanged rather than stacking them.
        String[] commands = {
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.max_health base set 400",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.armor base set 20",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.armor_toughness base set 16",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.attack_damage base set 16",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.attack_knockback base set 1.8",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.attack_speed base set 1.3",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.movement_speed base set 0.45",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.flying_speed base set 0.55",
                "execute as @e[type=jujutsucraft:takako_uro] run attribute @s minecraft:generic.follow_range base set 40"
        };

        for (String command : commands) {
            // Each command has its own try block, so one failure is logged and the remaining
            // attributes are still applied.
            try {
                world.m_7654_().m_129892_().m_230957_(commandSource, command);
            } catch (Exception e) {
                System.err.println("Failed to execute Uro buff command: " + command);
                e.printStackTrace();
            }
        }
    }
}
