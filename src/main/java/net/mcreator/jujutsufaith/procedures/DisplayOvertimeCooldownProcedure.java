package net.mcreator.jujutsufaith.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shows the remaining overtime cooldown on the action bar. It shows nothing if the key is missing
 * or the end tick has passed.
 */
public class DisplayOvertimeCooldownProcedure {
	public static void execute(LevelAccessor world, Player player) {
			if (player.getPersistentData().m_128441_("OvertimeCooldownEnd")) {
				// 1. Get the end tick time from the player's NBT data
				long cooldownEndTime = player.getPersistentData().m_128454_("OvertimeCooldownEnd");

				// 2. Get the current world time
				long currentTime = world.m_6106_().m_6793_();

				// Nothing is shown once the game time reaches the end tick. The key itself is not
				// removed here.
				if (currentTime < cooldownEndTime) {
					// 3. Calculate remaining seconds:
					long remainingTicks = cooldownEndTime - currentTime;

					// Convert to seconds (20 ticks per second)
				long remainingSeconds = remainingTicks / 20;

					// Calculate minutes and seconds for display
				long minutes = remainingSeconds / 60;
				// Integer division truncates. For example, 1250 ticks gives 62 s, shown as "1m
				// 2s".
				long seconds = remainingSeconds % 60;

					// 4. Display the timer on the action bar (true = action bar)
				player.m_5661_(Component.m_237113_("§c⏳ Overtime: §f" + minutes + "m " + seconds + "s"), true);
				}
			}
    }
}
