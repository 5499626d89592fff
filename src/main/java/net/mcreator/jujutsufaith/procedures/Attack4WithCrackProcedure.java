/*
 * Runs one step of a repeated combo attack, driven by a per-entity counter (cnt5) kept in
 * persistent data that rises by one on each call. Counts 1, 5 and 9 deliver a weak attack with a
 * particle ring, and count 20 delivers a strong attack with a summoned crack entity, explosion and
 * thunder sounds, and particle bursts. One hit point is computed per call from the entity's facing
 * and is shared by every effect. spawnSmallCrackEntity builds and configures the crack, adds it to
 * the world and spreads a warp effect to nearby players. The cnt1 and skill values are saved
 * before the attack calls and written back after them, and skill is cleared once the counter
 * passes 110.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.entity.EntityCrackEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AttackStrongProcedure;
import net.mcreator.jujutsucraft.procedures.AttackWeakProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Attack4WithCrackProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		// Returns before touching any persistent data, so a null entity neither advances the combo
		// nor spawns anything.
		if (entity == null)
			return;

		// Get player's size for scaling
		double range = ReturnEntitySizeProcedure.execute(entity);

		// Apply slowness effect
		if (entity instanceof LivingEntity _ent && !_ent.m_9236_().m_5776_())
			_ent.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 2, false, false));

		// Apply combat cooldown
		if (entity instanceof LivingEntity _ent && !_ent.m_9236_().m_5776_())
			_ent.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(),
					(int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));

		// Advance counters
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		entity.getPersistentData().m_128347_("cnt2", 0);
		// cnt5 counts calls from whatever value is stored, so the first call after it is reset to
		// 0 reads 1 and triggers the first weak hit.
		entity.getPersistentData().m_128347_("cnt5", entity.getPersistentData().m_128459_("cnt5") + 1);

		// Store original counter value
		double old_cnt1 = entity.getPersistentData().m_128459_("cnt1");
		// Both values are captured after the increment above, so the restore further down keeps
		// this call's advanced cnt1 but undoes any change made to cnt1 or skill during the attack
		// calls.
		double old_skill = entity.getPersistentData().m_128459_("skill");

		// Calculate position in front of player
		double yRotRad = Math.toRadians(entity.m_146908_() + 90);
		double pitchRad = Math.toRadians(entity.m_146909_());
		double distance = 0 + entity.m_20205_();
		double x_pos = entity.m_20185_() + Math.cos(yRotRad) * Math.cos(pitchRad) * distance;
		// Starts three quarters of the way up m_20206_ and lowers the point as pitch increases,
		// because the sine term is negated; at pitch 30 with distance 0.6 the point drops by 0.3
		// and its horizontal offset shrinks to about 0.52.
		double y_pos = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitchRad) * -1 * distance;
		double z_pos = entity.m_20189_() + Math.sin(yRotRad) * Math.cos(pitchRad) * distance;

		// This local value, not the stored one, decides every branch below, even after the final
		// hit rewrites the stored cnt5.
		double cnt5 = entity.getPersistentData().m_128459_("cnt5");
		// 20th hit for explosion (full combo)
		boolean attack_last = cnt5 == 20;
		// 1st, 5th, 9th hits for lesser attacks
		boolean attack = cnt5 == 1 || cnt5 == 5 || cnt5 == 9 || attack_last;

		if (attack || attack_last) {
			if (attack_last) {
				// Set power for explosion
				entity.getPersistentData().m_128347_("cnt5", Math.max(cnt5, 100));
				// Keeps a larger stored cnt6 if there is one, but guarantees at least 3.5 for the
				// finishing blow.
				entity.getPersistentData().m_128347_("cnt6", Math.max(entity.getPersistentData().m_128459_("cnt6"), 3.5));
			} else {
				// Power grows with the hit count: 1.55 on hit 1, 1.75 on hit 5 and 1.95 on hit 9.
				entity.getPersistentData().m_128347_("cnt6", 1.5 + (cnt5 * 0.05));
			}

			// Early hits - weak attack with particle wave effect
			if (!attack_last) {
				AttackWeakProcedure.execute(world, x_pos, y_pos, z_pos, entity);

				// Particle effect - ring
				if (world instanceof ServerLevel _level) {
					for (int i = 0; i < 5; i++) {
						// Five points 72 degrees apart, rotated by 30 degrees per count so that
						// successive rings differ; on count 5 the first point sits at 150 degrees.
						double angle = Math.toRadians(i * 72 + (cnt5 * 30));
						double radius = 0.8;
						double px = x_pos + Math.cos(angle) * radius;
						double pz = z_pos + Math.sin(angle) * radius;
						_level.m_8767_(ParticleTypes.f_175821_, px, y_pos, pz, 2, 0.1, 0.1, 0.1, 0.02);
					}

					// Sound effect
					if (world instanceof Level level && !level.m_5776_())
						level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos), SoundEvents.f_12317_,
								SoundSource.NEUTRAL, (float) range * 0.8f, 1);
				}
			}
			// Final hit - crack summon and explosion
			else {
				// Sound effect - impactful crack sound
				if (world instanceof Level _level && !_level.m_5776_()) {
					// Three sounds stack at the hit point, with volume scaled by the range from
					// ReturnEntitySizeProcedure; the last sound is 1.2 times as loud and lower in
					// pitch.
					_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, (float) range * 1.0f, 1.0f);
					_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:glass_crash")), SoundSource.NEUTRAL, (float) range * 1.0f, 2f);
					_level.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
							SoundEvents.f_12313_, SoundSource.NEUTRAL, (float) range * 1.2f, 0.8f);
				}

				// Summon small crack entity
				spawnSmallCrackEntity(world, x_pos, y_pos, z_pos, entity, range);

				// Particle burst effect
				if (world instanceof ServerLevel _level) {
					// A ring of 12 points every 30 degrees at radius 1.5, each point emitting two
					// particle types.
					for (int i = 0; i < 12; i++) {
						double angle = Math.toRadians(i * 30);
						double burstRadius = 1.5;
						double px = x_pos + Math.cos(angle) * burstRadius;
						double pz = z_pos + Math.sin(angle) * burstRadius;
						_level.m_8767_(ParticleTypes.f_175821_, px, y_pos, pz, 3, 0.2, 0.3, 0.2, 0.05);
						_level.m_8767_(ParticleTypes.f_123810_, px, y_pos, pz, 2, 0, 0.2, 0, 0.03);
					}
					// Burst outward
					for (int i = 0; i < 16; i++) {
						// A second ring of 16 points every 22.5 degrees at the tighter radius of
						// 1.2, inside the first ring.
						double angle = Math.toRadians(i * 22.5);
						double ringRadius = 1.2;
						double px = x_pos + Math.cos(angle) * ringRadius;
						double pz = z_pos + Math.sin(angle) * ringRadius;
						_level.m_8767_(ParticleTypes.f_123810_, px, y_pos, pz, 1, 0, 0.1, 0, 0.05);
					}
					// Center burst
					_level.m_8767_(ParticleTypes.f_123796_, x_pos, y_pos, z_pos, 10, 0.4, 0.3, 0.4, 0.1);
				}

				// Thunder sound effect, louder with higher charge
				if (world instanceof Level _level && !_level.m_5776_()) {
					// Read after the cnt6 update above, so the volume is at least 1 + 3.5 * 0.1 =
					// 1.35; these sounds play at the entity's own position rather than at the hit
					// point.
					double CNT6 = 1 * (1 + (entity.getPersistentData().m_128459_("cnt6") * 0.1));
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) CNT6, 1.25f);
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.impact")), SoundSource.NEUTRAL, (float) CNT6, 1.25f);
				}

				// Execute strong attack procedure
				AttackStrongProcedure.execute(world, x_pos, y_pos, z_pos, entity);
			}

			// Restore original values
			entity.getPersistentData().m_128347_("cnt1", old_cnt1);
			entity.getPersistentData().m_128347_("skill", old_skill);
		}

		// End the skill after the attack cycle
		if (cnt5 > 110) {
			// Uses the local count, so this fires on the first call whose incremented counter
			// exceeds 110; after the jump to 100, that is the eleventh call after the final hit.
			entity.getPersistentData().m_128347_("skill", 0);
		}
	}

	/**
	 * Acts only on a ServerLevel, and every later cast of world to ServerLevel relies on this
	 * check. The crack is fully configured (rotation, size, cnt6, animation) before it is added to
	 * the world, and the warp effect and glass particles follow.
	 */
	private static void spawnSmallCrackEntity(LevelAccessor world, double x, double y, double z, Entity entity, double range) {
		if (world instanceof ServerLevel) {
			// Summon the crack entity
			Entity entityToSpawn = ((EntityType) JujutsucraftModEntities.ENTITY_CRACK.get()).m_262451_(
					((ServerLevel) world), null, null,
					BlockPos.m_274561_(x, y, z),
					MobSpawnType.MOB_SUMMONED, false, false
			);

			// The spawn call can return null, and in that case nothing else happens, including no
			// warp effect.
			if (entityToSpawn != null) {
				// Set random rotation
				entityToSpawn.m_146922_(world.m_213780_().m_188501_() * 360f);

				// Set the owner for ranged ammo
				SetRangedAmmoProcedure.execute(entity, entityToSpawn);

				// Make it invulnerable and apply data tags
				if (!entityToSpawn.m_9236_().m_5776_() && entityToSpawn.m_20194_() != null) {
					// Runs the data merge command as the crack itself at permission level 4, so @s
					// targets the new entity; it runs only when m_20194_ yields a server to
					// dispatch through.
					entityToSpawn.m_20194_().m_129892_().m_230957_(
							new CommandSourceStack(
									CommandSource.f_80164_, entityToSpawn.m_20182_(),
									entityToSpawn.m_20155_(), ((ServerLevel) world), 4,
									entityToSpawn.m_7755_().getString(), entityToSpawn.m_5446_(),
									((ServerLevel) world).m_7654_(), entityToSpawn
							),
							"data merge entity @s {Invulnerable:1b,NoAI:1b,Silent:1b,Glowing:0b}"
					);
				}

				// Set orientation to match player
				entityToSpawn.m_146922_(entity.m_146908_());
				entityToSpawn.m_146926_(entity.m_146909_());
				// Body and head yaw copy the yaw just taken from the caster, which replaces the
				// random yaw set earlier.
				entityToSpawn.m_5618_(entityToSpawn.m_146908_());
				entityToSpawn.m_5616_(entityToSpawn.m_146908_());

				// Set previous body/head rotation for smooth interpolation
				if (entityToSpawn instanceof LivingEntity livingEntity) {
					livingEntity.f_20884_ = livingEntity.m_146908_();
					livingEntity.f_20886_ = livingEntity.m_146908_();

					// Scale the crack based on player size
					if (livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get())) {
						// Size comes from the caster as (m_20206_ + m_20205_) * 0.6, so values 1.8
						// and 0.6 give 1.44; it is skipped when the crack lacks the SIZE
						// attribute.
						livingEntity.m_21051_(JujutsucraftModAttributes.SIZE.get())
								.m_22100_((entity.m_20206_() + entity.m_20205_()) * 0.6);
					}
				}

				// The crack always gets a base cnt6 of 1.5, whatever the caster's charged value
				// is.
				entityToSpawn.getPersistentData().m_128347_("cnt6", 1.5);

				// Start attack animation
				if (entityToSpawn instanceof EntityCrackEntity) {
					((EntityCrackEntity) entityToSpawn).setAnimation("attack");
				}

				// Small particle effect for crack summon
				if (world instanceof ServerLevel _level) {
					// These particles are sent before the entity is added: a puff at the spawn
					// point and a six-point ring 0.3 above it.
					_level.m_8767_(ParticleTypes.f_123796_, x, y, z, 6, 0.2, 0.15, 0.2, 0.08);
					for (int i = 0; i < 6; i++) {
						double angle = Math.toRadians(i * 60);
						double radius = 0.25;
						double px = x + Math.cos(angle) * radius;
						double pz = z + Math.sin(angle) * radius;
						_level.m_8767_(ParticleTypes.f_175821_, px, y + 0.3, pz, 1, 0.05, 0.05, 0.05, 0.015);
						_level.m_8767_(ParticleTypes.f_123810_, px, y + 0.3, pz, 1, 0, 0.05, 0, 0.02);
					}
				}

				// Add the small crack entity to world
				((ServerLevel) world).m_7967_(entityToSpawn);

				// Apply Sky Warp effect
				try {
					// Any exception in this block, including one from looking up the effect, is
					// swallowed, so it cannot stop the glass particles below.
					if (ModEffects.SKY_WARP.get() != null) {
						Vec3 crackPos = entityToSpawn.m_20182_();

						// Apply effect to the caster with a slightly longer duration
						if (entity instanceof LivingEntity) {
							((LivingEntity) entity).m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), 22, 0, false, false));
						}

						// Add effect to all nearby players
						AABB box = new AABB(crackPos.f_82479_ - 24, crackPos.f_82480_ - 12, crackPos.f_82481_ - 24, crackPos.f_82479_ + 24, crackPos.f_82480_ + 12, crackPos.f_82481_ + 24);
						// The box spans 48 blocks horizontally and 24 vertically around the crack;
						// the caster is skipped here because it already got the longer 22-tick
						// effect.
						for (Player pl : ((ServerLevel) world).m_45976_(Player.class, box)) {
							if (pl != entity) {
								pl.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), 18, 0, false, false));
							}
						}
					}
				} catch (Exception ignored) {
				}

				if (world instanceof ServerLevel _level) {
					_level.m_8767_(ParticleTypes.f_123808_, x, y + 0.3, z, 3, 0.15, 0.15, 0.15, 0.03);
					// Try broken glass particles with reflection
					try {
						// Looks up the broken-glass particle by reflection; if the class or field
						// can't be found or read, the catch emits vanilla fallback particles, and
						// a field of another type emits nothing.
						Class<?> particleClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes");
						Object glassParticle = particleClass.getField("PARTICLE_BROKEN_GLASS").get(null);
						if (glassParticle instanceof SimpleParticleType) {
							_level.m_8767_((SimpleParticleType) glassParticle,
									x, y, z, 15, 0.2, 0.2, 0.2, 0.1);
						}
					} catch (Exception ex) {
						// Fallback particles
						_level.m_8767_(ParticleTypes.f_123754_, x, y, z, 10, 0.2, 0.2, 0.2, 0.05);
					}
				}
			}
		}
	}
}
