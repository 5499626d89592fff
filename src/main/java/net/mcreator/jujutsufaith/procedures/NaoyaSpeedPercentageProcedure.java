/*
 * Drives a speed-percentage selector for a player: while the persistent PRESS_Z flag is set,
 * strength steps from 0 to 10 and wraps, and is published as naoya_speed_pct with an action-bar
 * meter. On release the value stays, a "LOCKED" message appears once, and the skill field is reset
 * to 0.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class NaoyaSpeedPercentageProcedure {
   public NaoyaSpeedPercentageProcedure() {
   }

   public static void execute(LevelAccessor world, Entity entity) {
      if (entity == null) {
         return;
      } else {
         if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
         }

         CompoundTag nbt = entity.getPersistentData();
         boolean holding = nbt.m_128471_("PRESS_Z");
         int strength = (int) nbt.m_128459_("naoya_pct_strength");
         // Stored as a double and clamped to 0..10 on read, so out-of-range data cannot push the
         // percentage past 100.
         strength = Math.max(0, Math.min(10, strength));

         if (holding) {
            double cnt1 = nbt.m_128459_("naoya_pct_cnt1") + 1.0D;
            nbt.m_128347_("naoya_pct_cnt1", cnt1);
            // The counter rises once per call while held and strength steps on counts 1, 5, 9 and
            // so on: a fresh press from 0 goes 0 to 10% on the first call. It is not reset on
            // release, so that phase carries over between presses.
            if ((int)cnt1 % 4 == 1) {
               strength++;
               if (strength > 10) strength = 0;
               nbt.m_128347_("naoya_pct_strength", strength);
            }

            double pct = strength * 10.0D;
            nbt.m_128347_("naoya_speed_pct", pct);

            player.m_5661_(Component.m_237113_("§6§l24FPS §8| §eSpeed: " + bar(pct) + " §7(" + (int)pct + "%)"), true);

            nbt.m_128379_("naoya_pct_ramping", true);
            nbt.m_128379_("naoya_pct_was_holding", true);
            nbt.m_128347_("skill", 1914);

         } else {
            double pct = strength * 10.0D;
            nbt.m_128347_("naoya_speed_pct", pct);

            // was_holding makes the locked message show only on the first call after release.
            boolean wasHolding = nbt.m_128471_("naoya_pct_was_holding");
            if (wasHolding) {
               player.m_5661_(Component.m_237113_("§6§l24FPS LOCKED §8| §eSpeed: " + bar(pct) + " §7(" + (int)pct + "%)"), true);
            }

            nbt.m_128379_("naoya_pct_ramping", false);
            nbt.m_128379_("naoya_pct_was_holding", false);
            nbt.m_128347_("skill", 0);
         }
         return;
      }
   }

   private static String bar(double pct) {
      // Eight cells, rounded: 50% fills 4, 30% fills 2 (2.4) and 70% fills 6 (5.6).
      int filled = (int) Math.round(pct / 100.0D * 8);
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < 8; ++i) {
         sb.append(i < filled ? "§4█" : "§8▁");
      }

      return sb.toString();
   }
}
