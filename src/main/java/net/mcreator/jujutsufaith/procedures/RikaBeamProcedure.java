/*
 * Drives a charge-then-fire beam attack that advances one step per call and keeps all of its
 * progress in the caster's persistent data. The counter cnt1 rises by one on each call. Below 10
 * the caster charges, with a cooldown effect, particles, mob aiming and optional holding while
 * PRESS_Z is set. From 10 up to 25 × CNT6 the beam fires along the caster's facing, and once cnt1
 * passes 25 × CNT6 + 10 the skill value is cleared. cnt6 is the charge level, and CNT6 = 1 + cnt6
 * × 0.1 scales particle counts, beam length, firing time and damage. Damage, Range, knockback,
 * BlockRange and BlockDamage are written into the caster's data before each call to the attack and
 * block procedures.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class RikaBeamProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double yaw = 0;
		double pitch = 0;
		double CNT6 = 0;
		// Every phase decision below reads this incremented value, so a caster whose cnt1 was
		// unset sees cnt1 = 1 on its first call.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
		// Adding 90 degrees makes cos and sin of the yaw give the forward X and Z direction of the
		// caster; both angles are then in radians.
		yaw = Math.toRadians((entity.m_146908_() + 90f));
		pitch = Math.toRadians(entity.m_146909_());
		{
			// Beam origin: a point 1 + m_20205_ blocks ahead along the look direction, raised to
			// 0.75 × m_20206_ above the entity's Y. Y uses -sin(pitch) because a positive pitch
			// looks down.
			x_pos = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (1f + entity.m_20205_());
			y_pos = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1f * (1f + entity.m_20205_());
			z_pos = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (1f + entity.m_20205_());
		}
		// Computed before cnt6 is capped at cnt1 == 1, so the first call still uses the previous
		// cnt6. Example: cnt6 = 2.5 gives CNT6 = 1.25, and cnt6 = -2.5 gives 0.75.
		CNT6 = 1 + entity.getPersistentData().m_128459_("cnt6") * 0.1; // 能量级别
		// 紫色火焰粒子
		SimpleParticleType purpleFlame = (SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("jujutsucraft:particle_flame_purple"));
		// The charging phase covers cnt1 = 1 to 9. Holding PRESS_Z keeps it here by pulling cnt1
		// back to 8.
		if (entity.getPersistentData().m_128459_("cnt1") < 10) {
			// 冷却时间
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// Re-applied on every charging call with the duration taken from COOLDOWN_TICKS (0
				// if unset), so the cooldown effect restarts at its full length on each step.
				int cooldownTicks = (int) (entity.getPersistentData().m_128459_("COOLDOWN_TICKS"));
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
			}
			// 初始化
			if (entity.getPersistentData().m_128459_("cnt1") == 1) {
				// Caps the starting charge at -2.5, so it takes about 50 held steps of +0.1 to
				// reach 2.5.
				entity.getPersistentData().m_128347_("cnt6", Math.min(entity.getPersistentData().m_128459_("cnt6"), -2.5));
				// 蓄力音效
				if (world instanceof Level _level) {
					if (!_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")),
								SoundSource.NEUTRAL, 1F, 1);
					} else {
						_level.m_7785_(x, y, z, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 1F, 1, false);
					}
				}
			}
			// 蓄力时自动瞄准
			LivingEntity target = null;
			{
				Entity _ent = entity;
				// Only Mob casters get a target. For any other caster the target stays null, so
				// the auto-release and auto-aim blocks are skipped and PRESS_Z keeps whatever
				// value is already stored.
				if (_ent instanceof Mob _mobEnt) {
					target = _mobEnt.m_5448_();
				}
			}
			// From cnt1 = 8 a mob re-decides PRESS_Z on every call. It holds the charge only while
			// GetDistanceProcedure returns more than 8 and the target has a nonzero skill or
			// Damage or the attack flag set, and never once cnt6 has reached 2.5; otherwise
			// PRESS_Z is false and the beam is released.
			if (target instanceof LivingEntity && entity.getPersistentData().m_128459_("cnt1") >= 8) {
				entity.getPersistentData().m_128379_("PRESS_Z", false);
				// 根据距离和目标状态决定是否发射
				if (GetDistanceProcedure.execute(entity) > 8) {
					if (target.getPersistentData().m_128459_("skill") != 0 || target.getPersistentData().m_128471_("attack") || target.getPersistentData().m_128459_("Damage") != 0) {
						entity.getPersistentData().m_128379_("PRESS_Z", true); // 攻击状态时立即发射
					}
				}
				if (entity.getPersistentData().m_128459_("cnt6") >= 2.5) {
					entity.getPersistentData().m_128379_("PRESS_Z", false);
				}
			}
			if (entity.getPersistentData().m_128471_("PRESS_Z")) {
				// While held, cnt1 is pinned to 8, so the next call's increment gives 9 and the
				// firing phase (cnt1 >= 10) cannot start until PRESS_Z is cleared.
				entity.getPersistentData().m_128347_("cnt1", Math.min(entity.getPersistentData().m_128459_("cnt1"), 8));
				// 能量超过上限触发爆炸
				if (entity.getPersistentData().m_128459_("cnt6") > 2.5) {
					if (world instanceof Level _level)
						_level.m_254849_(null, x_pos, y_pos, z_pos, 0, Level.ExplosionInteraction.NONE);
					entity.getPersistentData().m_128347_("cnt6", 2.5);
				} else if (entity.getPersistentData().m_128459_("cnt6") == 2.5) {
					entity.getPersistentData().m_128347_("cnt6", 2.5);
				} else {
					entity.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6") + 0.1);
					// 恰好满能量时略微超出上限
					if (entity.getPersistentData().m_128459_("cnt6") == 2.5) {
						entity.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6") + 0.01);
					}
					// 蓄力期间持续消耗咒力
					if (entity instanceof Player) {
						entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
							capability.PlayerCursePowerChange -= 2;
							capability.syncPlayerVariables(entity);
						});
					}
				}
			}
			// 蓄力时粒子效果（多层紫色火焰 + 术式准备）
			double chargeLevel = entity.getPersistentData().m_128459_("cnt6");
			// At full charge the glow uses more particles plus a 1.5 × CNT6 ring. Example: CNT6 =
			// 1.25 gives (int)(8 + 5) = 13 flame particles.
			if (chargeLevel >= 2.5) {
				// 满能量时的紫色炫目效果
				if (world instanceof ServerLevel _level) {
					if (purpleFlame != null) {
						_level.m_8767_(purpleFlame, x_pos, y_pos, z_pos, (int) (8 + CNT6 * 4), 0.25, 0.25, 0.25, 0.12);
					}
					_level.m_8767_(ParticleTypes.f_123745_, x_pos, y_pos, z_pos, (int) (3 + CNT6 * 2), 0.2, 0.2, 0.2, 0.08);
					// 紫色术式准备阵
					ParticleGeneratorCircleProcedure.execute(world, 35, entity.m_146909_(), 1.5 * CNT6, 1.5 * CNT6, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos,
							"particle_flame_purple");
				}
			} else {
				// 普通蓄力
				if (world instanceof ServerLevel _level) {
					if (purpleFlame != null) {
						// The cast truncates, so CNT6 = 0.75 gives 3 particles.
						_level.m_8767_(purpleFlame, x_pos, y_pos, z_pos, (int) (4 * CNT6), 0.15, 0.15, 0.15, 0.06);
					}
				}
			}
			// 基础粒子效果
			if (world instanceof ServerLevel _level) {
				_level.m_8767_(ParticleTypes.f_123809_, x_pos, y_pos, z_pos, (int) (5 * CNT6), 0.2, 0.2, 0.2, 0.2);
				// 周期性紫色环
				if (entity.getPersistentData().m_128459_("cnt1") % 2 == 0) {
					ParticleGeneratorCircleProcedure.execute(world, 20, entity.m_146909_(), 0.5 * CNT6, 0.5 * CNT6, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos,
							"particle_flame_purple");
				}
			}
			if (target instanceof LivingEntity) {
				// The test passes whenever cnt1 < 5 or cnt6 < 4. The mob then turns to the
				// target's mid-height and stores that facing, and cnt5 = 1 tells the firing phase
				// that yaw and pitch are already recorded.
				if (entity.getPersistentData().m_128459_("cnt1") < 5
						|| entity.getPersistentData().m_128459_("cnt1") >= 5 && entity.getPersistentData().m_128459_("cnt6") < 4) {
					// 朝向目标的胸口位置
					RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
					entity.getPersistentData().m_128347_("cnt5", 1);
					entity.getPersistentData().m_128347_("yaw", entity.m_146908_());
					entity.getPersistentData().m_128347_("pitch", entity.m_146909_());
				}
			}
		} else {
			// ==================== 激光发射阶段 =======================
			if (entity.getPersistentData().m_128459_("cnt1") < 25 * CNT6) {
				//追踪锁定
				if (entity.getPersistentData().m_128459_("cnt5") == 0 && entity.getPersistentData().m_128459_("cnt1") == 10) {
					// If no target rotation set cnt5, the facing at the first firing call (cnt1 =
					// 10) is recorded instead. The beam below still follows the rotation read at
					// the top of this call.
					entity.getPersistentData().m_128347_("yaw", entity.m_146908_());
					entity.getPersistentData().m_128347_("pitch", entity.m_146909_());
				}
				// 发射音效
				if (entity.getPersistentData().m_128459_("cnt2") == 0) {
					// cnt2 marks that the launch sounds have played. Nothing in this method clears
					// it, so they play only once until cnt2 is reset.
					entity.getPersistentData().m_128347_("cnt2", 1);
					if (world instanceof Level _level) {
						if (!_level.m_5776_()) {
							_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.dragon_fireball.explode")), SoundSource.NEUTRAL, 1.5f * (float) CNT6, 0.8f);
						} else {
							_level.m_7785_(x_pos, y_pos, z_pos,
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.dragon_fireball.explode")), SoundSource.NEUTRAL, 1.5f * (float) CNT6, 0.8f,
									false);
						}
					}
					if (world instanceof Level _level) {
						SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.shoot"));
						if (sound != null) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), sound, SoundSource.NEUTRAL, 1f, 1.2f);
							} else {
								_level.m_7785_(x_pos, y_pos, z_pos, sound, SoundSource.NEUTRAL, 1f, 1.2f, false);
							}
						}
					}
				}
				// 持续音效
				if (entity.getPersistentData().m_128459_("cnt1") % 20 == 0 && world instanceof Level _level) {
					// Only the first branch plays anything, and only when cnt1 is a multiple of
					// 20, such as cnt1 = 20 while firing.
					if (!_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 0.8f, 1.5f);
					}
				}
				// These defaults are rewritten on every firing call, which also undoes the Range
				// and knockback values left by the close burst of the previous call.
				entity.getPersistentData().m_128347_("Damage", 1.5 * CNT6);
				entity.getPersistentData().m_128347_("Range", 15);
				entity.getPersistentData().m_128347_("knockback", 1.5);
				// 激光参数
				double beamLength = 160 * CNT6;
				double beamStep = 1.0;
				// This is the same unit look vector used for the origin offset, so the beam runs
				// straight ahead from the origin.
				double dirX = Math.cos(yaw) * Math.cos(pitch);
				double dirY = Math.sin(pitch) * -1;
				double dirZ = Math.sin(yaw) * Math.cos(pitch);
				// 源头粒子环
				if (world instanceof ServerLevel _level) {
					ParticleGeneratorCircleProcedure.execute(world, 50, entity.m_146909_(), 2.5, 2.5, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos,
							"particle_flame_purple");
					ParticleGeneratorCircleProcedure.execute(world, 35, entity.m_146909_(), 2.0, 2.0, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos, "soul_fire_flame");
				}
				// 激光光柱粒子路径
				for (double t = 0; t < beamLength; t += beamStep) {
					double beamX = x_pos + dirX * t;
					double beamY = y_pos + dirY * t;
					double beamZ = z_pos + dirZ * t;
					// 激光粒子效果
					if (world instanceof ServerLevel _level) {
						// 主激光束 - 多层炫光
						if (purpleFlame != null) {
							_level.m_8767_(purpleFlame, beamX, beamY, beamZ, 12, 0.6, 0.6, 0.6, 0.08);
						}
						_level.m_8767_(ParticleTypes.f_123745_, beamX, beamY, beamZ, 6, 0.5, 0.5, 0.5, 0.05);
						_level.m_8767_(ParticleTypes.f_123809_, beamX, beamY, beamZ, 8, 0.5, 0.5, 0.5, 0.05);
						_level.m_8767_(ParticleTypes.f_123771_, beamX, beamY, beamZ, 4, 0.4, 0.4, 0.4,
								0.02);
						// 激光核心
						if (t % 2 == 0) {
							_level.m_8767_(ParticleTypes.f_175827_, beamX, beamY, beamZ, 2, 0.6, 0.6, 0.6, 0.0);
						}
						// 激光周围的紫色炫光环
						if (t % 5 == 0) {
							ParticleGeneratorCircleProcedure.execute(world, 18, entity.m_146909_(), 1.2, 1.2, 0, beamX, beamX, beamY, beamY, entity.m_146908_(), beamZ, beamZ,
									"particle_flame_purple");
						}
					}
					// 沿光束每 20 格造成一次伤害
					entity.getPersistentData().m_128347_("projectile_type", 2);
					// Damage points fall at t = 0, 20, 40 and so on. Damage is raised to 15 × CNT6
					// for this call only and then set back to 1.5 × CNT6. With CNT6 = 1.25 and no
					// obstacle, that gives 10 hits of 18.75 at t = 0 to 180.
					if (t % 20 == 0) {
						entity.getPersistentData().m_128347_("Damage", 15.0 * CNT6);
						RangeAttackProcedure.execute(world, beamX, beamY, beamZ, entity);
						entity.getPersistentData().m_128347_("Damage", 1.5 * CNT6);
					}
					// 激光碰撞检测
					BlockPos checkPos = BlockPos.m_274561_(beamX, beamY, beamZ);
					// The first non-empty position ends the beam. Blocks around it are destroyed
					// using BlockRange 4 and BlockDamage 3 × CNT6, an explosion of power CNT6 is
					// created there, and the break skips all later samples, including later damage
					// points.
					if (!world.m_46859_(checkPos)) {
						// 碰到障碍物爆炸
						entity.getPersistentData().m_128347_("BlockRange", 4);
						entity.getPersistentData().m_128347_("BlockDamage", 3 * CNT6);
						BlockDestroyAllDirectionProcedure.execute(world, beamX, beamY, beamZ, entity);
						if (world instanceof Level _level)
							_level.m_254849_(null, beamX, beamY, beamZ, (float) (1.0f * CNT6), Level.ExplosionInteraction.NONE);
						// 碰撞点爆炸特效
						if (world instanceof ServerLevel _level) {
							_level.m_8767_(ParticleTypes.f_123815_, beamX, beamY, beamZ, 50, 0.5, 0.5, 0.5, 0.5);
							_level.m_8767_(ParticleTypes.f_123747_, beamX, beamY, beamZ, 5, 0, 0, 0, 0);
							if (purpleFlame != null) {
								_level.m_8767_(purpleFlame, beamX, beamY, beamZ, 80, 1.5, 1.5, 1.5, 0.3);
							}
							ParticleGeneratorCircleProcedure.execute(world, 40, entity.m_146909_(), 3.5, 3.5, 0, beamX, beamX, beamY, beamY, entity.m_146908_(), beamZ, beamZ,
									"particle_flame_purple");
						}
						break;
					}
				}
				// 额外光束粒子：围绕主光束偏移
				if (CNT6 > 1.5) {
					// Extra trails need CNT6 > 1.5, and their count is the truncation of CNT6 - 1.
					// Example: CNT6 = 3 gives 2 trails at angles 0 and π, shifted ±1.5 on world X.
					// The shift is on world X and Z only, not relative to the beam.
					int extraBeams = (int) (CNT6 - 1);
					for (int i = 0; i < extraBeams; i++) {
						double angle = i * Math.PI * 2 / extraBeams;
						double offsetX = Math.cos(angle) * 1.5;
						double offsetZ = Math.sin(angle) * 1.5;
						// Trails run 70% of the beam length in 2-block steps and skip the block
						// check that stops the main beam.
						for (double t = 0; t < beamLength * 0.7; t += beamStep * 2) {
							double beamX = x_pos + dirX * t + offsetX;
							double beamY = y_pos + dirY * t;
							double beamZ = z_pos + dirZ * t + offsetZ;
							if (world instanceof ServerLevel _level) {
								_level.m_8767_(ParticleTypes.f_175830_, beamX, beamY, beamZ, 2, 0.1, 0.1, 0.1, 0);
							}
						}
					}
				}
				//超强伤害
				if (entity.getPersistentData().m_128459_("cnt1") % 10 == 0) {
					// On every 10th cnt1 (10, 20, 30 and so on), a close burst of 20 × CNT6 damage
					// with Range 4 and knockback 2 hits around the beam origin. Only Damage is
					// restored afterwards.
					entity.getPersistentData().m_128347_("Damage", 20.0 * CNT6);
					entity.getPersistentData().m_128347_("Range", 4);
					entity.getPersistentData().m_128347_("knockback", 2);
					RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
					entity.getPersistentData().m_128347_("Damage", 1.5 * CNT6);
				}
			} else if (entity.getPersistentData().m_128459_("cnt1") > 25 * CNT6 + 10) {
				entity.getPersistentData().m_128347_("skill", 0);
			}
		}
	}
}
