/*
 * Holds a 20 interval and a last-check time; execute does nothing when called.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.world.level.LevelAccessor;

public class BlackFlashTrackerTickProcedure {
    private static final long CHECK_INTERVAL = 20;
    private static long lastCheckTime = 0;

    public static void execute(LevelAccessor world) {
    }
}
