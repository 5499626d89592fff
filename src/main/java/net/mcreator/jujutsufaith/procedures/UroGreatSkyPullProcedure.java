/*
 * Runs a staged ground-pull attack as a series of execute calls, keeping its step counter and
 * positions in the caster's persistent data. On the first call, when uro_cnt1 is below 0.5, it
 * launches the caster upward and applies the warp effect around it. Each later call reads uro_cnt1
 * as cnt1 and stores cnt1 + 1. Steps 1–14 hold the rise, 15–22 hover and spawn fabric, 23–60 orbit
 * terrain shards beside the caster's hand while dragging nearby living entities in, step 60 lands
 * the impact, and 61–78 bring the caster down, after which cleanup restores tagged shards and
 * clears the state keys.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;
import java.util.function.Consumer;

import net.mcreator.jujutsucraft.entity.EntityCrackEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.util.VelthoricFabricHelper;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static methods, so all progress lives in each caster's persistent data rather than in
 * this class.
 */
public class UroGreatSkyPullProcedure {
	/**
	 * Called once per step with the caster; nothing happens unless world is a ServerLevel, and
	 * positions are taken from the entity itself.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel serverLevel) {
			// Серверная версия entity существует только на сервере; defensive guard
			if (entity.m_9236_().m_5776_())
				return;
			// The double read returns 0 for a missing key, so a caster that has never used the
			// skill, or has just been cleaned up, reads 0 and takes the launch branch.
			double uroCnt1 = entity.getPersistentData().m_128459_("uro_cnt1");
			double uroCnt2 = entity.getPersistentData().m_128459_("uro_cnt2");
			// uro_cnt2 counts every call, but the launch branch resets it to 0 straight after this
			// write.
			entity.getPersistentData().m_128347_("uro_cnt2", uroCnt2 + 1.0D);
			// Launch branch: sets the counter to 1 and phase to 0, clears three effects, stops
			// motion and then throws the caster upward.
			if (uroCnt1 < 0.5) {
				entity.getPersistentData().m_128347_("uro_cnt1", 1.0D);
				entity.getPersistentData().m_128347_("uro_cnt2", 0.0D);
				entity.getPersistentData().m_128347_("greatPull_phase", 0.0D);
				if (entity instanceof LivingEntity l) {
					l.m_21195_(MobEffects.f_19591_);
					l.m_21195_(MobEffects.f_19620_);
					l.m_21195_(MobEffects.f_19597_);
					l.m_20256_(Vec3.f_82478_);
					l.f_19789_ = 0.0F;
					// _adm is true only for players matching m_7500_; for them the cooldown (90
					// ticks) and technique (105 ticks) effects are skipped.
					final boolean _adm = l instanceof Player _plr && _plr.m_7500_();
					if (!_adm)
						l.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 90, 0, false, false));
					if (!_adm)
						l.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 105, 0, false, false));
					if (l.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
						l.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(-18);
				}
				PlayAnimationProcedure.execute(world, entity);
				// The launch position is stored as the pull center, but every later step
				// overwrites it, first with the ground point below and then with the hand point.
				Vec3 c = entity.m_20182_();
				entity.getPersistentData().m_128347_("greatPull_cx", c.f_82479_);
				entity.getPersistentData().m_128347_("greatPull_cy", c.f_82480_);
				entity.getPersistentData().m_128347_("greatPull_cz", c.f_82481_);
				serverLevel.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.6F, 0.5F);
				serverLevel.m_8767_(ParticleTypes.f_123760_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 42, 3.0D, 1.5D, 3.0D, 0.18D);
				// Applies the warp effect for 90 ticks to the caster and to other players nearby;
				// see triggerWarp.
				triggerWarp(serverLevel, entity, 90);
				// Высокий прыжок вверх с небольшим смещением в сторону взгляда.
				Vec3 look = entity.m_20154_().m_82541_();
				// The look is mostly replaced by an upward component and renormalized before
				// scaling. Example: looking straight along +X gives (0.16, 0.987, 0), length about
				// 1.0, scaled to about (0.93, 5.73, 0), then +1.35 on Y gives about (0.93, 7.08,
				// 0).
				Vec3 dir = new Vec3(look.f_82479_ * 0.16D, 0.987D, look.f_82481_ * 0.16D).m_82541_().m_82490_(5.8D);
				dir = new Vec3(dir.f_82479_, dir.f_82480_ + 1.35D, dir.f_82481_);
				// Velocity is zeroed, then set, the two motion flags are raised and ground contact
				// and fall distance are cleared, so the caster leaves the ground on this step.
				entity.m_20256_(Vec3.f_82478_);
				entity.m_20256_(dir);
				entity.f_19812_ = true;
				entity.f_19864_ = true;
				entity.f_19789_ = 0;
				entity.m_6853_(false);
				// For players the flying ability flag is cleared and m_6885_ is called to push the
				// change, then the same vector is applied again through the Player reference.
				if (entity instanceof Player _p) {
					_p.m_150110_().f_35935_ = false;
					_p.m_6885_();
					_p.m_20256_(dir);
					_p.f_19812_ = true;
					_p.f_19789_ = 0;
					_p.m_6853_(false);
				}
				// The launch vector is kept under greatPull_jumpX/Y/Z; cleanup removes these keys.
				entity.getPersistentData().m_128347_("greatPull_jumpX", dir.f_82479_);
				entity.getPersistentData().m_128347_("greatPull_jumpY", dir.f_82480_);
				entity.getPersistentData().m_128347_("greatPull_jumpZ", dir.f_82481_);
				serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1.7F, 0.72F);
				serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_12639_, SoundSource.PLAYERS, 1.5F, 1.05F);
				serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 26, 0.6D, 0.25D, 0.6D, 0.14D);
				serverLevel.m_8767_(ParticleTypes.f_123813_, entity.m_20185_(), entity.m_20186_() + 0.5D, entity.m_20189_(), 4, 0.25D, 0.25D, 0.25D, 0.07D);
				System.out.println("[GreatSkyPull] HIGH Jump triggered for " + entity.m_7755_().getString() + " dir " + dir);
				// Returning keeps the launch call away from the step logic; uro_cnt1 is now 1, so
				// the next call runs step 1.
				return;
			}
			// phase stays 0 until the impact at step 60 sets it to 1, and the landing branch
			// requires 1.
			double phase = entity.getPersistentData().m_128459_("greatPull_phase");
			Vec3 center = new Vec3(entity.getPersistentData().m_128459_("greatPull_cx"), entity.getPersistentData().m_128459_("greatPull_cy"),
					entity.getPersistentData().m_128459_("greatPull_cz"));
			// cnt1 is the value before this call's increment, so the second call overall sees 1,
			// the third sees 2, and so on; the same next value is also mirrored into the plain
			// cnt1 key.
			double cnt1 = uroCnt1;
			entity.getPersistentData().m_128347_("uro_cnt1", cnt1 + 1.0D);
			entity.getPersistentData().m_128347_("cnt1", cnt1 + 1.0D);
			// Фаза 1 — подъём в воздух.
			if (cnt1 >= 1 && cnt1 <= 14) {
				// Only step 1 matches; it reapplies the launch vector, and if the caster still
				// reports ground contact it is teleported 6.5 blocks up with a softer velocity of
				// 35% of the launch XZ and 1.15 upward.
				if (cnt1 >= 0.5 && cnt1 < 1.5) {
					// Повторяем прыжок на следующем тике.
					Vec3 look = entity.m_20154_().m_82541_();
					Vec3 dir = new Vec3(look.f_82479_ * 0.16D, 0.987D, look.f_82481_ * 0.16D).m_82541_().m_82490_(5.8D);
					dir = new Vec3(dir.f_82479_, dir.f_82480_ + 1.35D, dir.f_82481_);
					entity.m_20256_(Vec3.f_82478_);
					entity.m_20256_(dir);
					entity.f_19812_ = true;
					entity.f_19864_ = true;
					entity.f_19789_ = 0;
					entity.m_6853_(false);
					if (entity instanceof Player _p) {
						_p.m_20256_(dir);
						_p.f_19812_ = true;
						_p.f_19789_ = 0;
						_p.m_6853_(false);
					}
					// Если сущность всё ещё на земле — поднимаем её телепортом на +6.5.
					if (entity.m_20096_()) {
						entity.m_6021_(entity.m_20185_(), entity.m_20186_() + 6.5D, entity.m_20189_());
						Vec3 blend2 = new Vec3(dir.f_82479_ * 0.35D, 1.15D, dir.f_82481_ * 0.35D);
						entity.m_20256_(blend2);
						if (entity instanceof Player _p) {
							_p.m_20256_(blend2);
						}
						System.out.println("[GreatSkyPull] Fallback HIGH teleport for " + entity.m_7755_().getString());
					}
				} else if (cnt1 > 3 && cnt1 < 14) {
					// Мягкое удержание подъёма: скорость по Y не ниже 0.26.
					Vec3 m = entity.m_20184_();
					// Steps 4 to 13 decay upward speed by 6% per call but never below 0.26: at vy
					// 1.0 it becomes 0.94, at vy 0.2 it is raised to 0.26. Horizontal speed keeps
					// 97%.
					double upTarget = Math.max(0.26D, m.f_82480_ * 0.94D);
					entity.m_20256_(new Vec3(m.f_82479_ * 0.97D, upTarget, m.f_82481_ * 0.97D));
					entity.f_19812_ = true;
					if (entity instanceof Player _p) {
						_p.f_19812_ = true;
					}
					if (entity instanceof LivingEntity l) {
						l.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 10, 0, false, false));
					}
				} else if ((cnt1 >= 1.5 && cnt1 < 2.5) || (cnt1 >= 2.5 && cnt1 < 3.5)) {
					// Дополнительный толчок вверх, XZ не меняем.
					Vec3 m = entity.m_20184_();
					// Steps 2 and 3 add 0.22 to the current Y speed. Step 14 matches none of the
					// three branches and only gets particles and the center update.
					entity.m_20256_(new Vec3(m.f_82479_, m.f_82480_ + 0.22D, m.f_82481_));
					entity.f_19812_ = true;
					if (entity instanceof Player _p) {
						_p.f_19812_ = true;
					}
				}
				// Trail particles appear on even steps only.
				if (cnt1 % 2 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 4, 0.3D, 0.2D, 0.3D, 0.02D);
					serverLevel.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2, 0.2D, 0.2D, 0.2D, 0.02D);
				}
				// Each rising step re-records the point returned by
				// GravityTerrainTearHelper.findGroundY under the caster as the stored center.
				Vec3 up = new Vec3(entity.m_20185_(), GravityTerrainTearHelper.findGroundY(serverLevel, entity.m_20185_(), entity.m_20189_(),
						entity.m_20186_()), entity.m_20189_());
				entity.getPersistentData().m_128347_("greatPull_cx", up.f_82479_);
				entity.getPersistentData().m_128347_("greatPull_cy", up.f_82480_);
				entity.getPersistentData().m_128347_("greatPull_cz", up.f_82481_);
				return;
			}
			// Фаза 1B — зависание и появление ткани.
			if (cnt1 >= 15 && cnt1 <= 22) {
				// Steps 15–22 replace velocity with a slow -0.08 sink each call, so the caster
				// hovers after the climb.
				entity.m_20256_(new Vec3(0, -0.08D, 0));
				entity.f_19812_ = true;
				if (entity instanceof LivingEntity l) {
					l.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 12, 0, false, false));
					// В начале фазы ставим анимацию 7 через ANIMATION_1.
					if (cnt1 >= 14.5 && cnt1 < 15.5 && l.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
						l.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(7);
				}
				// Velthoric: физическая ткань; без мода — встроенная ткань из BlockPhysicsEntity.
				if (cnt1 >= 14.5 && cnt1 < 15.5) {
					// Runs only at step 15: sound, particles and one fabric spawn. Any exception
					// from the spawn path is swallowed, so the step still finishes and the center
					// is still updated.
					serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1.0F, 0.7F);
					serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 18, 1.2D, 0.4D, 1.2D, 0.06D);
					try {
						Vec3 gc = new Vec3(entity.m_20185_(), GravityTerrainTearHelper.findGroundY(serverLevel, entity.m_20185_(), entity.m_20189_(),
								entity.m_20186_()), entity.m_20189_());
						// right is the cross product of look and up; a look almost straight up or
						// down gives a length under 0.08, so +X is used instead.
						Vec3 right = entity.m_20154_().m_82541_().m_82537_(new Vec3(0, 1, 0));
						if (right.m_82553_() < 0.08D)
							right = new Vec3(1, 0, 0);
						right = right.m_82541_();
						// The hand point sits at 72% of the caster's height and 0.92 blocks to its
						// right.
						Vec3 hand = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.72D, 0).m_82549_(right.m_82490_(0.92D));
						// With Velthoric loaded, a cloth is spawned 0.2 above the ground point and
						// its physics id is fetched by reflection; the uro_velthoric_cloth flag is
						// set even if that lookup throws.
						if (VelthoricFabricHelper.isVelthoricLoaded()) {
							Object cloth = VelthoricFabricHelper.spawnCloth(serverLevel, gc.m_82520_(0, 0.2D, 0), 8.0F, 8.0F, 2.0F, 12, 12);
							if (cloth != null) {
								entity.getPersistentData().m_128347_("uro_velthoric_cloth", 1.0D);
								try {
									entity.getPersistentData().m_128359_("uro_cloth_uuid",
											cloth.getClass().getMethod("getPhysicsId").invoke(cloth).toString());
								} catch (Exception ignored) {
								}
							}
						} else {
							// Otherwise embedded fabric is spawned between the ground point and
							// the hand, passing the caster's entity id, and the flag is set only
							// when at least one entity was returned.
							List<BlockPhysicsEntity> embedded = VelthoricFabricHelper.spawnEmbeddedFabric(serverLevel, gc, hand, 10, 10, 8.0F, 8.0F,
									entity.m_19879_());
							if (!embedded.isEmpty())
								entity.getPersistentData().m_128347_("uro_embedded_fabric", 1.0D);
						}
					} catch (Exception ignored) {
					}
				}
				Vec3 up = new Vec3(entity.m_20185_(), GravityTerrainTearHelper.findGroundY(serverLevel, entity.m_20185_(), entity.m_20189_(),
						entity.m_20186_()), entity.m_20189_());
				entity.getPersistentData().m_128347_("greatPull_cx", up.f_82479_);
				entity.getPersistentData().m_128347_("greatPull_cy", up.f_82480_);
				entity.getPersistentData().m_128347_("greatPull_cz", up.f_82481_);
				return;
			}
			// Центр притяжения — у руки: справа от тела и чуть вперёд по взгляду.
			Vec3 groundCenter = new Vec3(entity.m_20185_(), GravityTerrainTearHelper.findGroundY(serverLevel, entity.m_20185_(), entity.m_20189_(),
					entity.m_20186_()), entity.m_20189_());
			// From step 23 on, the pull point is recomputed every call from the caster's current
			// pose, so it follows turning and moving.
			Vec3 bodyAnchor = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.72D, 0);
			Vec3 kickDir = entity.m_20154_().m_82541_();
			Vec3 kickUp = new Vec3(0, 1, 0);
			Vec3 kickRight = kickDir.m_82537_(kickUp);
			if (kickRight.m_82553_() < 0.08D)
				kickRight = new Vec3(1, 0, 0);
			kickRight = kickRight.m_82541_();
			// Example: standing at the origin, height 1.8, looking along +Z: anchor (0, 1.296, 0),
			// right (-1, 0, 0), hand point (-0.92, 1.296, 0.52).
			Vec3 handPos = bodyAnchor.m_82549_(kickRight.m_82490_(0.92D)).m_82549_(kickDir.m_82490_(0.52D));
			entity.getPersistentData().m_128347_("greatPull_cx", handPos.f_82479_);
			entity.getPersistentData().m_128347_("greatPull_cy", handPos.f_82480_);
			entity.getPersistentData().m_128347_("greatPull_cz", handPos.f_82481_);
			// At step 56 the animation attribute is set to -7.
			if (cnt1 >= 55.5 && cnt1 < 56.5) {
				if (entity instanceof LivingEntity l0 && l0.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
					l0.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(-7);
			}
			// Фаза 2 — VOID WARP PULL.
			Vec3 warpCenter = handPos;
			// Steps 23–68 hold the caster at a -0.11 sink with short effects each call. Because
			// this runs before the landing branch, steps 61–68 damp from (0, -0.11, 0) rather than
			// from the -0.6 set at step 60.
			if (cnt1 >= 23 && cnt1 <= 68) {
				entity.m_20256_(new Vec3(0, -0.11D, 0));
				entity.f_19812_ = true;
				if (entity instanceof LivingEntity l1) {
					l1.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 12, 0, false, false));
					l1.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 3, false, false));
				}
			}
			// Orbit, particles and drag run for steps 23–60 and always return here, so the landing
			// branch cannot run before step 61.
			if (cnt1 >= 23 && cnt1 <= 60) {
				// Каждые 4 тика собираем куски земли на орбиту вокруг центра притяжения.
				if (((int) cnt1) % 4 == 0) {
					// On steps divisible by 4 (24, 28, … 60) terrain clusters within 8.5 blocks of
					// the ground point are gathered. Each shard is tagged with the caster's id
					// under uro_pull_warp, which the restore passes and cleanup match on.
					List<BlockPhysicsEntity> pulled = GravityTerrainTearHelper.gatherTerrainClusters(serverLevel, groundCenter, 8.5D,
							warpCenter.m_82520_(0, -0.42D, 0), 7, 7);
					for (BlockPhysicsEntity shard : pulled) {
						shard.getPersistentData().m_128347_("uro_pull_warp", entity.m_19879_());
						double ang = serverLevel.m_213780_().m_188500_() * Math.PI * 2.0D;
						// rad is uniform in [2.5, 7.0); the tight orbit uses 58% of it, giving
						// 1.45 to about 4.06 blocks, around a center 0.48 below the hand point.
						double rad = 2.5D + serverLevel.m_213780_().m_188500_() * 4.5D;
						shard.setTightOrbit(warpCenter, rad * 0.58D, 0.036D);
						shard.setOrbitCenter(warpCenter.m_82520_(0, -0.48D, 0));
						// Yaw spin is uniform in [-2.75, 2.75).
						shard.setRotationSpeed(0f, (serverLevel.m_213780_().m_188501_() - 0.5f) * 5.5f, 0f);
					}
				}
				// Every third step draws a 10-point arc from the ground point toward the hand,
				// raised by sin(tπ)·0.85; t runs 0 to 0.9, so the peak lift of 0.85 is at t = 0.5
				// and the hand end itself gets no point.
				if (cnt1 % 3 == 0) {
					Vec3 a = groundCenter;
					Vec3 b = warpCenter;
					int steps = 10;
					for (int i = 0; i < steps; i++) {
						double t = i / (double) steps;
						Vec3 pp = a.m_165921_(b, t).m_82520_(0, Math.sin(t * Math.PI) * 0.85D, 0);
						serverLevel.m_8767_(ParticleTypes.f_123810_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.01D);
						if (i % 2 == 0)
							serverLevel.m_8767_(ParticleTypes.f_123760_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.06D, 0.06D, 0.06D, 0.015D);
					}
				}
				if (cnt1 % 2 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123810_, warpCenter.f_82479_, warpCenter.f_82480_ + 0.9D, warpCenter.f_82481_, 1, 0.9D, 0.45D, 0.9D, 0.02D);
					serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), warpCenter.f_82479_,
							warpCenter.f_82480_ + 0.9D, warpCenter.f_82481_, 5, 0.6D, 0.3D, 0.6D, 0.25D);
				}
				// The box is 28×14×28 around the hand, and the squared-distance check below
				// narrows the drag to a 14-block sphere.
				AABB pullBox = new AABB(warpCenter.f_82479_ - 14.0D, warpCenter.f_82480_ - 7.0D, warpCenter.f_82481_ - 14.0D, warpCenter.f_82479_ + 14.0D,
						warpCenter.f_82480_ + 7.0D, warpCenter.f_82481_ + 14.0D);
				for (Entity e : serverLevel.m_45976_(Entity.class, pullBox)) {
					if (e == entity || !(e instanceof LivingEntity))
						continue;
					if (e.m_20238_(warpCenter) > 14.0D * 14.0D)
						continue;
					// Each living entity other than the caster gains 0.18 toward the hand per
					// call, with the vertical part cut to 32%, so at most about 0.058 up or down.
					Vec3 v = warpCenter.m_82546_(e.m_20182_()).m_82541_().m_82490_(0.18D);
					e.m_20256_(e.m_20184_().m_82520_(v.f_82479_, v.f_82480_ * 0.32D, v.f_82481_));
					e.f_19864_ = true;
				}
				// Only step 60 reaches this, since the enclosing range ends at 60.
				if (cnt1 >= 60) {
					// Куски возвращаются на исходные координаты.
					List<BlockPhysicsEntity> zone = serverLevel.m_45976_(BlockPhysicsEntity.class,
							new AABB(groundCenter.f_82479_ - 16, groundCenter.f_82480_ - 6, groundCenter.f_82481_ - 16, groundCenter.f_82479_ + 16,
									groundCenter.f_82480_ + 10, groundCenter.f_82481_ + 16));
					// Shards tagged with this caster's id are restored from two boxes, one around
					// the ground point (±16 XZ, -6 to +10 Y) and one around the hand (±10 XZ, ±8
					// Y), so shards near either point are caught.
					for (BlockPhysicsEntity shard : zone) {
						if (shard.getPersistentData().m_128459_("uro_pull_warp") != entity.m_19879_())
							continue;
						shard.restoreBlocksToOriginal();
					}
					List<BlockPhysicsEntity> handPull = serverLevel.m_45976_(BlockPhysicsEntity.class,
							new AABB(warpCenter.f_82479_ - 10, warpCenter.f_82480_ - 8, warpCenter.f_82481_ - 10, warpCenter.f_82479_ + 10,
									warpCenter.f_82480_ + 8, warpCenter.f_82481_ + 10));
					for (BlockPhysicsEntity shard : handPull) {
						if (shard.getPersistentData().m_128459_("uro_pull_warp") != entity.m_19879_())
							continue;
						shard.restoreBlocksToOriginal();
					}
					// Трещина в земле под финальным ударом.
					try {
						// The crack is spawned 0.6 above the ground point; any failure in this
						// block is only printed, and the impact below still runs.
						Vec3 crackPos2 = groundCenter.m_82520_(0, 0.6D, 0);
						BlockPos spawnPos = BlockPos.m_274561_(crackPos2.f_82479_, crackPos2.f_82480_, crackPos2.f_82481_);
						net.minecraft.world.entity.Entity crack = ((EntityType<?>) JujutsucraftModEntities.ENTITY_CRACK.get()).m_262451_(serverLevel,
								(CompoundTag) null, (Consumer) null, spawnPos, MobSpawnType.MOB_SUMMONED, false, false);
						if (crack != null) {
							SetRangedAmmoProcedure.execute(entity, crack);
							// The command runs on the crack itself at permission level 4 to make
							// it invulnerable and without AI.
							if (!crack.m_9236_().m_5776_() && crack.m_20194_() != null)
								crack.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, crack.m_20182_(),
										crack.m_20155_(), serverLevel, 4, crack.m_7755_().getString(), crack.m_5446_(),
										crack.m_9236_().m_7654_(), crack), "data merge entity @s {Invulnerable:1b,NoAI:1b}");
							crack.m_146922_(serverLevel.m_213780_().m_188501_() * 360f);
							crack.m_146926_(78f); // почти вертикально из земли
							crack.m_5618_(crack.m_146908_());
							crack.m_5616_(crack.m_146908_());
							// Body and head yaw are matched to the random yaw. The SIZE value
							// scales with the caster: height 1.8 plus width 0.6 gives 24.
							if (crack instanceof LivingEntity lc) {
								lc.f_20884_ = lc.m_146908_();
								lc.f_20886_ = lc.m_146908_();
								// Размер трещины зависит от габаритов сущности.
								if (lc.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
									lc.m_21051_(JujutsucraftModAttributes.SIZE.get())
											.m_22100_((entity.m_20206_() + entity.m_20205_()) * 10.0D);
							}
							crack.getPersistentData().m_128347_("cnt6", 5);
							if (crack instanceof EntityCrackEntity ec)
								ec.setAnimation("attack");
							serverLevel.m_7967_(crack);
							serverLevel.m_8767_(ParticleTypes.f_123812_, crackPos2.f_82479_, crackPos2.f_82480_, crackPos2.f_82481_, 1, 0, 0, 0, 0);
						}
					} catch (Exception e) {
						System.out.println("[GreatSkyPull] crack 5x spawn failed: " + e);
					}
					Vec3 snapCenter = groundCenter;
					// Урон/разлёт только на этом finale импакте, а не на каждом тике pull.
					entity.getPersistentData().m_128347_("Damage", 22);
					entity.getPersistentData().m_128347_("knockback", 3.8D);
					entity.getPersistentData().m_128347_("Range", 13);
					entity.getPersistentData().m_128347_("projectile_type", 5);
					entity.getPersistentData().m_128379_("ignore", true);
					RangeAttackProcedure.execute(serverLevel, snapCenter.f_82479_, snapCenter.f_82480_ + 0.6D, snapCenter.f_82481_, entity);
					entity.getPersistentData().m_128347_("BlockDamage", 8.5D);
					entity.getPersistentData().m_128347_("BlockRange", 12.5D);
					entity.getPersistentData().m_128379_("noParticle", true);
					BlockDestroyAllDirectionProcedure.execute(serverLevel, snapCenter.f_82479_, snapCenter.f_82480_, snapCenter.f_82481_, entity);
					GravityTerrainTearHelper.tearTerrainDebris(serverLevel, snapCenter, 10.0D, 14, 50, 7);
					AABB snapBox = new AABB(snapCenter.f_82479_ - 14, snapCenter.f_82480_ - 4, snapCenter.f_82481_ - 14, snapCenter.f_82479_ + 14,
							snapCenter.f_82480_ + 4, snapCenter.f_82481_ + 14);
					for (Entity e : serverLevel.m_45976_(Entity.class, snapBox)) {
						if (e == entity || !(e instanceof LivingEntity))
							continue;
						// The 1.8 is applied to the full 3D direction before Y is replaced with
						// 0.55–0.8, so an entity far above or below the center gets less
						// horizontal push.
						Vec3 away = e.m_20182_().m_82546_(snapCenter).m_82541_().m_82490_(1.8D);
						away = new Vec3(away.f_82479_, 0.55D + Math.random() * 0.25D, away.f_82481_);
						e.m_20256_(e.m_20184_().m_82549_(away));
						e.f_19864_ = true;
					}
					// Ring of 40 dust points at radius 7.5, just below the impact height.
					for (int i = 0; i < 40; i++) {
						double ang = i * (Math.PI * 2) / 40.0D;
						serverLevel.m_8767_(ParticleTypes.f_123796_, snapCenter.f_82479_ + Math.cos(ang) * 7.5D, snapCenter.f_82480_ - 0.2D,
								snapCenter.f_82481_ + Math.sin(ang) * 7.5D, 5, 0.12D, 0.05D, 0.12D, 0.02D);
					}
					for (int i = 0; i < 3; i++)
						serverLevel.m_8767_(ParticleTypes.f_123812_, snapCenter.f_82479_, snapCenter.f_82480_, snapCenter.f_82481_, 1, 0, 0, 0, 0);
					serverLevel.m_8767_(ParticleTypes.f_123813_, snapCenter.f_82479_, snapCenter.f_82480_, snapCenter.f_82481_, 8, 0.7D, 0.2D, 0.7D, 0.02D);
					serverLevel.m_8767_(ParticleTypes.f_123796_, snapCenter.f_82479_, snapCenter.f_82480_, snapCenter.f_82481_, 36, 2.0D, 0.5D, 2.0D, 0.1D);
					serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), snapCenter.f_82479_,
							snapCenter.f_82480_, snapCenter.f_82481_, 52, 1.4D, 0.5D, 1.4D, 0.7D);
					serverLevel.m_5594_(null, BlockPos.m_274446_(snapCenter), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.8F, 0.6F);
					serverLevel.m_5594_(null, BlockPos.m_274446_(snapCenter), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.5F);
					serverLevel.m_5594_(null, BlockPos.m_274446_(snapCenter), SoundEvents.f_11726_, SoundSource.BLOCKS, 1.6F, 0.8F);
					serverLevel.m_5594_(null, BlockPos.m_274446_(snapCenter),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:glass_crash")), SoundSource.PLAYERS, 2.0F,
							1.5F);
					// Setting phase to 1 unlocks the landing branch for the following calls.
					entity.getPersistentData().m_128347_("greatPull_phase", 1.0D);
					entity.m_20256_(new Vec3(0, -0.6D, 0)); // сразу в падение после finale
				}
				return;
			}
			// Фаза 3 — падение на землю и завершение.
			if (Math.abs(phase - 1.0D) < 0.5D && cnt1 >= 61 && cnt1 <= 78) {
				// Each landing step keeps 88% of horizontal speed and subtracts 0.06 from Y;
				// cleanup runs once ground contact is reported or at step 76 at the latest.
				entity.m_20256_(new Vec3(entity.m_20184_().f_82479_ * 0.88D, entity.m_20184_().f_82480_ - 0.06D, entity.m_20184_().f_82481_ * 0.88D));
				if (entity.m_20096_() || cnt1 >= 76) {
					// cleanup removes uro_cnt1 and greatPull_phase, so a further execute call
					// would start again from the launch branch.
					cleanup(entity);
					serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.2F, 0.9F);
				}
				if (cnt1 % 2 == 0) {
					Vec3 snapCenter = new Vec3(entity.getPersistentData().m_128459_("greatPull_cx"), entity.getPersistentData().m_128459_("greatPull_cy"),
							entity.getPersistentData().m_128459_("greatPull_cz"));
					// The shockwave ring grows by 1.6 per step: step 62 gives radius 3.2, step 78
					// gives 28.8, drawn as 22 points on even steps.
					double radius = (cnt1 - 60D) * 1.6D;
					for (int i = 0; i < 22; i++) {
						double a = i * (Math.PI * 2.0D) / 22.0D;
						serverLevel.m_8767_(ParticleTypes.f_123765_, snapCenter.f_82479_ + Math.cos(a) * radius, snapCenter.f_82480_ + 0.12D,
								snapCenter.f_82481_ + Math.sin(a) * radius, 1, 0.08D, 0.08D, 0.08D, 0.015D);
					}
				}
				return;
			}
			// Past step 85, any call that reached no branch above runs cleanup.
			if (cnt1 > 85) {
				cleanup(entity);
			}
		}
	}

	private static Vec3 getPullCenter(Entity entity) {
		return entity.m_20182_().m_82520_(0.0D, 0.2D, 0.0D);
	}

	/**
	 * Restores this caster's shards, drops fabric flags and resets the counter, effect and
	 * animation state.
	 */
	private static void cleanup(Entity entity) {
		try {
			if (entity.m_9236_() instanceof ServerLevel sl) {
				// Возвращаем оставшиеся куски этой сущности на исходные места.
				double groundYCleanup = GravityTerrainTearHelper.findGroundY(sl, entity.m_20185_(), entity.m_20189_(), entity.m_20186_());
				// The box is ±20 in X and Z and spans from 8 below the lower of the caster's Y and
				// ground Y to 12 above the higher, so shards are found whether the caster is
				// airborne or grounded.
				List<BlockPhysicsEntity> remaining = sl.m_45976_(BlockPhysicsEntity.class, new AABB(entity.m_20185_() - 20, Math.min(entity.m_20186_(),
						groundYCleanup) - 8, entity.m_20189_() - 20, entity.m_20185_() + 20, Math.max(entity.m_20186_(), groundYCleanup) + 12, entity.m_20189_() + 20));
				for (BlockPhysicsEntity b : remaining) {
					double owner = b.getPersistentData().m_128459_("uro_pull_warp");
					double fabricOwner = b.getPersistentData().m_128459_("uro_fabric_owner");
					// A shard is restored if it carries this caster's id as pull owner or as
					// fabric owner.
					if (owner == entity.m_19879_() || fabricOwner == entity.m_19879_()) {
						b.restoreBlocksToOriginal();
					}
				}
			}
			// Both cloth keys are removed only when the cloth flag was set.
			if (entity.getPersistentData().m_128459_("uro_velthoric_cloth") >= 0.5D) {
				entity.getPersistentData().m_128473_("uro_velthoric_cloth");
				entity.getPersistentData().m_128473_("uro_cloth_uuid");
			}
			if (entity.getPersistentData().m_128459_("uro_embedded_fabric") >= 0.5D) {
				entity.getPersistentData().m_128473_("uro_embedded_fabric");
			}
		} catch (Exception ignored) {
		}
		// These resets sit after the try block, so they run even when the restore pass throws.
		// uro_cnt2 is left in place; the next launch resets it.
		entity.getPersistentData().m_128347_("skill", 0.0D);
		entity.getPersistentData().m_128347_("cnt1", 0.0D);
		entity.getPersistentData().m_128347_("cnt2", 0.0D);
		entity.getPersistentData().m_128473_("uro_cnt1");
		entity.getPersistentData().m_128473_("greatPull_phase");
		entity.getPersistentData().m_128473_("greatPull_cx");
		entity.getPersistentData().m_128473_("greatPull_cy");
		entity.getPersistentData().m_128473_("greatPull_cz");
		entity.getPersistentData().m_128473_("greatPull_jumpX");
		entity.getPersistentData().m_128473_("greatPull_jumpY");
		entity.getPersistentData().m_128473_("greatPull_jumpZ");
		// Effects, fall distance and the animation value are reset before PlayAnimationProcedure
		// is called with the caster.
		if (entity instanceof LivingEntity l) {
			l.m_21195_(MobEffects.f_19591_);
			l.m_21195_(MobEffects.f_19620_);
			l.m_21195_(MobEffects.f_19597_);
			l.f_19789_ = 0;
			if (l.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
				l.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);
		} else {
			entity.f_19789_ = 0;
		}
		PlayAnimationProcedure.execute(entity.m_9236_(), entity);
	}

	/**
	 * Gives the SKY_WARP effect for duration ticks to the caster when it is living and the effect
	 * is registered, and to every other player in a 48×24×48 box around it; exceptions are
	 * swallowed.
	 */
	private static void triggerWarp(ServerLevel level, Entity center, int duration) {
		try {
			if (center instanceof LivingEntity l && ModEffects.SKY_WARP.get() != null)
				l.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), duration, 0, false, false));
			AABB box = new AABB(center.m_20185_() - 24.0D, center.m_20186_() - 12.0D, center.m_20189_() - 24.0D, center.m_20185_() + 24.0D,
					center.m_20186_() + 12.0D, center.m_20189_() + 24.0D);
			for (Player p : level.m_45976_(Player.class, box)) {
				if (p == center)
					continue;
				p.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), duration, 0, false, false));
			}
		} catch (Exception ignored) {
		}
	}
}
