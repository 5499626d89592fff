/*
 * Runs one tick of a charged holy technique for an entity and picks between two variants: a
 * single-target smite that charges up to five power levels and then drops a column of strikes on a
 * searched point, and a sneaking player's area purge that damages or heals everything in shells
 * around a locked center. All progress lives in the entity's persistent data: cnt1 is the phase
 * clock, cnt2 paces periodic work, cnt5 and cnt6 track charge, and x_pos/y_pos/z_pos carry the aim
 * point from charging ticks to the release tick. Damage, Range, knockback, projectile_type,
 * BlockRange and BlockDamage are written just before the shared RangeAttackProcedure and
 * BlockDestroyAllDirectionProcedure calls. The method must be called once per tick while skill is
 * active, since every timing below counts calls.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only holder with no fields, so two entities never share state except through the world;
 * everything per caster is keyed in that caster's persistent data.
 */
public class TechniqueDivineSmiteProcedure {

	/**
	 * @param entity The entity using this technique.
	 * If sneaking, trigger the Divine Purge variant (AoE version)
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		// A null caster ends the tick before any persistent data is touched.
		if (entity == null)
			return;
		// Check if sneaking for Divine Purge variant
		boolean isSneaking = entity.m_6144_();
		// Only a Player whose m_6144_ result is true takes the purge path; a non-player caster
		// goes to the smite path in every case.
		if (isSneaking && entity instanceof Player) {
			// Divine Purge - AoE variant
			executeDivinePurgeVariant(world, entity);
		} else {
			// Divine Smite - Single target variant
			executeDivineSmiteEnhanced(world, entity);
		}
	}

	// ========================================================================
	// ENHANCED DIVINE SMITE - Single Target
	// ========================================================================
	private static void executeDivineSmiteEnhanced(LevelAccessor world, Entity entity) {
		// Numeric flag
		double SUCCESS = 0.0; // 0=false, 1=true
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double dis = 0;
		double CNT6 = 0;
		// Five is both the cap on cnt6 and the divisor that turns cnt6 into a 0..1 intensity, so
		// changing it rescales visuals and damage together.
		double CHARGE_LEVELS = 5.0; // Maximum charge level

		// cnt1 advances one per call and decides the phase; for example, with the key released the
		// smite charges through cnt1 1..20, fires at 21 and clears skill once cnt1 passes 25.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1.0));
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1.0));
		// Taken from cnt6 as it stands on entry, so a level gained later in this call only counts
		// next call; cnt6 of 5 gives 1 + 5 * 0.2 = 2.0.
		CNT6 = (1.0 + (entity.getPersistentData().m_128459_("cnt6") * 0.2)); // Base damage multiplier

		// === TARGET LOCK SYSTEM FOR DIVINE SMITE ===
		// Get target for locked targeting
		LivingEntity target = null;
		// Only a Mob supplies a target here, so for a Player caster target stays null and both the
		// facing step and the release distance check are skipped.
		if (entity instanceof Mob) {
			target = ((Mob) entity).m_5448_();
		}
		if (target instanceof LivingEntity) {
			double targetX = target.m_20185_();
			// Aims at half the target's height rather than its feet.
			double targetY = target.m_20186_() + (target.m_20206_() * 0.5);
			double targetZ = target.m_20189_();

			// Rotate to face target (divine precision)
			RotateEntityProcedure.execute(targetX, targetY, targetZ, entity);
		}

		// A zero cnt7 is seeded with 2.0 for players and non-players alike.
		if (entity.getPersistentData().m_128459_("cnt7") == 0.0) {
			if (entity instanceof Player) {
				entity.getPersistentData().m_128347_("cnt7", 2.0);
			} else {
				entity.getPersistentData().m_128347_("cnt7", 2.0);
			}
		}

		// While PRESS_Z holds, cnt1 is pulled back to 19 each call, so the +1 above lands it on 20
		// and this clamp returns it to 19; the clock freezes until the key is released.
		if (entity.getPersistentData().m_128459_("cnt1") <= 20.0 && entity.getPersistentData().m_128471_("PRESS_Z")) {
			entity.getPersistentData().m_128347_("cnt1", (Math.min(entity.getPersistentData().m_128459_("cnt1"), 19.0)));

			// === DIVINE POWER GATHERING SYSTEM ===
			entity.getPersistentData().m_128347_("cnt5", (entity.getPersistentData().m_128459_("cnt5") + 1.0));

			// Gathering circular motion and charging effects
			if (entity.getPersistentData().m_128459_("cnt5") > 20.0) {
				// cnt5 only passes 20 on its 21st held call, so each power level costs 21 ticks of
				// holding and cnt5 starts over from 0.
				entity.getPersistentData().m_128347_("cnt5", 0.0);

				// Increase charge level
				if (entity.getPersistentData().m_128459_("cnt6") < CHARGE_LEVELS) {
					entity.getPersistentData().m_128347_("cnt6", (entity.getPersistentData().m_128459_("cnt6") + 1.0));

					// Feedback to player
					if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
						// The index equals the level just reached, for example level 3 shows the
						// "III" message; the bounds check keeps a larger cnt6 from throwing.
						int chargeLevel = (int) entity.getPersistentData().m_128459_("cnt6");
						String[] chargeMessages = {"\u00A76\u00A7lDivine Power Gathering...", "\u00A76\u00A7lDivine Power: I", "\u00A76\u00A7lDivine Power: II", "\u00A76\u00A7lDivine Power: III",
								"\u00A76\u00A7lDivine Power: IV", "\u00A7e\u00A7lDIVINE POWER MAXIMUM: V"};
						if (chargeLevel < chargeMessages.length) {
							_player.m_5661_(Component.m_237113_(chargeMessages[chargeLevel]), false);
						}
						if (world instanceof Level _level && !_level.m_5776_()) {
							_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")),
									SoundSource.NEUTRAL, 1, 0.8F + chargeLevel * 0.1F);
						}
					}

					// Enhanced visual effects on power increase
					double chargeParticleCount = 10 + (entity.getPersistentData().m_128459_("cnt6") * 5.0);

					// Spawn particles in a ring pattern
					if (world instanceof ServerLevel _level) {
						// Ring size grows with level: at cnt6 2 it is 10 + 10 = 20 points spaced
						// 18 degrees apart on a radius of 1.6.
						for (int i = 0; i < (int) chargeParticleCount; i++) {
							double angle = (2.0 * Math.PI * i) / chargeParticleCount;
							double radius = 1.0 + (entity.getPersistentData().m_128459_("cnt6") * 0.3);
							double offsetX = Math.cos(angle) * radius;
							double offsetZ = Math.sin(angle) * radius;

							_level.m_8767_(ParticleTypes.f_123810_, entity.m_20185_() + offsetX, entity.m_20186_() + (entity.m_20206_() * 0.8), entity.m_20189_() + offsetZ, 3, 0.1, 0.1, 0.1,
									0.05);
						}

						// Extra effects at max level
						if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
							// Divine aura at max charge
							_level.m_8767_(ParticleTypes.f_123815_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(), 30, 0.5, 0.5, 0.5, 0.2);
							_level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(), 20, 0.7, 0.7, 0.7, 0.3);

							// Zero-power explosion as a warning
							if (world instanceof Level __level && !__level.m_5776_()) {
								// Power 0 with ExplosionInteraction.NONE produces the explosion's
								// effects at the caster without blasting blocks.
								__level.m_254849_(null, entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(), 0, Level.ExplosionInteraction.NONE);
							}
						}
					}
				}
			}

			// Continuous charging effect while holding Z
			if (entity.getPersistentData().m_128459_("cnt6") >= 0) {
				// Fraction of full charge, for example cnt6 3 gives 0.6 and an orbit radius of
				// 2.1.
				double chargeIntensity = entity.getPersistentData().m_128459_("cnt6") / CHARGE_LEVELS;

				// Orbiting particles around entity
				if (world instanceof ServerLevel _level) {
					for (int i = 0; i < 3; i++) {
						// Wall-clock time modulo 6283 ms gives about 0 to 2π seconds, so the orbit
						// angle loops roughly once per wrap; the three particles sit 2.094 rad,
						// about 120 degrees, apart.
						double time = (System.currentTimeMillis() % 6283) / 1000.0; // Creates smooth rotation
						double angle = time + (i * 2.094);
						double radius = 1.5 + (chargeIntensity * 1.0);
						double orbitX = Math.cos(angle) * radius;
						double orbitZ = Math.sin(angle) * radius;
						double orbitY = Math.sin(time * 2.0) * 0.5;

						_level.m_8767_(ParticleTypes.f_175830_, entity.m_20185_() + orbitX, entity.m_20186_() + (entity.m_20206_() * 0.5) + orbitY, entity.m_20189_() + orbitZ, 1, 0, 0, 0, 0.05);
					}

					// Divine aura intensity increases with charge
					_level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * 0.5), entity.m_20189_(), (int) (5 + (chargeIntensity * 10.0)), 0.3, 0.3, 0.3, 0.1);
				}
			}
		}

		// Every call up to cnt1 20 counts as charging, whether the key is held or not, so the
		// debuffs and aim refresh keep running during the two ticks between release and firing.
		if (entity.getPersistentData().m_128459_("cnt1") <= 20.0) {
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// Reapplied each charging call with a duration read from COOLDOWN_TICKS, so a zero
				// or missing value gives a zero-length cooldown effect.
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 4, false, false));
				// Increase effectiveness based on charge level
				if (entity.getPersistentData().m_128459_("cnt6") > 0) {
					// The amplifier is capped at 2 even though cnt6 can reach 5, and the 3-tick
					// duration needs the per-call refresh to stay active.
					int glowLevel = (int) Math.min(entity.getPersistentData().m_128459_("cnt6"), 2.0);
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 3, glowLevel, false, false));
				}
			}
			if (entity instanceof LivingEntity _livingEntity && _livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
				_livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS ? -6 : -4 - (entity.getPersistentData().m_128459_("cnt6") * 0.4));
			PlayAnimationProcedure.execute(world, entity);
			// Searching runs only on calls where cnt2 is 1, 6, 11 and so on, which is every fifth
			// tick, and the stored point is reused in between.
			if (entity.getPersistentData().m_128459_("cnt2") % 5.0 == 1.0) {
				dis = 6.0;
				// Casts up to 12 rays along the look direction, 6, 12 and up to 72 blocks long,
				// stopping at the first step that yields a valid target.
				for (int index0 = 0; index0 < 12; index0++) {
					// Each coordinate comes from the same clip repeated, taking the x, y and z of
					// the block position it returns, so a ray blocked early keeps hitting the same
					// block.
					x_pos = entity
							.m_9236_().m_45547_(
									new ClipContext(entity.m_20299_(1f), entity.m_20299_(1f).m_82549_(entity.m_20252_(1f).m_82490_(dis)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))
							.m_82425_().m_123341_();
					y_pos = entity
							.m_9236_().m_45547_(
									new ClipContext(entity.m_20299_(1f), entity.m_20299_(1f).m_82549_(entity.m_20252_(1f).m_82490_(dis)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))
							.m_82425_().m_123342_();
					z_pos = entity
							.m_9236_().m_45547_(
									new ClipContext(entity.m_20299_(1f), entity.m_20299_(1f).m_82549_(entity.m_20252_(1f).m_82490_(dis)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity))
							.m_82425_().m_123343_();
					Vec3 center = new Vec3(x_pos, y_pos, z_pos);
					// Candidates lie in a box reaching 6 in each direction from the hit point and
					// are checked nearest first by squared distance, so the closest attackable
					// entity wins.
					for (Entity entityiterator : world.m_6443_(Entity.class, new AABB(center, center).m_82400_(6), e -> true).stream()
							.sorted(Comparator.comparingDouble(entityx -> entityx.m_20238_(center))).toList()) {
						if (entity == entityiterator)
							continue;
						// LogicAttackProcedure decides eligibility; the chosen aim point is the
						// top of the target's head.
						if (LogicAttackProcedure.execute(world, entity, entityiterator)) {
							SUCCESS = 1.0;
							x_pos = entityiterator.m_20185_();
							y_pos = (entityiterator.m_20186_() + entityiterator.m_20206_());
							z_pos = entityiterator.m_20189_();
							break;
						}
					}
					if (SUCCESS == 1.0)
						break;
					dis = (dis + 6.0);
				}
				// Stored on every search call; if nothing qualified, the values are the block
				// position of the last, 72-block ray.
				entity.getPersistentData().m_128347_("x_pos", x_pos);
				entity.getPersistentData().m_128347_("y_pos", y_pos);
				entity.getPersistentData().m_128347_("z_pos", z_pos);
			}

			// === DIVINE MARK ABOVE THE TARGET POSITION ===
			double chargeX = entity.getPersistentData().m_128459_("x_pos");
			// The charging mark floats 20 blocks above the stored point, the same height the
			// strike column later starts from.
			double chargeY = entity.getPersistentData().m_128459_("y_pos") + 20;
			double chargeZ = entity.getPersistentData().m_128459_("z_pos");

			// Divine mark (scales with charge level)
			if (world instanceof ServerLevel _level) {
				double chargeMultiplier = 1.0 + (entity.getPersistentData().m_128459_("cnt6") * 0.5);

				_level.m_8767_(ParticleTypes.f_123810_, chargeX, chargeY, chargeZ, (int) (10 * chargeMultiplier), 2, 2, 2, 0.1);
				_level.m_8767_(ParticleTypes.f_123808_, chargeX, chargeY, chargeZ, (int) (5 * chargeMultiplier), 1.5, 1.5, 1.5, 0.2);

				// Extra effects at high charge
				if (entity.getPersistentData().m_128459_("cnt6") >= 3) {
					_level.m_8767_(ParticleTypes.f_175830_, chargeX, chargeY, chargeZ, (int) (3 * chargeMultiplier), 3, 3, 3, 0.3);
				}
			}

			// Release check (cnt1 >= 19)
			if (entity.getPersistentData().m_128459_("cnt1") >= 19) {

				if (target instanceof LivingEntity) {
					entity.getPersistentData().m_128379_("PRESS_Z", false);
					dis = GetDistanceProcedure.execute(entity);
					// A Mob whose distance result exceeds 16 keeps charging, but the
					// maximum-charge check that follows overrides it, so a fully charged Mob
					// always releases.
					if (dis > 16) {
						// Too far, so keep charging
						entity.getPersistentData().m_128379_("PRESS_Z", true);
					}
					// At max charge and target locked - cancel charging to release
					if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
						entity.getPersistentData().m_128379_("PRESS_Z", false);
					}
				}

				// Hold the charge while Z is pressed
				if (entity.getPersistentData().m_128471_("PRESS_Z")) {
					// Same clamp as the hold branch, applied after the Mob decision so a re-set
					// PRESS_Z freezes the clock at 19 again.
					entity.getPersistentData().m_128347_("cnt1", (Math.min(entity.getPersistentData().m_128459_("cnt1"), 19.0)));
				}
			}
		} else if (entity.getPersistentData().m_128459_("cnt1") == 21.0) {
			if (entity instanceof LivingEntity _entity)
				_entity.m_21011_(InteractionHand.MAIN_HAND, true);

			x_pos = entity.getPersistentData().m_128459_("x_pos");
			y_pos = entity.getPersistentData().m_128459_("y_pos");
			z_pos = entity.getPersistentData().m_128459_("z_pos");

			// === DIVINE SMITE EXPLOSION - POWER-SCALED DAMAGE ===
			if (world instanceof Level _level && !_level.m_5776_()) {
				// Both grow with charge; at cnt6 5 the volume is 2 + 1.5 = 3.5 and the pitch 1.5 +
				// 0.5 = 2.0.
				float volume = 2.0F + (float) (entity.getPersistentData().m_128459_("cnt6") * 0.3F);
				float pitch = 1.5F + (float) (entity.getPersistentData().m_128459_("cnt6") * 0.1F);
				_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL,
						volume, pitch);
				_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.activate")), SoundSource.NEUTRAL,
						volume, (float) 1.2);

				// Extra divine sound at max power
				if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
					_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.spawn")), SoundSource.NEUTRAL,
							(float) 1.5, (float) 0.7);
				}
			}

			// LARGER divine lightning strikes based on charge
			int beamCount = (int) (20 + (entity.getPersistentData().m_128459_("cnt6") * 4));
			// Beam count is 20 + 4 per level, so cnt6 5 gives 40 strikes.
			for (int index2 = 0; index2 < beamCount; index2++) {
				// Steps from 20 above the point down to just above it; with 40 beams each step is
				// 0.5, running from y_pos + 20 to y_pos + 0.5.
				double beamY = (y_pos + 20) - (index2 * (20.0 / beamCount));

				// These keys are rewritten before every RangeAttackProcedure call; at cnt6 5 each
				// hit uses Damage 50, Range 5.5 and knockback 3.0.
				entity.getPersistentData().m_128347_("Damage", (25 * CNT6));
				entity.getPersistentData().m_128347_("Range", (3 + (entity.getPersistentData().m_128459_("cnt6") * 0.5))); // Wider beam
				entity.getPersistentData().m_128347_("knockback", (1.5 + (entity.getPersistentData().m_128459_("cnt6") * 0.3)));
				entity.getPersistentData().m_128347_("projectile_type", 1);
				RangeAttackProcedure.execute(world, x_pos, beamY, z_pos, entity);

				if (world instanceof ServerLevel _level) {
					_level.m_8767_(ParticleTypes.f_123747_, x_pos, beamY, z_pos, (int) (1 + (entity.getPersistentData().m_128459_("cnt6") * 0.5)), 0, 0, 0, 0);
					_level.m_8767_(ParticleTypes.f_123810_, x_pos, beamY, z_pos, (int) (8 * CNT6), 0.5, 0.5, 0.5, 0.3);
					_level.m_8767_(ParticleTypes.f_123808_, x_pos, beamY, z_pos, (int) (5 * CNT6), 0.3, 0.3, 0.3, 0.2);

					// Trail particles at high charge
					if (entity.getPersistentData().m_128459_("cnt6") >= 3) {
						_level.m_8767_(ParticleTypes.f_175830_, x_pos, beamY, z_pos, (int) (3 * CNT6), 0.4, 0.4, 0.4, 0.1);
					}
				}
			}
			// Block damage uses the same range formula as the beams and scales by CNT6, for
			// example 6 at cnt6 5.
			entity.getPersistentData().m_128347_("BlockRange", (3 + (entity.getPersistentData().m_128459_("cnt6") * 0.5)));
			entity.getPersistentData().m_128347_("BlockDamage", (3 * CNT6));
			BlockDestroyAllDirectionProcedure.execute(world, x_pos, y_pos, z_pos, entity);

			// LARGER explosion effect - power scaled
			if (world instanceof Level _level && !_level.m_5776_()) {
				// Power is 0.2 per level, so an uncharged strike has power 0 and a full one 1.0,
				// still with ExplosionInteraction.NONE.
				float explosionPower = (float) (entity.getPersistentData().m_128459_("cnt6") * 0.2F);
				_level.m_254849_(null, x_pos, y_pos, z_pos, explosionPower, Level.ExplosionInteraction.NONE);
			}

			// === DIVINE RING EXPLOSION - LARGER AT MAX POWER ===
			double shockwaveSize = 4.0 + (entity.getPersistentData().m_128459_("cnt6") * 0.8);
			// At cnt6 5 the ring has radius 8 and 96 particles; the bonus firework ring uses 1.5
			// times that radius.
			int particleCount = (int) (36 + (entity.getPersistentData().m_128459_("cnt6") * 12));

			// Horizontal ring expanding outward
			ParticleGeneratorCircleProcedure.execute(world, particleCount, 0, 0.5, shockwaveSize, 1, x_pos, x_pos, y_pos, y_pos + 0.5, 0, z_pos, z_pos, "minecraft:end_rod");

			// Extra ring at max power
			if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
				ParticleGeneratorCircleProcedure.execute(world, 72, 0, 0.3, shockwaveSize * 1.5, 1, x_pos, x_pos, y_pos, y_pos + 0.3, 0, z_pos, z_pos, "minecraft:firework");
			}
		}
		// Ends the technique by clearing skill and the charge keys; cnt1 itself is left as it is.
		if (entity.getPersistentData().m_128459_("cnt1") > 25.0) {
			entity.getPersistentData().m_128347_("skill", 0.0);
			entity.getPersistentData().m_128347_("cnt6", 0.0);
			entity.getPersistentData().m_128347_("cnt5", 0.0); // Reset gathering counter
		}
	}

	// ========================================================================
	// DIVINE PURGE VARIANT - AoE
	// ========================================================================
	private static void executeDivinePurgeVariant(LevelAccessor world, Entity entity) {
		double SUCCESS = 0.0;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double dis = 0;
		// Purge timeline: charging while cnt1 is 1 to 15, the blast on the call where it equals
		// 16, and reset once it exceeds 25.
		double CHARGE_TIME = 15.0;
		double PURGE_RADIUS = 8.0; // AoE radius

		// Same clock keys as the smite, so switching variants mid-cast continues from the current
		// counts.
		entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1.0));
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1.0));

		// Get target for AoE centering
		LivingEntity target = null;
		// As in the smite, only a Mob supplies a target, so a Player caster centers the purge
		// ahead of itself.
		if (entity instanceof Mob) {
			target = ((Mob) entity).m_5448_();
		}
		if (entity.getPersistentData().m_128459_("cnt1") <= CHARGE_TIME) {
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// The cooldown is three quarters of COOLDOWN_TICKS, truncated, for example 100
				// gives 75.
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) (entity.getPersistentData().m_128459_("COOLDOWN_TICKS") * 0.75), 0, false, false));
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) CHARGE_TIME, 2, false, false));
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, (int) CHARGE_TIME + 10, 1, false, false));
			}
			if (entity instanceof LivingEntity _livingEntity && _livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
				_livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(-5);
			PlayAnimationProcedure.execute(world, entity);

			// Lock target position for centered AoE
			if (entity.getPersistentData().m_128459_("cnt2") % 3.0 == 1.0) {
				// Prefer target position; otherwise center ahead of the caster.
				if (target instanceof LivingEntity) {
					// Centers on the target's mid-height, refreshed on calls where cnt2 is 1, 4, 7
					// and so on, so the circle follows a moving target.
					x_pos = target.m_20185_();
					y_pos = target.m_20186_() + (target.m_20206_() * 0.5);
					z_pos = target.m_20189_();
					SUCCESS = 1.0;
				} else {
					dis = 4.0; // Place circle 4 blocks ahead
					Vec3 lookVec = entity.m_20252_(1.0F);
					// Only the look vector's x and z parts are used, so the center sits 4 blocks
					// out horizontally while y comes from the caster's y plus m_20192_.
					x_pos = entity.m_20185_() + lookVec.f_82479_ * dis;
					y_pos = entity.m_20186_() + entity.m_20192_();
					z_pos = entity.m_20189_() + lookVec.f_82481_ * dis;
					SUCCESS = 1.0;
				}

				// Both branches set SUCCESS, so the center is stored on every refresh call.
				if (SUCCESS == 1.0) {
					entity.getPersistentData().m_128347_("x_pos", x_pos);
					entity.getPersistentData().m_128347_("y_pos", y_pos);
					entity.getPersistentData().m_128347_("z_pos", z_pos);
				}
			}

			// === MASSIVE CIRCULAR WARNING ===
			double chargeX = entity.getPersistentData().m_128459_("x_pos");
			double chargeY = entity.getPersistentData().m_128459_("y_pos");
			double chargeZ = entity.getPersistentData().m_128459_("z_pos");

			// Divine circle expanding
			if (world instanceof ServerLevel _level) {
				int particles = 16;
				for (int i = 0; i < particles; i++) {
					double angle = (2.0 * Math.PI * i) / particles;
					// The circle's radius grows linearly with the clock, for example cnt1 6 gives
					// 8 * 6 / 15 = 3.2 and cnt1 15 the full 8.
					double offsetX = Math.cos(angle) * PURGE_RADIUS * (entity.getPersistentData().m_128459_("cnt1") / CHARGE_TIME);
					double offsetZ = Math.sin(angle) * PURGE_RADIUS * (entity.getPersistentData().m_128459_("cnt1") / CHARGE_TIME);

					_level.m_8767_(ParticleTypes.f_123810_, chargeX + offsetX, chargeY, chargeZ + offsetZ, 1, 0, 0.1, 0, 0.05);
					_level.m_8767_(ParticleTypes.f_175830_, chargeX + offsetX * 0.5, chargeY + 1, chargeZ + offsetZ * 0.5, 1, 0, 0.05, 0, 0.03);
				}

				// Center beam
				_level.m_8767_(ParticleTypes.f_123808_, chargeX, chargeY, chargeZ, 10, 0.5, 2.0, 0.5, 0.1);
			}

			// Continuous healing aura around caster - GRADUAL EFFECTS while charging
			if (entity.getPersistentData().m_128459_("cnt2") % 5.0 == 0.0) {
				// Runs on calls where cnt2 is a multiple of 5, which differs from the
				// center-refresh step.
				if (entity instanceof LivingEntity _entity) {
					// Gradual healing to caster while charging
					_entity.m_5634_(1.0F);

					// Gradual heal nearby allies/owner
					Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_());
					List<Entity> nearbyEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(3), e -> true);
					for (Entity nearby : nearbyEntities) {
						// Heals the caster, every Player near a Player caster, and for a Mob
						// caster any Mob other than its own m_5448_ result; the box reaches 3 in
						// each direction around a point one block above the caster.
						if (nearby instanceof LivingEntity _ent && (_ent == entity || entity instanceof Player && _ent instanceof Player
								|| entity instanceof Mob && _ent instanceof Mob && ((Mob) entity).m_5448_() != _ent)) {
							_ent.m_5634_(0.5F);
							if (world instanceof ServerLevel _level2) {
								_level2.m_8767_(ParticleTypes.f_123750_, _ent.m_20185_(), _ent.m_20186_() + _ent.m_20206_(), _ent.m_20189_(), 1, 0.3, 0.3, 0.3, 0.0);
							}
						}
					}
				}
			}
		} else if (entity.getPersistentData().m_128459_("cnt1") == CHARGE_TIME + 1.0) {
			// === EXPLOSIVE AOE - SEAL THEN BLOW OUT ===
			if (entity instanceof LivingEntity _entity)
				_entity.m_21011_(InteractionHand.MAIN_HAND, true);

			// Reads the center stored during charging, not the current target position.
			x_pos = entity.getPersistentData().m_128459_("x_pos");
			y_pos = entity.getPersistentData().m_128459_("y_pos");
			z_pos = entity.getPersistentData().m_128459_("z_pos");

			if (world instanceof Level _level && !_level.m_5776_()) {
				// PURGE main sound
				_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.activate")), SoundSource.NEUTRAL, 2, (float) 0.8);
				_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.bell.use")), SoundSource.NEUTRAL, (float) 1.5, (float) 1.0);
				_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.evoker.prepare_wololo")), SoundSource.NEUTRAL,
						(float) 1.0, (float) 1.2);
			}

			// EXPLOSIVE CIRCULAR PURGE - massive blast + healing burst
			Vec3 center = new Vec3(x_pos, y_pos, z_pos);
			// The query is a box, so entities in its corners beyond radius 8 are collected but
			// match no shell below.
			List<Entity> entitiesInRadius = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(PURGE_RADIUS), e -> true);

			// Create expanding rings of force
			for (int stage = 0; stage < 3; stage++) {
				// The stages are shells with outer radii of about 2.67, 5.33 and 8, each starting
				// where the previous one ends. The first shell reaches to the center.
				// The shells do not overlap, so each entity in range is hit by exactly one stage.
				double stageRadius = (PURGE_RADIUS * (stage + 1)) / 3.0;

				// Visual rings
				ParticleGeneratorCircleProcedure.execute(world, 72, 0, 0.2, stageRadius, 1, x_pos, x_pos, y_pos, y_pos + 0.2, 0, z_pos, z_pos, "minecraft:end_rod");
				ParticleGeneratorCircleProcedure.execute(world, 48, 0, 0.1, stageRadius, 1, x_pos, x_pos, y_pos, y_pos + 0.1, 0, z_pos, z_pos, "minecraft:enchanted_hit");

				// Apply purge to entities
				for (Entity entityInRadius : entitiesInRadius) {
					double distance = entityInRadius.m_20238_(center);
					// An entity 4 blocks away fails stage 0 (radius about 2.67) and passes stage
					// 1, whose range is 2.67 to 5.33, so it is handled once, as stage 1.
					if (distance <= stageRadius * stageRadius && (stage == 0 || distance > (stageRadius - PURGE_RADIUS / 3.0) * (stageRadius - PURGE_RADIUS / 3.0))) {
						if (entityInRadius instanceof LivingEntity _ent) {
							// LogicAttackProcedure splits each entity: true takes the damage
							// branch and false the healing branch, so any living entity that fails
							// the check is healed.
							if (LogicAttackProcedure.execute(world, entity, entityInRadius)) {
								// DEAL DAMAGE to enemies
								entity.getPersistentData().m_128347_("Damage", (8 + stage * 4));
								entity.getPersistentData().m_128347_("Range", (2));
								entity.getPersistentData().m_128347_("knockback", (0.5));
								entity.getPersistentData().m_128347_("projectile_type", 3);
								RangeAttackProcedure.execute(world, entityInRadius.m_20185_(), entityInRadius.m_20186_(), entityInRadius.m_20189_(), entity);

								// Purge debuffs
								_ent.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100 + (stage * 20), stage));
								_ent.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0));
								if (stage == 2) {
									_ent.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2));
								}
								if (world instanceof ServerLevel _level2) {
									_level2.m_8767_(ParticleTypes.f_123798_, _ent.m_20185_(), _ent.m_20186_() + _ent.m_20206_(), _ent.m_20189_(), 5, 0.3, 0.3, 0.3, 0.1);
								}
							} else {
								// HEAL allies/owner
								_ent.m_5634_(3.0F + stage * 2.0F);
								_ent.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100 + (stage * 40), Math.min(stage, 1)));
								_ent.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60 + (stage * 20), 0));
								if (stage == 2) {
									_ent.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 0));
								}
								if (world instanceof ServerLevel _level2) {
									_level2.m_8767_(ParticleTypes.f_123748_, _ent.m_20185_(), _ent.m_20186_() + _ent.m_20206_(), _ent.m_20189_(), 8, 0.3, 0.3, 0.3, 0.05);
								}
							}
						}
					}
				}
			}

			// EXPLOSIVE BURST effect
			if (world instanceof ServerLevel _level) {
				// Central beam explosion
				for (int i = 0; i < 20; i++) {
					// Twenty steps of 0.5 form a column from the center up to 9.5 blocks above it.
					double height = y_pos + (i * 0.5);
					_level.m_8767_(ParticleTypes.f_123810_, x_pos, height, z_pos, 5, 0.2, 0, 0.2, 0.1);
					_level.m_8767_(ParticleTypes.f_175830_, x_pos, height, z_pos, 3, 0.3, 0.1, 0.3, 0.05);
				}

				// Spherical explosion particles
				for (int i = 0; i < 36; i++) {
					double angle = (2.0 * Math.PI * i) / 36.0;
					for (int j = 0; j < 9; j++) {
						// The vertical angle runs from 0 to 80 degrees in 10-degree steps, so 36 x
						// 9 = 324 particles form the upper cap of a sphere of radius 8, reaching
						// down to about 1.4 above the center.
						double verticalAngle = (Math.PI * j) / 18.0;
						double offsetX = Math.cos(angle) * Math.sin(verticalAngle) * PURGE_RADIUS;
						double offsetY = Math.cos(verticalAngle) * PURGE_RADIUS;
						double offsetZ = Math.sin(angle) * Math.sin(verticalAngle) * PURGE_RADIUS;

						_level.m_8767_(ParticleTypes.f_123808_, x_pos + offsetX, y_pos + offsetY, z_pos + offsetZ, 1, 0, 0, 0, 0.02);
					}
				}
			}

			// Clear caster's own debuffs
			if (entity instanceof LivingEntity _entity) {
				// Removes four effects from the caster once the blast has fired.
				_entity.m_21195_(MobEffects.f_19613_);
				_entity.m_21195_(MobEffects.f_19597_);
				_entity.m_21195_(MobEffects.f_19614_);
				_entity.m_21195_(MobEffects.f_19615_);
			}
		}
		// Clears skill and cnt6 but not cnt5 or cnt1, which the smite path resets or reuses on its
		// own.
		if (entity.getPersistentData().m_128459_("cnt1") > CHARGE_TIME + 10.0) {
			entity.getPersistentData().m_128347_("skill", 0.0);
			entity.getPersistentData().m_128347_("cnt6", 0.0);
		}
	}
}
