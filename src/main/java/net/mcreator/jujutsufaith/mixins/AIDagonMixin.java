/*
 * Adds behaviour at the head of the targeted jujutsucraft Dagon AI procedure without cancelling
 * it, so the original execute still runs afterwards. While the entity is alive and has the
 * DOMAIN_EXPANSION effect on a server level, it joins a shared scoreboard team. When domain_clash
 * is at most 0 it also gets boosts and summons creatures around the stored domain center. Each
 * summon's UUID and age live in a list tag in the owner's persistent data, which manageSummons
 * walks each call to steer, heal and expire them. Once those conditions fail, cleanupSummons and
 * cleanupTeam undo the summons and the team membership.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIDagonProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIDagonProcedure.class, remap = false)
public class AIDagonMixin {

    /**
     * The team name is global to the scoreboard, so every Dagon in the same world shares one team
     * and its members.
     */
    private static final String DAGON_DOMAIN_TEAM_NAME = "JJK_DAGON_DOMAIN";

    /**
     * Persistent-data key for a list of compound tags holding uuid, age and an optional type.
     */
    private static final String DAGON_SUMMONS_KEY = "dagon_summons";

    /**
     * No cancellable flag: returning early only skips these extras, not the original procedure.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void dagonEnhancements(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Only living entities are handled; a dead one has its summons and team cleaned up first.
        // The pattern binding supplies living for the effect checks.
        if (entity == null || !(entity instanceof LivingEntity living)) return;
        // Cleanup runs on every call while this holds; both helpers do little once the list key
        // and team membership are gone.
        if (!entity.m_6084_()) {
            cleanupSummons(entity);
            cleanupTeam(entity);
            return;
        }

        // Only activate if in Domain
        boolean inDomain = living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        if (!inDomain) {
            cleanupSummons(entity);
            cleanupTeam(entity);
            return;
        }

        if (!(world instanceof ServerLevel serverLevel)) return;

        // Check Domain Clash Status
        double clashValue = entity.getPersistentData().m_128459_("domain_clash");
        // A value of 0 or below counts as a won clash; positive values keep team and summon upkeep
        // running but skip boosts and new spawns.
        boolean clashWon = clashValue <= 0;

        // Team Management
        Scoreboard scoreboard = serverLevel.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(DAGON_DOMAIN_TEAM_NAME);
        // The team is created on first need with three fixed settings and the AQUA colour; later
        // calls reuse it.
        if (team == null) {
            team = scoreboard.m_83492_(DAGON_DOMAIN_TEAM_NAME);
            team.m_83355_(false);
            team.m_83362_(true);
            team.m_83351_(ChatFormatting.AQUA);
        }
        // Membership is checked first so the scoreboard add is not repeated every call.
        if (!team.m_6809_().contains(entity.m_6302_())) {
            scoreboard.m_6546_(entity.m_6302_(), team);
        }

        // --- Domain Effect Logic based on Clash ---
        if (clashWon) {
            // Periodic strength boost for Dagon
            if (entity.f_19797_ % 40 == 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 1, false, false));
            }

            // Halve the remaining technique cooldown
            if (living.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
                MobEffectInstance eff = living.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
                // Halving every third tick while over 5: for example 200 becomes 100, 50, 25, 12,
                // 6, then 3, where it stops. The old instance eff is still read after removal to
                // copy its effect and amplifier into the shorter one.
                if (eff.m_19557_() > 5 && entity.f_19797_ % 3 == 0) {
                    int newDuration = Math.max(1, eff.m_19557_() / 2);
                    living.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
                    if (newDuration > 1) {
                        living.m_7292_(new MobEffectInstance(eff.m_19544_(), newDuration, eff.m_19564_(), false, false));
                    }
                }
            }
        }

        // --- Summon Management (Persistence) ---
        manageSummons(serverLevel, entity, team);

        // --- Enhanced Summoning ---
        // Only spawn while the clash is won
        if (clashWon && entity.f_19797_ % 40 == 0) {
            spawnSeaCreatures(serverLevel, entity, team);
        }
    }

    /**
     * Spawns 2 to 4 creatures per call at random points 3 to 11 blocks from the domain center and
     * 0 to 3 blocks above it; for example angle 0 and radius 5 places the spawn 5 blocks along +x.
     */
    private static void spawnSeaCreatures(ServerLevel level, Entity owner, PlayerTeam team) {
        // Spawn around the domain center; skip if it is unknown
        if (!owner.getPersistentData().m_128441_("x_pos_doma") ||
                !owner.getPersistentData().m_128441_("y_pos_doma") ||
                !owner.getPersistentData().m_128441_("z_pos_doma")) {
            return;
        }

        double centerX = owner.getPersistentData().m_128459_("x_pos_doma");
        double centerY = owner.getPersistentData().m_128459_("y_pos_doma");
        double centerZ = owner.getPersistentData().m_128459_("z_pos_doma");

        int count = 2 + level.f_46441_.m_188503_(3); // 2-4 minions per cycle

        for (int i = 0; i < count; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double radius = 3.0 + level.f_46441_.m_188500_() * 8.0;
            double spawnX = centerX + Math.cos(angle) * radius;
            double spawnZ = centerZ + Math.sin(angle) * radius;
            double spawnY = centerY + level.f_46441_.m_188500_() * 3.0; // Add some height variance

            // Randomize creature type
            int creatureChoice = level.f_46441_.m_188503_(100);
            EntityType<?> type;
            if (creatureChoice < 60) type = EntityType.f_20455_;
            else if (creatureChoice < 80) type = EntityType.f_20480_;
            else if (creatureChoice < 90) type = EntityType.f_20556_; // Rare
            else type = EntityType.f_20489_;

            BlockPos spawnPos = BlockPos.m_274561_(spawnX, spawnY, spawnZ);

            // Climbs one block at a time until m_60795_ holds or the height from m_151558_ is
            // reached.
            if (!level.m_8055_(spawnPos).m_60795_()) {
                // Move up until an air block is found
                while (!level.m_8055_(spawnPos).m_60795_() && spawnPos.m_123342_() < level.m_151558_()) {
                    spawnPos = spawnPos.m_7494_();
                }
            }

            // A null or non-living result fails the instanceof check and is neither configured nor
            // tracked.
            Entity creature = type.m_262496_(level, spawnPos, MobSpawnType.MOB_SUMMONED);
            if (creature instanceof LivingEntity livingCreature) {
                livingCreature.m_20242_(true);
                livingCreature.m_20301_(livingCreature.m_6062_());

                // Assign Team
                level.m_6188_().m_6546_(creature.m_6302_(), team);

                // Assign Target if Dagon has one
                if (owner instanceof Mob dagon && dagon.m_5448_() != null) {
                    if (livingCreature instanceof Mob mobCreature) {
                        mobCreature.m_6710_(dagon.m_5448_());
                        mobCreature.m_21530_();
                    }
                }

                // Brief speed boost
                livingCreature.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1, false, false));

                // Tracking lets manageSummons age the creature and cleanupSummons discard it;
                // untracked summons are left alone.
                trackSummon(owner, creature);
            }
        }
    }

    // --- Persistence Logic ---

    private static void manageSummons(ServerLevel serverLevel, Entity owner, PlayerTeam team) {
        // Rebuilds the summon list on each call. Entries whose UUID no longer resolves to a live
        // LivingEntity are dropped, survivors are maintained and aged, and those reaching age 2400
        // are discarded.
        if (!owner.getPersistentData().m_128441_(DAGON_SUMMONS_KEY)) return;

        ListTag list = owner.getPersistentData().m_128437_(DAGON_SUMMONS_KEY, 10);
        ListTag updatedList = new ListTag();

        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag compound)) continue;
            UUID id = compound.m_128342_("uuid");
            Entity creature = serverLevel.m_8791_(id);

            if (creature instanceof LivingEntity livingCreature && creature.m_6084_()) {
                // Maintain Properties
                if (!team.m_6809_().contains(creature.m_6302_())) {
                    serverLevel.m_6188_().m_6546_(creature.m_6302_(), team);
                }

                // Keep air supply full, no gravity and no fall damage
                livingCreature.m_20301_(livingCreature.m_6062_());
                livingCreature.m_20242_(true);
                livingCreature.f_19789_ = 0;

                // Small random drift
                double moveX = (serverLevel.f_46441_.m_188500_() - 0.5) * 0.08;
                double moveY = (serverLevel.f_46441_.m_188500_() - 0.5) * 0.04;
                double moveZ = (serverLevel.f_46441_.m_188500_() - 0.5) * 0.08;

                // Force Target
                if (owner instanceof Mob dagon && dagon.m_5448_() != null) {
                    if (livingCreature instanceof Mob mobCreature) {
                        if (mobCreature.m_5448_() == null) {
                            mobCreature.m_6710_(dagon.m_5448_());
                        }
                    }
                }

                // Move towards target
                if (livingCreature instanceof Mob mob && mob.m_5448_() != null) {
                    double dx = mob.m_5448_().m_20185_() - livingCreature.m_20185_();
                    double dz = mob.m_5448_().m_20189_() - livingCreature.m_20189_();
                    // Horizontal distance only; beyond 2 blocks a 0.1 push along the unit vector
                    // is added. Example: a target 10 blocks east gives dx/distance = 1, so moveX
                    // gains 0.1.
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    if (distance > 2.0) {
                        moveX += (dx / distance) * 0.1;
                        moveZ += (dz / distance) * 0.1;
                    }
                }

                // The push is added to the current velocity and the sum is scaled by 0.9, which
                // damps build-up over repeated calls.
                livingCreature.m_20256_(livingCreature.m_20184_().m_82520_(moveX, moveY, moveZ).m_82490_(0.9));

                // Slow regeneration
                if (livingCreature.f_19797_ % 100 == 0) {
                    livingCreature.m_5634_(1.0f);
                }

                // Lifespan limit
                compound.m_128405_("age", compound.m_128451_("age") + 1);
                // age counts manageSummons calls, so a summon is discarded on its 2400th upkeep.
                if (compound.m_128451_("age") < 2400) {
                    updatedList.add(compound);
                } else {
                    creature.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        }
        // Writing updatedList back is what removes dropped and expired entries from the owner.
        owner.getPersistentData().m_128365_(DAGON_SUMMONS_KEY, updatedList);
    }

    /**
     * Appends a uuid/age/type record. The key is created first so m_128437_ reads an existing
     * list, and the list is put back afterwards.
     */
    private static void trackSummon(Entity owner, Entity summon) {
        if (owner == null || summon == null) return;
        if (!owner.getPersistentData().m_128441_(DAGON_SUMMONS_KEY)) {
            owner.getPersistentData().m_128365_(DAGON_SUMMONS_KEY, new ListTag());
        }
        ListTag list = owner.getPersistentData().m_128437_(DAGON_SUMMONS_KEY, 10);
        CompoundTag summonData = new CompoundTag();
        summonData.m_128362_("uuid", summon.m_20148_());
        summonData.m_128405_("age", 0);
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(summon.m_6095_());
        // type is stored only when the registry returns a key for the entity type; nothing here
        // reads it back.
        if (entityId != null) summonData.m_128359_("type", entityId.toString());
        list.add(summonData);
        owner.getPersistentData().m_128365_(DAGON_SUMMONS_KEY, list);
    }

    /**
     * Discards every tracked summon that is still found and alive, then deletes the key; on a
     * non-server level the key is deleted without discarding anything.
     */
    private static void cleanupSummons(Entity owner) {
        if (owner == null || !owner.getPersistentData().m_128441_(DAGON_SUMMONS_KEY)) return;
        if (owner.m_9236_() instanceof ServerLevel serverLevel) {
            ListTag list = owner.getPersistentData().m_128437_(DAGON_SUMMONS_KEY, 10);
            for (Tag tag : list) {
                if (!(tag instanceof CompoundTag compound)) continue;
                UUID id = compound.m_128342_("uuid");
                Entity creature = serverLevel.m_8791_(id);
                if (creature != null && creature.m_6084_()) {
                    creature.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        }
        owner.getPersistentData().m_128473_(DAGON_SUMMONS_KEY);
    }

    /**
     * Removes the entity from the shared team and deletes the team once it has no members, so a
     * team still holding summons or other Dagons stays.
     */
    private static void cleanupTeam(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            Scoreboard scoreboard = serverLevel.m_6188_();
            PlayerTeam team = scoreboard.m_83489_(DAGON_DOMAIN_TEAM_NAME);
            if (team != null) {
                if (team.m_6809_().contains(entity.m_6302_())) {
                    scoreboard.m_6519_(entity.m_6302_(), team);
                }
                if (team.m_6809_().isEmpty()) {
                    scoreboard.m_83475_(team);
                }
            }
        }
    }
}
