/*
 * Runs a charged beam skill one tick at a time, using counters in the caster's persistent data to
 * move through its phases. Each call increments cnt1. While cnt1 is below 10 the caster charges,
 * and holding the charge builds cnt6 from 0 toward 5. cnt6 scales every size, damage and duration
 * through CNT6 = 1 + cnt6 * 0.1. From cnt1 10 up to 60 * CNT6 a beam is traced forward from a
 * point in front of the caster; it hits in an area every 20 blocks and ends in a block-breaking
 * explosion at the first non-air block. Attack settings are written into persistent data right
 * before each call to the shared attack and block procedures, and past 60 * CNT6 + 10 the phase
 * counters are cleared.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceNearestEnemyProcedure;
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

public class JogoFlame1EnhancedProcedure {
	/**
	 * Meant to be called once per tick. x, y, z are used only for the first firing sound, while
	 * the beam starts from a point computed from the entity's own position and rotation.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double rotate_x = 0;
		double rotateY_y = 0;
		double CNT6 = 0;
		// cnt1 is the tick counter that selects the phase below, and nothing in this method resets
		// it, not even the final reset branch.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
		// desacelera o usuário durante a skill
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
		// _ent is the mob's current attack target. It stays null for players, which turns off the
		// mob-only hold logic and target tracking below.
		LivingEntity _ent = null;
		if (entity instanceof Mob _mobEnt) {
			_ent = _mobEnt.m_5448_();
			// A mob with a target gets a stronger slowness, amplifier 9 instead of 5, and it is
			// reapplied every tick.
			if (_ent instanceof LivingEntity && !_mobEnt.m_9236_().m_5776_())
				_mobEnt.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false));
		}
		// Adding 90 degrees to yaw turns Minecraft's facing into a standard cos/sin angle, and
		// scaling by cos of pitch gives the horizontal part of the look direction. The muzzle
		// point sits 1.5 plus the entity width along that direction, starting from three quarters
		// of its height. Pitch is negated for y because positive pitch looks down.
		rotate_x = Math.toRadians(entity.m_146908_() + 90);
		rotateY_y = Math.toRadians(entity.m_146909_());
		x_pos = entity.m_20185_() + Math.cos(rotate_x) * Math.cos(rotateY_y) * (1.5f + entity.m_20205_());
		y_pos = entity.m_20186_() + entity.m_20206_() * 0.75f + Math.sin(rotateY_y) * -1 * (1.5f + entity.m_20205_());
		z_pos = entity.m_20189_() + Math.sin(rotate_x) * Math.cos(rotateY_y) * (1.5f + entity.m_20205_());
		// cnt6 is capped at 5, so CNT6 ranges from 1 to 1.5. For example, cnt6 2.5 gives 1.25,
		// which makes the beam 150 blocks long and the per-step hit damage 37.5.
		CNT6 = 1 + entity.getPersistentData().m_128459_("cnt6") * 0.1;
		// The lookup can yield null, and every use of this particle type is guarded, with a
		// vanilla particle fallback for the beam core.
		SimpleParticleType purpleFlameType = (SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("jujutsucraft:particle_flame_purple"));
		if (entity.getPersistentData().m_128459_("cnt1") < 10) {
			// aplica o tempo de recarga
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// The duration comes from COOLDOWN_TICKS. Because this branch runs on each
				// charging tick, the effect is reapplied and its timer restarted until firing
				// begins.
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
			}
			// decide se o mob segura a carga (PRESS_Z)
			if (_ent instanceof LivingEntity) {
				// PRESS_Z is recomputed every tick for a mob with a target. It holds the charge
				// when the nearest enemy is more than 8 blocks away and the target is busy, or
				// whenever the target's skill is 107, and it always lets go once cnt6 reaches 5.
				entity.getPersistentData().m_128379_("PRESS_Z", false);
				if (GetDistanceNearestEnemyProcedure.execute(world, entity) > 8) {
					if (_ent.getPersistentData().m_128459_("skill") != 0 || _ent.getPersistentData().m_128471_("attack") || _ent.getPersistentData().m_128459_("Damage") != 0) {
						entity.getPersistentData().m_128379_("PRESS_Z", true);
					}
				}
				if (_ent.getPersistentData().m_128459_("skill") == 107) {
					entity.getPersistentData().m_128379_("PRESS_Z", true);
				}
				if (entity.getPersistentData().m_128471_("PRESS_Z") == true && entity.getPersistentData().m_128459_("cnt6") >= 5) {
					entity.getPersistentData().m_128379_("PRESS_Z", false);
				}
			}
			if (entity.getPersistentData().m_128471_("PRESS_Z")) {
				// Holding caps cnt1 at 8: the increment at the top pushes it to 9 and this pulls
				// it back to 8, freezing the charge phase for as long as PRESS_Z stays true.
				entity.getPersistentData().m_128347_("cnt1", (Math.min(entity.getPersistentData().m_128459_("cnt1"), 8)));
			}
			// carrega
			if (entity.getPersistentData().m_128459_("cnt1") >= 8) {
				// Each held tick adds 0.1 to cnt6, so full charge takes about 50 ticks, and a
				// player pays 2 curse power per tick, about 100 in total.
				if (entity.getPersistentData().m_128459_("cnt6") < 5) {
					entity.getPersistentData().m_128347_("cnt6", (entity.getPersistentData().m_128459_("cnt6") + 0.1));
					if (entity instanceof Player) {
						entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
							capability.PlayerCursePowerChange -= 2;
							capability.syncPlayerVariables(entity);
						});
					}
				} else {
					// Clamps cnt6 to exactly 5 after the float steps. cnt7 lets the zero-power
					// explosion, which breaks no blocks, go off only once per charge.
					entity.getPersistentData().m_128347_("cnt6", 5);
					if (entity.getPersistentData().m_128459_("cnt7") == 0) {
						entity.getPersistentData().m_128347_("cnt7", 1);
						if (world instanceof Level _level)
							_level.m_254849_(null, x_pos, y_pos, z_pos, 0, Level.ExplosionInteraction.NONE);
					}
				}
				// Partículas ao carregar
				if (entity.getPersistentData().m_128459_("cnt6") >= 5 && world instanceof ServerLevel _level)
					_level.m_8767_(ParticleTypes.f_123744_, x_pos, y_pos, z_pos, 2, 0.1, 0.1, 0.1, 0.1);
			}
			// t is the charge level, and the rings below appear only from 2.5, halfway to the cap.
			double t = entity.getPersistentData().m_128459_("cnt6");
			// Partículas de carregamento - aura roxa
			if (world instanceof ServerLevel _level) {
				if (purpleFlameType != null) {
					_level.m_8767_(purpleFlameType, x_pos, y_pos, z_pos, (int) (5 * CNT6), 0.15, 0.15, 0.15, 0.03 * CNT6);
				}
				// Círculo roxo expandindo durante o carregamento
				if (t >= 2.5) {
					// While the charge is held cnt1 sits at 8, so expansion stays 0.9. At cnt6 2.5
					// the ring radius is 1.5 * 1.25 + 0.9 = 2.775.
					double expansion = (entity.getPersistentData().m_128459_("cnt1") % 5) * 0.3;
					double radius = 1.5 * CNT6 + expansion;
					// Anel externo roxo
					if (purpleFlameType != null) {
						ParticleGeneratorCircleProcedure.execute(world, 25, entity.m_146909_(), radius, radius, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos,
								"particle_flame_purple");
					}
					// Efeito de energia
					if (entity.getPersistentData().m_128459_("cnt1") % 2 == 0) {
						ParticleGeneratorCircleProcedure.execute(world, 15, entity.m_146909_(), 1 * CNT6, 1 * CNT6, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos, "flame");
					}
				}
			}
			// posiciona o efeito na hitbox do target
			if (entity.getPersistentData().m_128459_("cnt1") <= 8 && _ent instanceof LivingEntity) {
				// The aim point is the target's position at 80 percent of its height, saved only
				// during charging. The beam therefore aims at where the target stood when charging
				// ended, not where it moves afterwards.
				entity.getPersistentData().m_128347_("x_pos", (_ent.m_20185_()));
				entity.getPersistentData().m_128347_("y_pos", (_ent.m_20186_() + _ent.m_20206_() * 0.8));
				entity.getPersistentData().m_128347_("z_pos", (_ent.m_20189_()));
			}
		} else {
			// Firing lasts while cnt1 is below 60 * CNT6: with no charge that is ticks 10 through
			// 59, and at full charge ticks 10 through 89.
			if (entity.getPersistentData().m_128459_("cnt1") < (60 * (CNT6))) {
				if (_ent instanceof LivingEntity) {
					// RotateEntityProcedure is called only for a mob with a target, using the aim
					// point saved while charging. A player keeps its own look direction.
					RotateEntityProcedure.execute(entity.getPersistentData().m_128459_("x_pos"), entity.getPersistentData().m_128459_("y_pos"), entity.getPersistentData().m_128459_("z_pos"), entity);
				}
				// cnt2 makes the launch sounds play only on the first firing tick; the reset
				// branch clears it again.
				if (entity.getPersistentData().m_128459_("cnt2") == 0) {
					entity.getPersistentData().m_128347_("cnt2", 1);
					if (world instanceof Level _level && !_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.blaze.shoot")), SoundSource.NEUTRAL, 1.5f * (float) CNT6,
								(float) 0.8);
					}
					if (world instanceof Level _level) {
						SoundEvent _sndobj = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.shoot"));
						if (_sndobj != null && !_level.m_5776_()) {
							_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), _sndobj, SoundSource.NEUTRAL, (float) 1.2, (float) 0.8);
						}
					}
				}
				// Som de fogo contínuo
				if (entity.getPersistentData().m_128459_("cnt1") % 20 == 0 && world instanceof Level _level && !_level.m_5776_()) {
					_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.ambient")), SoundSource.NEUTRAL, 1, (float) 1.2);
				}
				// These are the baseline attack settings for this tick. The hit steps in the beam
				// loop raise Damage briefly and restore this value after each call.
				entity.getPersistentData().m_128347_("Damage", (1.5 * (CNT6)));
				entity.getPersistentData().m_128347_("Range", (5 * (CNT6)));
				entity.getPersistentData().m_128347_("knockback", (1 * (CNT6)));
				entity.getPersistentData().m_128347_("effect", 10);
				// ===== Feixe Contínuo de Lava Roxa =====
				double beamLength = 120 * (CNT6);
				double beamStep = 0.5;
				// Raio do feixe (1.2-1.8 blocos)
				double beamRadius = 1.2 * (CNT6);
				// Calcula direção baseada na rotação da entidade
				double dirX = Math.cos(rotate_x) * Math.cos(rotateY_y);
				double dirY = Math.sin(rotateY_y) * -1;
				double dirZ = Math.sin(rotate_x) * Math.cos(rotateY_y);
				// Efeito de ignição - explosão de energia roxo inicial
				if (world instanceof ServerLevel _level) {
					double expansion = (entity.getPersistentData().m_128459_("cnt1") % 10) * 0.1;
					double ringRadius1 = 2.5 + expansion;
					double ringRadius2 = 2.0 + expansion * 0.8;
					if (purpleFlameType != null) {
						// Anel de ignição externo
						ParticleGeneratorCircleProcedure.execute(world, 50, entity.m_146909_(), ringRadius1, ringRadius1, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos,
								"particle_flame_purple");
					}
					// Anel de energia interno
					if (entity.getPersistentData().m_128459_("cnt1") % 5 == 0) {
						ParticleGeneratorCircleProcedure.execute(world, 30, entity.m_146909_(), ringRadius2, ringRadius2, 0, x_pos, x_pos, y_pos, y_pos, entity.m_146908_(), z_pos, z_pos, "flame");
					}
				}
				// === LASER CONTÍNUO ===
				for (double i = 0; i < beamLength; i += beamStep) {
					double tx = x_pos + dirX * i;
					double ty = y_pos + dirY * i;
					double tz = z_pos + dirZ * i;
					// Partículas do feixe - lava roxa com efeito de fogo
					if (world instanceof ServerLevel _level) {
						// Núcleo denso do feixe - partículas roxas
						if (purpleFlameType != null) {
							int density = (int) (10 * CNT6);
							_level.m_8767_(purpleFlameType, tx, ty, tz, density, beamRadius, beamRadius, beamRadius, 0.15);
							// Efeito de vórtice de energia ao redor do feixe
							double vortexRadius = beamRadius * 0.8;
							for (int v = 0; v < 3; v++) {
								double angle = Math.toRadians(v * 120 + (i * 2));
								double vx = tx + Math.cos(angle) * vortexRadius;
								double vz = tz + Math.sin(angle) * vortexRadius;
								_level.m_8767_(purpleFlameType, vx, ty, vz, 3, 0.2, 0.2, 0.2, 0.1);
							}
							// Anéis expandindo ao longo do feixe
							if (i % 8 == 0) {
								double pulseEffect = ((entity.getPersistentData().m_128459_("cnt1") + i) * 0.5) % 10;
								double ringExpansion = pulseEffect * 0.2;
								double laserRingRadius = beamRadius * 1.5 + ringExpansion;
								ParticleGeneratorCircleProcedure.execute(world, 25, entity.m_146909_(), laserRingRadius, laserRingRadius, 0, tx, tx, ty, ty, entity.m_146908_(), tz, tz,
										"particle_flame_purple");
								// Trilha de energia atrás dos anéis
								for (int trail = 1; trail <= 2; trail++) {
									// Each trail circle behind the ring is smaller than the ring:
									// first 70 percent of its radius, then 40 percent.
									double trailRadius = laserRingRadius * (1 - trail * 0.3);
									if (trailRadius > 0.1) {
										ParticleGeneratorCircleProcedure.execute(world, 15, entity.m_146909_(), trailRadius, trailRadius, 0, tx - dirX * trail, tx - dirX * trail, ty - dirY * trail,
												ty - dirY * trail, entity.m_146908_(), tz - dirZ * trail, tz - dirZ * trail, "flame");
									}
								}
							}
						} else {
							_level.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, (int) (8 * CNT6), beamRadius, beamRadius, beamRadius, 0.1);
						}
						// Partículas extras a cada 15 blocos do feixe
						if (i % 15 == 0) {
							_level.m_8767_(ParticleTypes.f_123747_, tx, ty, tz, 3, 0.3, 0.3, 0.3, 0.0);
						}
					}
					// DANO COM EFEITO DE LAVA (estilo Jogo)
					entity.getPersistentData().m_128347_("projectile_type", 2);
					// ataque em área a cada 20 blocos do laser
					double hitInterval = 20;
					// Area hits land at 0, 20, 40 blocks and so on along the beam on every firing
					// tick, each dealing 30 * CNT6 damage. Damage goes back to the baseline right
					// afterwards so later calls don't inherit the raised value.
					if (i % hitInterval == 0) {
						entity.getPersistentData().m_128347_("Damage", (30 * (CNT6)));
						entity.getPersistentData().m_128347_("Range", (5 * (CNT6)));
						entity.getPersistentData().m_128347_("knockback", (1 * (CNT6)));
						entity.getPersistentData().m_128347_("effect", 10);
						RangeAttackProcedure.execute(world, tx, ty, tz, entity);
						entity.getPersistentData().m_128347_("Damage", (1.5 * (CNT6)));
					}
					// Para no primeiro impacto com bloco
					BlockPos blockPos = BlockPos.m_274561_(tx, ty, tz);
					// Any block that is not air ends the beam, so fluids and plants stop it as
					// well as solid blocks.
					if (!world.m_46859_(blockPos)) {
						// Impacto - destrói os blocos ao redor
						entity.getPersistentData().m_128347_("BlockRange", 5);
						// Block damage scales with charge, from 6 with no charge to 9 at full,
						// within a block range of 5. The explosion that follows is set to break
						// blocks too.
						entity.getPersistentData().m_128347_("BlockDamage", (6 * (CNT6)));
						BlockDestroyAllDirectionProcedure.execute(world, tx, ty, tz, entity);
						// Explosão energética ao impactar
						if (world instanceof Level _level)
							_level.m_254849_(null, tx, ty, tz, 2 * (float) (CNT6), Level.ExplosionInteraction.BLOCK);
						if (world instanceof ServerLevel _level) {
							// Partícula central do impacto
							_level.m_8767_(ParticleTypes.f_123747_, tx, ty, tz, 1, 0, 0, 0, 0);
							// Anéis de energia roxa na explosão
							for (int ring = 0; ring < 3; ring++) {
								double ringRadius = 2.0 + (ring * 1.5);
								// Builds three rings at radii 2, 3.5 and 5 with 40, 30 and 20
								// points. Each is paired with a flame ring at 80 percent of that
								// radius and half the points.
								int points = 40 - (ring * 10);
								if (purpleFlameType != null) {
									ParticleGeneratorCircleProcedure.execute(world, points, 0, ringRadius, ringRadius, 0, tx, tx, ty, ty, 0, tz, tz, "particle_flame_purple");
								}
								ParticleGeneratorCircleProcedure.execute(world, points / 2, 0, ringRadius * 0.8, ringRadius * 0.8, 0, tx, tx, ty, ty, 0, tz, tz, "flame");
							}
							// Chamas de vários locais
							if (purpleFlameType != null) {
								_level.m_8767_(purpleFlameType, tx, ty, tz, 100, 3, 2, 3, 1);
							}
							// Coluna de fogo
							for (int fc = 0; fc < 20; fc++) {
								double heightOffset = fc * 0.2;
								if (purpleFlameType != null) {
									_level.m_8767_(purpleFlameType, tx, ty + heightOffset, tz, 5, 0.5, 0.1, 0.5, 0.2);
								}
							}
						}
						// Stopping here keeps the beam from passing through the block it hit.
						break;
					}
				}
				// Separate from the beam hits, every tenth tick an extra area hit of 15 * CNT6
				// lands at the muzzle point.
				if (entity.getPersistentData().m_128459_("cnt1") % 10 == 0) {
					entity.getPersistentData().m_128347_("Damage", (15 * (CNT6)));
					RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
					entity.getPersistentData().m_128347_("Damage", (1.5 * (CNT6)));
				}
			} else if (entity.getPersistentData().m_128459_("cnt1") > (60 * (CNT6)) + 10) {
				{
					// Runs once cnt1 passes 60 * CNT6 + 10, which leaves a 10-tick gap after
					// firing in which nothing happens. Math.max(0, 0) is simply 0, so skill and
					// the charge counters return to zero while cnt1 and PRESS_Z keep their values.
					entity.getPersistentData().m_128347_("skill", Math.max(0, 0));
					entity.getPersistentData().m_128347_("cnt6", Math.max(0, 0));
					entity.getPersistentData().m_128347_("cnt7", Math.max(0, 0));
					entity.getPersistentData().m_128347_("cnt2", Math.max(0, 0));
				}
			}
		}
	}
}
