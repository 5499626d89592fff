package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Dagon's domain (technique 8) for a player caster: water breathing and swim speed while the
 * domain holds and the clash is not lost, and, when the caster allows sea creatures, a few
 * summoned water creatures around the domain centre. Every summon is handed to
 * DomainLifecycleManager, which discards it when the domain ends or the owner dies.
 */
public class DagonDomainBuffsProcedure {
    /** At most this many tracked summons are alive at once. */
    private static final int MAX_ALIVE_SUMMONS = 6;

    public static void execute(Level level, Entity entity) {
        if (entity == null || !entity.m_6084_() || !(entity instanceof LivingEntity))
            return;
        LivingEntity living = (LivingEntity) entity;
        if (!living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            return;
        // A missing "domain_clash" key reads as 0, so an owner with no clash record counts as
        // having won, as for the Jogo and Hanami domains.
        if (entity.getPersistentData().m_128459_("domain_clash") > 0)
            return;

        // Water breathing and swimming buffs, renewed every 40 ticks so they never lapse.
        if (entity.f_19797_ % 40 == 0) {
            // Both effects last 60 ticks against a 40-tick renewal, leaving a 20-tick overlap so
            // they never lapse.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, false, false));
            // Amplifier 1, one level above the effect on the previous line.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 60, 1, false, false));
        }

        // Sea creatures every 60 ticks, when the caster's Domain Control setting allows them.
        if (entity.f_19797_ % 60 == 0 && level instanceof ServerLevel serverLevel) {
            // Non-players, and players without the capability, always allow sea creatures.
            boolean seaCreaturesAllowed = true;
            if (entity instanceof Player p) {
                seaCreaturesAllowed = p.getCapability(DomainControlCapability.INSTANCE)
                        .map(DomainControlCapability.IDomainControl::isDagonSeaCreaturesEnabled)
                        .orElse(true);
            }
            // Only tracked summons still alive count, so dead or removed ones free a slot. At 6
            // alive, nothing spawns.
            if (seaCreaturesAllowed && countAliveSummons(serverLevel, entity) < MAX_ALIVE_SUMMONS) {
                spawnSeaCreature(serverLevel, entity);
            }
        }
    }

    private static void spawnSeaCreature(ServerLevel level, Entity owner) {
        // Each axis falls back to the owner's current position when its stored domain coordinate
        // is missing.
        double centerX = owner.getPersistentData().m_128441_("x_pos_doma") ? owner.getPersistentData().m_128459_("x_pos_doma") : owner.m_20185_();
        double centerY = owner.getPersistentData().m_128441_("y_pos_doma") ? owner.getPersistentData().m_128459_("y_pos_doma") : owner.m_20186_();
        double centerZ = owner.getPersistentData().m_128441_("z_pos_doma") ? owner.getPersistentData().m_128459_("z_pos_doma") : owner.m_20189_();
        // A point 3 to 11 blocks from the centre, up to 3 blocks above it.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        // With random values in [0, 1), the radius lies in [3, 11) and the height offset in [0,
        // 3).
        double radius = 3.0 + level.f_46441_.m_188500_() * 8.0;
        BlockPos spawnPos = BlockPos.m_274561_(centerX + Math.cos(angle) * radius,
                centerY + level.f_46441_.m_188500_() * 3.0, centerZ + Math.sin(angle) * radius);
        // Climb to the first free block so the creature does not spawn inside the ground.
        while (!level.m_8055_(spawnPos).m_60795_() && spawnPos.m_123342_() < level.m_151558_()) {
            // The second condition bounds the climb, so a column with no free block still ends the
            // loop.
            spawnPos = spawnPos.m_7494_();
        }
        // The same creature mix as Dagon's own domain: mostly the common type, some the rarer one.
        EntityType<?> type = level.f_46441_.m_188503_(100) < 70 ? EntityType.f_20455_ : EntityType.f_20480_;
        // A failed spawn gives no LivingEntity, so nothing is tracked.
        Entity creature = type.m_262496_(level, spawnPos, MobSpawnType.MOB_SUMMONED);
        if (creature instanceof LivingEntity livingCreature) {
            // No gravity and a full air supply let water creatures hover and live on land.
            livingCreature.m_20242_(true);
            livingCreature.m_20301_(livingCreature.m_6062_());
            // Only tracked creatures count toward MAX_ALIVE_SUMMONS and are removed with the
            // domain.
            DomainLifecycleManager.trackSummonedEntity(owner, creature);
        }
    }

    private static int countAliveSummons(ServerLevel level, Entity owner) {
        if (!owner.getPersistentData().m_128441_("dagon_summons"))
            return 0;
        int alive = 0;
        // Type 10 selects compound entries; the list is read again on every call.
        ListTag list = owner.getPersistentData().m_128437_("dagon_summons", 10);
        for (Tag tag : list) {
            // Entries without a uuid, and entities that are gone or dead, do not count.
            if (tag instanceof CompoundTag compound && compound.m_128403_("uuid")) {
                Entity e = level.m_8791_(compound.m_128342_("uuid"));
                if (e != null && e.m_6084_())
                    alive++;
            }
        }
        return alive;
    }
}
