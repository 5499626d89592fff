/*
 * Runs at the end of each server-side player tick and switches vision modes for players who hold a
 * six-eyes effect. With a head item in the forge:blindfold tag, the player keeps
 * SIX_EYES_BLINDVISION and every 20 ticks receives a FakeGlowPacket listing nearby living entities
 * within 15 blocks. Without the blindfold, that effect is removed and the packet covers 64 blocks
 * every 30 ticks. Players without a six-eyes effect lose SIX_EYES_BLINDVISION and are sent an
 * empty FakeGlowPacket.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.network.FakeGlowPacket;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SixEyesWithBlindfoldProcedure {

    // 每个玩家独立的更新计数
    private static final Map<Player, Integer> effectUpdateCounters = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Each tick raises both phases, so handling only END does the work once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;
        // A ServerPlayer is needed as the packet recipient.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        if (hasOriginalSixEyes(player)) {
            ItemStack headItem = player.m_6844_(EquipmentSlot.HEAD);
            boolean hasBlindfold = headItem.m_204117_(
                    ItemTags.create(new ResourceLocation("forge:blindfold"))
            );

            if (hasBlindfold) {
                handleBlindfoldMode(player, serverPlayer);
            } else {
                handleNormalMode(player, serverPlayer);
            }
        } else {
            // 清理所有效果
            cleanupEffects(player, serverPlayer);
        }
    }

    private static void handleBlindfoldMode(Player player, ServerPlayer serverPlayer) {
        if (ModEffects.SIX_EYES_BLINDVISION != null && ModEffects.SIX_EYES_BLINDVISION.get() != null) {
            // Renewed to 40 ticks on every tick while the blindfold stays on. Taking the blindfold
            // off removes the effect at once through handleNormalMode.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.SIX_EYES_BLINDVISION.get(),
                    40,
                    0,
                    false, false
            ));
        }

        // merge stores 1 for a player with no entry, otherwise adds 1, and returns the new count.
        // Entries are keyed weakly on the Player object. Both modes share this counter and
        // cleanupEffects leaves it unchanged, so a mode switch carries the count over.
        int effectUpdateCounter = effectUpdateCounters.merge(player, 1, Integer::sum);
        if (effectUpdateCounter >= 20) {
            // Resetting to 0 gives one packet per 20 ticks: the count runs 1 to 20 and the packet
            // is sent at 20.
            effectUpdateCounters.put(player, 0);
            sendFakeGlowPacket(player, serverPlayer, 15.0);
        }
    }

    private static void handleNormalMode(Player player, ServerPlayer serverPlayer) {
        if (ModEffects.SIX_EYES_BLINDVISION != null && ModEffects.SIX_EYES_BLINDVISION.get() != null) {
            player.m_21195_(ModEffects.SIX_EYES_BLINDVISION.get());
        }

        int effectUpdateCounter = effectUpdateCounters.merge(player, 1, Integer::sum);
        if (effectUpdateCounter >= 30) {
            effectUpdateCounters.put(player, 0);
            sendFakeGlowPacket(player, serverPlayer, 64.0);
        }
    }

    private static void sendFakeGlowPacket(Player player, ServerPlayer serverPlayer, double range) {
        Vec3 center = player.m_20182_();
        // The search area is a cube reaching range blocks along each axis, so its corners lie
        // beyond range. Example: range 15 gives a 30-block cube.
        AABB area = new AABB(
                center.f_82479_ - range, center.f_82480_ - range, center.f_82481_ - range,
                center.f_82479_ + range, center.f_82480_ + range, center.f_82481_ + range
        );

        List<Entity> nearby = player.m_9236_().m_45933_(player, area);
        List<Integer> glowIds = new ArrayList<>();

        for (Entity entity : nearby) {
            // Keeps living entities other than the player that pass player.m_142582_, collecting
            // their m_19879_ ids.
            if (entity instanceof LivingEntity && entity != player && player.m_142582_(entity)) {
                glowIds.add(entity.m_19879_());
            }
        }

        PacketHandler.sendToPlayer(new FakeGlowPacket(glowIds), serverPlayer);
    }

    private static void cleanupEffects(Player player, ServerPlayer serverPlayer) {
        if (ModEffects.SIX_EYES_BLINDVISION != null && ModEffects.SIX_EYES_BLINDVISION.get() != null) {
            player.m_21195_(ModEffects.SIX_EYES_BLINDVISION.get());
        }

        // Sent on every tick to each player without a six-eyes effect, carrying no ids.
        PacketHandler.sendToPlayer(new FakeGlowPacket(List.of()), serverPlayer);
    }

    private static boolean hasOriginalSixEyes(LivingEntity entity) {
        if (entity == null) return false;

        // Matches any active effect whose description id contains "six_eyes" or "sixeyes",
        // excluding the blindvision effect this class applies itself.
        for (MobEffectInstance effect : entity.m_21220_()) {
            if (ModEffects.SIX_EYES_BLINDVISION != null
                    && effect.m_19544_() == ModEffects.SIX_EYES_BLINDVISION.get()) continue;
            // Lower-casing makes the match case-insensitive. The first matching effect returns
            // true, and an entity with no effects returns false.
            String effectName = effect.m_19544_().m_19481_().toLowerCase();
            if (effectName.contains("six_eyes") || effectName.contains("sixeyes")) {
                return true;
            }
        }
        return false;
    }
}
