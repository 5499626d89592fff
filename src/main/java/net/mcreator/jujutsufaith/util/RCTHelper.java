/*
 * Reports whether a player currently has the mob effect registered as jujutsucraft:jackpot; if
 * that effect is not registered, the answer is false.
 */
package net.mcreator.jujutsufaith.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class RCTHelper {
    
    public static boolean hasInfiniteOutput(Player player) {
        MobEffect jackpot = ForgeRegistries.MOB_EFFECTS
                .getValue(new ResourceLocation("jujutsucraft", "jackpot"));
        if (jackpot != null && player.m_21023_(jackpot)) return true;
        return false;
    }
}
