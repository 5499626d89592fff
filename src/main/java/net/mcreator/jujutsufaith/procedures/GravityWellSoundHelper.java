/*
 * Plays the gravity well's mod sounds at a point, with one method for the activation sound and one
 * for each of three build sounds. Each sounds only in a ServerLevel, at the block that contains
 * the point.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.LevelAccessor;

public class GravityWellSoundHelper {

    public static void playActivateSound(LevelAccessor world, double x, double y, double z) {
        if (world instanceof ServerLevel serverLevel) {
            // With no player excluded, nearby players all hear it; a volume of 4.0 raises the
            // hearing range from the default 16 blocks to 64.
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.GRAVITY_WELL_ACTIVATE.get(),
                    SoundSource.PLAYERS, 4.0f, 1.0f);
        }
    }

    public static void playBuildSound1(LevelAccessor world, double x, double y, double z) {
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.GRAVITY_WELL_BUILD_1.get(),
                    SoundSource.PLAYERS, 4.0f, 1.0f);
        }
    }

    public static void playBuildSound2(LevelAccessor world, double x, double y, double z) {
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.GRAVITY_WELL_BUILD_2.get(),
                    SoundSource.PLAYERS, 4.0f, 1.0f);
        }
    }

    public static void playBuildSound3(LevelAccessor world, double x, double y, double z) {
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.GRAVITY_WELL_BUILD_3.get(),
                    SoundSource.PLAYERS, 4.0f, 1.0f);
        }
    }
}
