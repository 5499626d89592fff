/*
 * Runs one tick of a charge-then-fire light beam skill, keeping all of its progress in the
 * caster's persistent data between calls. While the cnt1 counter is at most 15, holding PRESS_Z
 * keeps cnt1 pinned at 14, and every 16 held ticks one charge level is added to cnt6, up to 3.
 * Each call from cnt1 16 onward fires a beam toward the mob's target or along the look direction.
 * The beam deals area damage, breaks blocks, draws particles and explodes at its end point. Once
 * cnt1 passes 25, the skill and charge keys are cleared.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class TechniqueHeavenlyBeamProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double dis = 0;
		// Damage multiplier taken from cnt6 before this call can raise it; for example, cnt6 = 3
		// gives 1 + 3 * 0.3 = 1.9.
		double CNT6 = 0;
		
		// Configuration
		double CHARGE_LEVELS = 3;
		double MAX_RANGE = 256.0;
		double BEAM_THICKNESS = 2.5;
		
		// cnt1 drives the phase and cnt2 drives the look sampling; both advance by one on every
		// call.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));
		CNT6 = 1 + (entity.getPersistentData().m_128459_("cnt6")) * 0.3; // Base increase
		
		LivingEntity entity2 = null;
		// Only a Mob has a target here; for players entity2 stays null, so the beam follows the
		// look vector and the PRESS_Z release logic below is skipped.
		if (entity instanceof Mob _entity)
			entity2 = _entity.m_5448_();
		
		if (entity.getPersistentData().m_128459_("cnt7") == 0) {
			entity.getPersistentData().m_128347_("cnt7", 2);
		}
		
		if (entity.getPersistentData().m_128459_("cnt1") <= 15) {
			// Charging phase
			if (entity.getPersistentData().m_128471_("PRESS_Z")) {
				// Pinning cnt1 at 14 means the next call's increment lands at 15 at most, so the
				// entity stays in the charging branch while the key is held.
				entity.getPersistentData().m_128347_("cnt1", Math.min(entity.getPersistentData().m_128459_("cnt1"), 14));
				entity.getPersistentData().m_128347_("cnt5", (entity.getPersistentData().m_128459_("cnt5") + 1));
				
				// cnt5 counts held ticks; it has to exceed 15, so a new charge level arrives every
				// 16 held ticks, after which the count restarts from 0.
				if (entity.getPersistentData().m_128459_("cnt5") > 15) {
					entity.getPersistentData().m_128347_("cnt5", 0);
					
					// Increase charge level up to 3
					if (entity.getPersistentData().m_128459_("cnt6") < CHARGE_LEVELS) {
						entity.getPersistentData().m_128347_("cnt6", (entity.getPersistentData().m_128459_("cnt6") + 1));
						
						// Notification
						if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
							// The level is read after the increment, so it is 1 to 3 here and
							// entry 0 of the message array is never chosen.
							int chargeLevel = (int)entity.getPersistentData().m_128459_("cnt6");
							String[] chargeMessages = {
								"§6§lHEAVENLY POWER GATHERING...", // 0
								"§6§lHEAVENLY POWER: I", // 1
								"§6§lHEAVENLY POWER: II", // 2
								"§e§lHEAVENLY POWER MAXIMUM: III" // 3
							};
							if (chargeLevel < chargeMessages.length) {
								_player.m_5661_(Component.m_237113_(chargeMessages[chargeLevel]), false);
							}
							
							if (world instanceof Level _level && !_level.m_5776_()) {
								// Pitch rises with charge: level 1 gives 0.9 and level 3 gives
								// 1.1.
								_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), 
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")), 
									SoundSource.NEUTRAL, 1, 0.8f + (chargeLevel * 0.1f));
							}
						}
						
						// === SPECTACULAR CHARGING PARTICLES ===
						if (world instanceof ServerLevel _level) {
							Vec3 lookVec = entity.m_20252_(1);
							// Eye position lowered by 0.2 and pushed 0.3 forward along the look;
							// the firing phase uses the same formula, so the charge rings and the
							// beam start at the same point.
							Vec3 handPos = entity.m_20299_(1).m_82492_(0, 0.2, 0).m_82549_(lookVec.m_82490_(0.3));
							
							// Enhanced expanding circle
							double ringExpansion = entity.getPersistentData().m_128459_("cnt1") % 5;
							// With cnt1 held at 14, ringExpansion is 14 % 5 = 4, so at cnt6 = 1
							// the size is 1.5 * 1.3 + 1.2 = 3.15.
							double ringSize = 1.5 * (1 + entity.getPersistentData().m_128459_("cnt6") * 0.3) + ringExpansion * 0.3;
							ParticleGeneratorCircleProcedure.execute(world, 30, entity.m_146909_(), 
								ringSize, ringSize, 0, 
								handPos.f_82479_, handPos.f_82479_, handPos.f_82480_, handPos.f_82480_, entity.m_146908_(), 
								handPos.f_82481_, handPos.f_82481_, "end_rod");
							
							// Rising holy particles
							_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
								handPos.f_82479_, handPos.f_82480_, handPos.f_82481_, 
								10, 0.3, 0.3, 0.3, 0.05);
						}
					}
				}
			}
			
			// Cooldown system
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// Reapplied on every charging tick, so the cooldown length comes from the
				// COOLDOWN_TICKS value at that moment.
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 
					(int)(entity.getPersistentData().m_128459_("COOLDOWN_TICKS")), 0, false, false));
				
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 3, false, false));
				
				if (entity.getPersistentData().m_128459_("cnt6") > 0) {
					// A 3-tick effect is refreshed each tick, so it only lasts while charging
					// continues and at least one level is banked.
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 3, 1, false, false));
				}
			}
			
			// Animation control
			if (entity instanceof LivingEntity _livEnt && _livEnt.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
				double chargeAnim = entity.getPersistentData().m_128459_("cnt6");
				// Charge 0, 1 and 2 give -5, -5.6 and -6.2, and full charge jumps to -7.
				double animValue = (chargeAnim >= CHARGE_LEVELS) ? -7 : (-5 - chargeAnim * 0.6);
				_livEnt.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(animValue);
			}
			
			PlayAnimationProcedure.execute(world, entity);
			
			// Record look position
			if ((entity.getPersistentData().m_128459_("cnt2")) % 3 == 1) {
				dis = 12;
				// Rays are cast at lengths 12, 24, ... 240, and each pass overwrites the stored
				// keys, so what remains is the hit block of the 240-block ray, or its end point if
				// nothing was hit.
				for (int index0 = 0; index0 < 20; index0++) {
					x_pos = (entity.m_9236_().m_45547_(new ClipContext(entity.m_20299_(1), entity.m_20299_(1).m_82549_(entity.m_20252_(1).m_82490_((dis))),
							ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))).m_82425_().m_123341_();
					y_pos = (entity.m_9236_().m_45547_(new ClipContext(entity.m_20299_(1), entity.m_20299_(1).m_82549_(entity.m_20252_(1).m_82490_((dis))),
							ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))).m_82425_().m_123342_();
					z_pos = (entity.m_9236_().m_45547_(new ClipContext(entity.m_20299_(1), entity.m_20299_(1).m_82549_(entity.m_20252_(1).m_82490_((dis))),
							ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))).m_82425_().m_123343_();
					entity.getPersistentData().m_128347_("x_pos", x_pos);
					entity.getPersistentData().m_128347_("y_pos", y_pos);
					entity.getPersistentData().m_128347_("z_pos", z_pos);
					dis = dis + 12;
				}
			}
			
			if (entity.getPersistentData().m_128459_("cnt1") >= 14) {
				// Mob release rule: stop charging once the target is within 32 blocks or full
				// charge is reached; a target farther than 32 blocks keeps the mob charging.
				if (entity2 instanceof LivingEntity) {
					entity.getPersistentData().m_128379_("PRESS_Z", false);
					dis = GetDistanceProcedure.execute(entity);
					if (dis > 32) {
						entity.getPersistentData().m_128379_("PRESS_Z", true);
					}
					if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
						entity.getPersistentData().m_128379_("PRESS_Z", false);
					}
				}
				if (entity.getPersistentData().m_128471_("PRESS_Z")) {
					// Re-pins cnt1 at 14 if the key is still held, either by the player or by the
					// mob decision just made.
					entity.getPersistentData().m_128347_("cnt1", Math.min(entity.getPersistentData().m_128459_("cnt1"), 14));
				}
			}
		} else {
			// === BEAM FIRING PHASE ===
			if (entity.getPersistentData().m_128459_("cnt1") >= 16) {
				// Arm swing and firing sound happen only on the first firing tick; the damage,
				// particles and explosion below repeat on every call from 16 on.
				if ((entity.getPersistentData().m_128459_("cnt1")) == 16) {
					// Arm extension
					if (entity instanceof LivingEntity _entity) {
						_entity.m_21011_(InteractionHand.MAIN_HAND, true);
						
						// Beam fire sound
						if (world instanceof Level _level) {
							if (!_level.m_5776_())
								_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), 
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), 
									SoundSource.NEUTRAL, 2.5f, 0.6f);
						}
					}
				}
				
				x_pos = entity.getPersistentData().m_128459_("x_pos");
				y_pos = entity.getPersistentData().m_128459_("y_pos");
				z_pos = entity.getPersistentData().m_128459_("z_pos");
				Vec3 lookVec = entity.m_20252_(1);
				Vec3 handPos = entity.m_20299_(1).m_82492_(0, 0.2, 0).m_82549_(lookVec.m_82490_(0.3));
				
				// Start exactly from hand/hitbox
				double beamStartX = handPos.f_82479_;
				double beamStartY = handPos.f_82480_;
				double beamStartZ = handPos.f_82481_;
				
				// Calculate direction
				double dirX, dirY, dirZ;
				double actualRange;
				
				// Aims at the target's mid-height so the sampled line passes through its body
				// rather than its feet.
				if (entity2 instanceof LivingEntity) {
					// Aim at center of target
					double targetX = entity2.m_20185_();
					double targetY = entity2.m_20186_() + entity2.m_20206_() * 0.5; // Aim at center
					double targetZ = entity2.m_20189_();
					
					dirX = targetX - beamStartX;
					dirY = targetY - beamStartY;
					dirZ = targetZ - beamStartZ;
					
					actualRange = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
					// Length is capped at MAX_RANGE, so a target more than 256 blocks away is not
					// reached.
					actualRange = Math.min(actualRange, MAX_RANGE);
					
					// Normalize
					if (actualRange > 0) {
						dirX /= actualRange;
						dirY /= actualRange;
						dirZ /= actualRange;
					} else {
						dirX = lookVec.f_82479_;
						dirY = lookVec.f_82480_;
						dirZ = lookVec.f_82481_;
						actualRange = MAX_RANGE;
					}
				} else {
					// Follow look direction
					dirX = lookVec.f_82479_;
					dirY = lookVec.f_82480_;
					dirZ = lookVec.f_82481_;
					actualRange = MAX_RANGE;
				}
				
				// Calculate beam end
				double beamEndX = beamStartX + dirX * actualRange;
				double beamEndY = beamStartY + dirY * actualRange;
				double beamEndZ = beamStartZ + dirZ * actualRange;
				
				// Damage + Block destruction along line
				double stepSize = 2.0;
				// Points every 2 blocks from the start point to the end point inclusive; for
				// example, a 100-block range gives steps = 50 and 51 sample points.
				int steps = (int)(actualRange / stepSize);
				
				for (int i = 0; i <= steps; i++) {
					double dist = i * stepSize;
					double checkX = beamStartX + dirX * dist;
					double checkY = beamStartY + dirY * dist;
					double checkZ = beamStartZ + dirZ * dist;
					
					// Damage scales with charge
					entity.getPersistentData().m_128347_("Damage", 60 * CNT6);
					entity.getPersistentData().m_128347_("Range", BEAM_THICKNESS * 1.2);
					entity.getPersistentData().m_128347_("knockback", 2 + entity.getPersistentData().m_128459_("cnt6") * 0.5);
					entity.getPersistentData().m_128347_("projectile_type", 5);
					entity.getPersistentData().m_128379_("ignoreArmor", true);
					RangeAttackProcedure.execute(world, checkX, checkY, checkZ, entity);
					
					// Block destruction scales with charge
					entity.getPersistentData().m_128347_("BlockRange", BEAM_THICKNESS * 1.5);
					entity.getPersistentData().m_128347_("BlockDamage", 15 * CNT6);
					BlockDestroyAllDirectionProcedure.execute(world, checkX, checkY, checkZ, entity);
					
					// Extra destruction for thick beams
					if (i % 3 == 0) {
						// BEAM_THICKNESS / 2 is 1.25, so only offset 1 runs: one extra break point
						// one block sideways, on every third sample, at an angle that turns by 0.5
						// rad per sample.
						for (int offset = 1; offset <= BEAM_THICKNESS/2; offset++) {
							double angle = (i * 0.5) % (Math.PI * 2);
							double offsetX = Math.cos(angle) * offset;
							double offsetZ = Math.sin(angle) * offset;
							BlockDestroyAllDirectionProcedure.execute(world, checkX + offsetX, checkY, checkZ + offsetZ, entity);
						}
					}
				}
				
				// === SPECTACULAR PARTICLES ===
				if (world instanceof ServerLevel _level) {
					// Thickness scales with charge
					double beamRadius = BEAM_THICKNESS * CNT6;
					
					// Enhanced Source rings (at weapon/hand)
					double expansionFactor = (entity.getPersistentData().m_128459_("cnt1") % 10) * 0.15;
					double originRingSize1 = 2.5 + expansionFactor;
					double originRingSize2 = 2.0 + expansionFactor * 0.8;
					
					ParticleGeneratorCircleProcedure.execute(world, 50, entity.m_146909_(), 
						originRingSize1, originRingSize1, 0, 
						beamStartX, beamStartX, beamStartY, beamStartY, entity.m_146908_(), 
						beamStartZ, beamStartZ, "end_rod");
					
					// Additional source ring
					if (entity.getPersistentData().m_128459_("cnt1") % 5 == 0) {
						for (int i = 0; i < 30; i++) {
							double angle = Math.toRadians(i * 12);
							double radius = originRingSize2;
							double ringX = beamStartX + Math.cos(angle) * radius * Math.cos(Math.toRadians(entity.m_146909_()));
							double ringY = beamStartY + Math.sin(Math.toRadians(entity.m_146909_())) * radius;
							double ringZ = beamStartZ + Math.sin(angle) * radius * Math.cos(Math.toRadians(entity.m_146909_()));
							_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
								ringX, ringY, ringZ, 1, 0.1, 0.1, 0.1, 0.02);
						}
					}
					
					// Beam particles along line
					for (int i = 0; i <= steps; i++) {
						double dist = i * stepSize;
						double segmentX = beamStartX + dirX * dist;
						double segmentY = beamStartY + dirY * dist;
						double segmentZ = beamStartZ + dirZ * dist;
						
						// Center column scales with charge
						int coreParticles = (int)(15 * CNT6);
						_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
							segmentX, segmentY, segmentZ, 
							coreParticles, beamRadius * 0.3, beamRadius * 0.3, beamRadius * 0.3, 0.1);
						
						// Four edge particles rotating along the beam
						double edgeOffset = beamRadius * 0.8;
						for (int edge = 0; edge < 4; edge++) {
							// Adding dist * 3 degrees twists the four edge points along the beam,
							// so they form a spiral rather than straight lines.
							double edgeAngle = Math.toRadians(edge * 90 + dist * 3.0);
							double edgeX = segmentX + Math.cos(edgeAngle) * edgeOffset;
							double edgeZ = segmentZ + Math.sin(edgeAngle) * edgeOffset;
							_level.m_8767_(ParticleTypes.f_123810_, 
								edgeX, segmentY, edgeZ, 
								2, 0.1, 0.1, 0.1, 0.05);
						}
						
						// Expanding energy rings along beam
						if (dist % 8 == 0) {
							double ringTime = (entity.getPersistentData().m_128459_("cnt1") + dist) * 0.5;
							double ringExpansion = (ringTime % 10) * 0.2;
							double currentRingSize = beamRadius * 1.5 + ringExpansion;
							
							// Create perpendicular ring around beam
							Vec3 beamDir = new Vec3(dirX, dirY, dirZ);
							Vec3 right = new Vec3(-dirZ, 0, dirX).m_82541_();
							// For a vertical beam the horizontal candidate has no length, so a
							// vector built from the y and z parts is used instead.
							if (right.m_82556_() < 0.01) right = new Vec3(0, -dirZ, dirY).m_82541_();
							Vec3 up = beamDir.m_82537_(right).m_82541_();
							
							for (int r = 0; r < 25; r++) {
								double ringAngle = Math.toRadians(r * 14.4);
								double ringRadius = currentRingSize;
								Vec3 ringOffset = right.m_82490_(Math.cos(ringAngle) * ringRadius)
									.m_82549_(up.m_82490_(Math.sin(ringAngle) * ringRadius));
								
								_level.m_8767_(ModParticles.LIGHT_ORB.get(), 
									segmentX + ringOffset.f_82479_, segmentY + ringOffset.f_82480_, segmentZ + ringOffset.f_82481_, 
									1, 0.05, 0.05, 0.05, 0.01);
							}
							
							// Trailing energy wake behind beam
							for (int trail = 1; trail <= 2; trail++) {
								// Wake rings sit 4 and 8 blocks behind the current ring, at 0.7
								// and 0.4 of its size, and are skipped before the beam start.
								double trailDist = dist - (trail * stepSize * 2);
								if (trailDist >= 0) {
									double trailX = beamStartX + dirX * trailDist;
									double trailY = beamStartY + dirY * trailDist;
									double trailZ = beamStartZ + dirZ * trailDist;
									
									double trailSize = currentRingSize * (1.0 - (trail * 0.3));
									if (trailSize > 0.1) {
										for (int r = 0; r < 15; r++) {
											double ringAngle = Math.toRadians(r * 24);
											double ringRadius = trailSize;
											Vec3 ringOffset = right.m_82490_(Math.cos(ringAngle) * ringRadius)
												.m_82549_(up.m_82490_(Math.sin(ringAngle) * ringRadius));
											
											_level.m_8767_(ParticleTypes.f_123810_, 
												trailX + ringOffset.f_82479_, trailY + ringOffset.f_82480_, trailZ + ringOffset.f_82481_, 
												1, 0.03, 0.03, 0.03, 0.01);
										}
									}
								}
							}
						}
						
						// Burst every 12 blocks
						if (dist % 12 == 0) {
							_level.m_8767_(ParticleTypes.f_123747_, 
								segmentX, segmentY, segmentZ, 
								1, 0.0, 0.0, 0.0, 0.0);
						}
						
						// Light orbs on every other segment
						if (i % 2 == 0) {
							_level.m_8767_(ModParticles.LIGHT_ORB.get(), 
								segmentX, segmentY, segmentZ, 
								3, beamRadius * 0.5, beamRadius * 0.5, beamRadius * 0.5, 0.05);
						}
					}
				}
				
				// Start flash
				if (world instanceof ServerLevel _level) {
					_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
						beamStartX, beamStartY, beamStartZ, 
						20, 0.5, 0.5, 0.5, 0.15);
					
					_level.m_8767_(ParticleTypes.f_123747_, 
						beamStartX, beamStartY, beamStartZ, 
						2, 0.0, 0.0, 0.0, 0.0);
				}
				
				// Multi-layer impact rings
				for (int ring = 0; ring < 4; ring++) {
					// Four rings at the end point with radii 3, 5, 7 and 9 and 50, 40, 30 and 20
					// points, so each ring has its points evenly spaced around it.
					double ringSize = 3 + ring * 2;
					int ringParticles = 50 - ring * 10;
					
					Vec3 beamDir = new Vec3(dirX, dirY, dirZ);
					// Same perpendicular frame as the beam rings, so the impact rings face along
					// the beam.
					Vec3 right = new Vec3(-dirZ, 0, dirX).m_82541_();
					if (right.m_82556_() < 0.01) right = new Vec3(0, -dirZ, dirY).m_82541_();
					Vec3 up = beamDir.m_82537_(right).m_82541_();
					
					for (int r = 0; r < ringParticles; r++) {
						double ringAngle = Math.toRadians(r * (360.0 / ringParticles));
						Vec3 ringOffset = right.m_82490_(Math.cos(ringAngle) * ringSize)
							.m_82549_(up.m_82490_(Math.sin(ringAngle) * ringSize));
						
						if (world instanceof ServerLevel _level) {
							_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
								beamEndX + ringOffset.f_82479_, beamEndY + ringOffset.f_82480_, beamEndZ + ringOffset.f_82481_, 
								1, 0.1, 0.1, 0.1, 0.05);
						}
					}
				}
				
				// END IMPACT EXPLOSION
				if (world instanceof ServerLevel _level) {
					_level.m_8767_(ModParticles.HOLY_LIGHT.get(), 
						beamEndX, beamEndY, beamEndZ, 
						100, 2.0, 2.0, 2.0, 0.3);
					
					_level.m_8767_(ParticleTypes.f_123810_, 
						beamEndX, beamEndY, beamEndZ, 
						50, 1.5, 1.5, 1.5, 0.2);
					
					_level.m_8767_(ParticleTypes.f_123747_, 
						beamEndX, beamEndY, beamEndZ, 
						3, 0.0, 0.0, 0.0, 0.0);
				}
				
				// Explosion with scaling power
				if (world instanceof Level _level && !_level.m_5776_()) {
					// Power is 6 plus 2 per charge level, from 6 at no charge up to 12; it is
					// triggered on every firing call, not only the first.
					float explosionPower = (float)(6.0 + entity.getPersistentData().m_128459_("cnt6") * 2.0);
					_level.m_254849_(null, beamEndX, beamEndY, beamEndZ, explosionPower, Level.ExplosionInteraction.TNT);
					_level.m_5594_(null, BlockPos.m_274561_(beamEndX, beamEndY, beamEndZ),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
						SoundSource.NEUTRAL, 3, 0.4f);
				}
				
				// Launch sound at the beam origin
				if (world instanceof Level _level && entity.getPersistentData().m_128459_("cnt1") == 16) {
					if (!_level.m_5776_())
						_level.m_5594_(null, BlockPos.m_274561_(beamStartX, beamStartY, beamStartZ), 
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.large_blast_far")), 
							SoundSource.NEUTRAL, 2, 0.7f);
				}
				
				// Reset
				if (entity.getPersistentData().m_128459_("cnt1") > 25) {
					entity.getPersistentData().m_128347_("skill", 0);
					entity.getPersistentData().m_128347_("cnt6", 0);
					entity.getPersistentData().m_128347_("cnt5", 0);
				}
			}
		}
	}
}
