/*
 * Subscribes to level ticks and, at the end of a server tick every 200 game ticks, sets fixed base
 * attribute values on every jujutsucraft:hanami entity in that level. It does this by running
 * eight attribute commands through a silent command source at permission level 4, placed at the
 * level's spawn point.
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
public class HanamiBuffProcedure {

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Client levels are skipped, which makes the ServerLevel cast on the next line hold.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_())
            return;
        execute((ServerLevel) event.level);
    }

    /**
     * Each level is ticked on its own, so this runs in every dimension whose game time is a
     * multiple of 200, which is every 10 seconds at 20 ticks per second.
     */
    public static void execute(ServerLevel world) {
        // Check once every 10 seconds
        if (world.m_46467_() % 200L != 0L)
            return;

        // Command source positioned at the world spawn
        BlockPos spawnPos = world.m_220360_();
        // The source's level is this world, so @e only selects Hanami entities in this dimension.
        Vec3 spawnVec = Vec3.m_82512_(spawnPos);
        Vec2 spawnRotation = new Vec2(0.0F, 0.0F);

        // Silent command source with permission level 4
        CommandSourceStack commandSource = new CommandSourceStack(
                CommandSource.f_80164_,
                spawnVec,
                spawnRotation,
                world,
                4,
                "",
                world.m_7654_().m_129893_().m_81357_(),
                world.m_7654_(),
                null);

        // All commands used to modify Hanami attributes
        String[] commands = {
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.max_health base set 500",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.armor base set 42",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.attack_damage base set 17",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.armor_toughness base set 30",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.movement_speed base set 0.4",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.attack_knockback base set 2.0",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.follow_range base set 32",
                "execute as @e[type=jujutsucraft:hanami] run attribute @s minecraft:generic.attack_speed base set 1.2",
        };

        // Execute each command in order
        for (String command : commands) {
            // Each command has its own try, so one failure is logged and the rest still run.
            try {
                world.m_7654_().m_129892_().m_230957_(commandSource, command);
            } catch (Exception e) {
                System.err.println("Failed to execute command: " + command);
                e.printStackTrace(); // Log detailed error
            }
        }
    }
}
