/*
 * Runs a crouch-dependent slash attack over repeated calls, counting progress in the caster's
 * persistent "cnt5" value. The first call starts the attack and applies a cooldown effect. In the
 * shift variant it teleports the caster beside the nearest living entity in view; otherwise it
 * launches the caster upward. Calls up to count 15 play the animation and charging particles. Once
 * the count passes 5 (shift) or 10 (regular), it spawns one or three slash projectiles that carry
 * damage, size and power in their data, and drains curse power from players. It then resets "cnt5"
 * and "skill" to 0, so the next call begins a new attack.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Strong Dismantle Procedure
 * Sukuna's stronger version of Dismantle
 */
public class StrongDismantleProcedure {

	/**
	 * Convenience overload that takes the entity's current position and forwards it to the main
	 * step method.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double x = entity.m_20185_();
		double y = entity.m_20186_();
		double z = entity.m_20189_();
		execute(world, x, y, z, entity);
	}

	/**
	 * Advances the attack by one step per call; x, y and z are used only to place the start
	 * sounds, while particles and projectiles follow the entity's live position.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		// A missing key reads as 0, so a caster with no stored count starts at the initialisation
		// step.
		double cnt5 = entity.getPersistentData().m_128459_("cnt5");
		// Read again on every call, so the thresholds and effects below follow the crouch state at
		// this call rather than the one at the start.
		boolean isShiftVariant = entity.m_6144_();

		// Initialize attack
		if (cnt5 == 0) {
			if (isShiftVariant) {
				// Shift version: Teleportation Strong Dismantle
				teleportToTargetSide(world, entity);

				// Curse aura particles and taunt sound
				if (world instanceof ServerLevel _level) {
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 30, 0.5, 0.5, 0.5, 0.3);
				}
				if (world instanceof Level _level) {
					if (!_level.m_5776_()) {
						ResourceLocation soundId = new ResourceLocation("jujutsufaith:sukuna_taunt_long_1");
						SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
						// When the taunt sound is not registered the lookup finds nothing and no
						// sound plays.
						if (soundEvent != null) {
							_level.m_5594_(null, BlockPos.m_274561_(x, y, z), soundEvent, SoundSource.PLAYERS, 1, 1);
						}
					}
				}
			} else {
				// Regular version: High leap
				double entitySize = ReturnEntitySizeProcedure.execute(entity);
				// For an entity size of 1 this gives 2.5 upward plus half of the horizontal look
				// vector forward; a size of 2 doubles both.
				double jumpPower = 2.5 * entitySize;

				// Launch entity upward
				entity.m_20256_(new Vec3(entity.m_20154_().f_82479_ * 0.5 * entitySize, jumpPower, entity.m_20154_().f_82481_ * 0.5 * entitySize));
				entity.f_19864_ = true;
				entity.f_19812_ = true;

				// Ascending particles
				if (world instanceof ServerLevel _level) {
					_level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 25, 0.5, 0.5, 0.5, 0.2);
					_level.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 15, 0.3, 0.0, 0.3, 0.1);
				}

				// Dragon wing flap sound for ascension
				if (world instanceof Level _level) {
					if (!_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.flap")), SoundSource.PLAYERS, 1.5f, 1);
					}
				}
			}
		}

		// Applied only on the first call of an attack; the duration is the caster's
		// "COOLDOWN_TICKS" value cut to an int, so an absent value gives 0.
		if (cnt5 == 0 && (entity instanceof LivingEntity _livEnt0 && !_livEnt0.m_9236_().m_5776_()))
			_livEnt0.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
		// Cleared on every call, so fall distance built up during the leap does not carry over.
		entity.f_19789_ = 0f;

		// Charging phase (ticks 0 to 15)
		if (cnt5 <= 15) {
			PlayAnimationProcedure.execute(world, entity);

			// Charging particles
			if (cnt5 % 2 == 0) {
				if (world instanceof ServerLevel _level) {
					if (isShiftVariant) {
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 3, 0.2, 0.2, 0.2, 0.05);
					} else {
						_level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 5, 0.2, 0.2, 0.2, 0.05);
					}
				}
			}
		}
		// Stored before the firing check, which still compares the value read at the start of this
		// call.
		entity.getPersistentData().m_128347_("cnt5", (cnt5 + 1));

		// Attack execution phase
		if (cnt5 > (isShiftVariant ? 5 : 10)) {
			if (entity instanceof LivingEntity) {
				((LivingEntity) entity).m_21011_(InteractionHand.MAIN_HAND, true);
			}

			// Calculate damage with Strength effect bonus
			int amplifier = 0;
			// The first effect level has amplifier 0, the same as having no effect, so only level
			// II and above add damage.
			if (entity instanceof LivingEntity _entGetArmor && _entGetArmor.m_21023_(MobEffects.f_19600_))
				amplifier = _entGetArmor.m_21124_(MobEffects.f_19600_).m_19564_();

			// Regular: 150 base + 35 per Strength level
			// Shift: 75 base + 17.5 per Strength level
			double damageMultiplier = 1.0;
			double baseDamage = isShiftVariant ? 75.0 : 150.0;
			double perLevelDamage = isShiftVariant ? 17.5 : 35.0;
			// Example: with amplifier 2, regular damage is 150 + 2 × 35 = 220 and shift damage is
			// 75 + 2 × 17.5 = 110.
			final double damage = (baseDamage + amplifier * perLevelDamage) * damageMultiplier;
			final double sizeMultiplier = isShiftVariant ? 2.0 : 4.0;
			// For an entity size of 1 the slash size is 4 for regular and 2 for shift.
			final double size = sizeMultiplier * ReturnEntitySizeProcedure.execute(entity);

			// Calculate projectile spawn position
			double projectileYaw = Math.toRadians(entity.m_146908_() + 90f);
			double projectilePitch = Math.toRadians(entity.m_146909_());
			// The offset is the entity's width plus 1 block, or plus half a block for shift; a
			// width of 0.6 gives 1.6 or 1.1.
			double distanceMultiplier = (isShiftVariant ? (0.5f + entity.m_20205_()) : (1f + entity.m_20205_()));
			double projectileX = entity.m_20185_() + Math.cos(projectileYaw) * Math.cos(projectilePitch) * distanceMultiplier;
			double projectileY = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(projectilePitch) * (-1) * distanceMultiplier;
			double projectileZ = entity.m_20189_() + Math.sin(projectileYaw) * Math.cos(projectilePitch) * distanceMultiplier;

			// Play swing/slash sound
			if (world instanceof Level _level) {
				if (!_level.m_5776_()) {
					ResourceLocation soundId = isShiftVariant ? new ResourceLocation("jujutsucraft:sword_swing") : new ResourceLocation("jujutsucraft:sword_sweep");
					SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
					// Falls back to the vanilla sweep sound when the mod sound is not registered;
					// if that lookup also finds nothing, no sound plays.
					if (soundEvent == null) {
						soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep"));
					}
					// Shift plays at volume 2 and pitch 0.3, regular at volume 3 and the lower
					// pitch 0.1.
					float volume = isShiftVariant ? 2f : 3f;
					float pitch = isShiftVariant ? 0.3f : 0.1f;
					if (soundEvent != null) {
						_level.m_5594_(null, BlockPos.m_274561_(projectileX, projectileY, projectileZ), soundEvent, SoundSource.NEUTRAL, volume, pitch);
					}
				}
			}

			// Spawn projectiles
			int projectileCount = isShiftVariant ? 1 : 3;
			for (int index2 = 0; index2 < projectileCount; index2++) {
				Entity projectile;
				if (world instanceof ServerLevel _level) {
					// The projectile is created here but only enters the level at the end of this
					// block, after all of its data has been set.
					projectile = ((EntityType<?>) JujutsucraftModEntities.PROJECTILE_SLASH.get()).m_262451_(_level, null, null, BlockPos.m_274561_(projectileX, projectileY, projectileZ), MobSpawnType.MOB_SUMMONED, false, false);
				} else {
					projectile = null;
				}
				if (projectile != null) {
					// Mark as Strong Dismantle projectile
					projectile.getPersistentData().m_128379_("StrongDismantle", true);
					if (isShiftVariant) {
						projectile.getPersistentData().m_128379_("StrongDismantleTeleport", true);
					}

					// Set projectile rotation
					projectile.m_146922_(world.m_213780_().m_188501_() * 360);

					// Apply ranged ammo data from the caster
					SetRangedAmmoProcedure.execute(entity, projectile);

					// Apply no AI flag
					if (!projectile.m_9236_().m_5776_() && projectile.m_20194_() != null) {
						// Runs a command as the projectile at permission level 4 to set its NoAI
						// tag, which turns off its mob AI.
						projectile.m_20194_().m_129892_().m_230957_(
							new CommandSourceStack(CommandSource.f_80164_, projectile.m_20182_(), projectile.m_20155_(),
								projectile.m_9236_() instanceof ServerLevel ? (ServerLevel) projectile.m_9236_() : null, 4, projectile.m_7755_().getString(),
								projectile.m_5446_(), projectile.m_9236_().m_7654_(), projectile),
							"data merge entity @s {NoAI:1b}"
						);
					}

					// Set projectile direction (shift version has single projectile, regular has 3 spread projectiles)
					float angleOffset = 0;
					if (!isShiftVariant) {
						// Spreads the three slashes 35 degrees apart: index 0 gets −35, index 1
						// gets 0 and index 2 gets +35, relative to the caster's yaw.
						angleOffset = (index2 - 1) * 35;
					}
					// Replaces the random yaw set earlier, and the next lines copy this yaw to the
					// body and head rotations.
					projectile.m_146922_(entity.m_146908_() + angleOffset);
					projectile.m_146926_(entity.m_146909_());
					projectile.m_5618_(projectile.m_146908_());
					projectile.m_5616_(projectile.m_146908_());

					// Set damage and size
					if (projectile instanceof LivingEntity _entity) {
						// Set max health attribute
						if (_entity.m_21204_().m_22171_(Attributes.f_22276_))
							_entity.m_21051_(Attributes.f_22276_).m_22100_(damage);

						// Set current health
						_entity.m_21153_((float) damage);

						// Set size attribute
						if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
							_entity.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
					}

					// Set projectile properties
					projectile.getPersistentData().m_128347_("size", (size * 2) * 2.5);
					// The "size" key written above holds the slash size × 5, for example 20 for a
					// size of 4.
					projectile.getPersistentData().m_128347_("cnt6", (isShiftVariant ? 1 : 2));
					double powerMultiplier = (isShiftVariant ? 12.0 : 18.0);
					// Power is the caster's look vector times 18 (regular) or 12 (shift), taken
					// once at firing, so all three slashes share one power vector whatever their
					// spread yaw.
					projectile.getPersistentData().m_128347_("x_power", entity.m_20154_().f_82479_ * powerMultiplier);
					projectile.getPersistentData().m_128347_("y_power", entity.m_20154_().f_82480_ * powerMultiplier);
					projectile.getPersistentData().m_128347_("z_power", entity.m_20154_().f_82481_ * powerMultiplier);
					if (world instanceof ServerLevel _level2)
						_level2.m_7967_(projectile);
				}
			}

			// Consume cursed energy (shift version uses less)
			if (entity instanceof Player) {
				// Only players pay; if the capability is absent, nothing is deducted.
				entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
					capability.PlayerCursePower -= (isShiftVariant ? 75 : 150);
					// Example: 100 curse power minus 150 gives −50, which is raised to 0.
					if (capability.PlayerCursePower < 0)
						capability.PlayerCursePower = 0;
					capability.syncPlayerVariables(entity);
				});
			}

			// Reset variables
			entity.getPersistentData().m_128347_("cnt5", 0);
			// With "cnt5" back at 0, the next call starts a fresh attack with a new leap or
			// teleport.
			entity.getPersistentData().m_128347_("skill", 0);

			// Remove cursed technique effect
			if ((entity instanceof LivingEntity _livEnt2 && !_livEnt2.m_9236_().m_5776_()))
				_livEnt2.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
	}

	// Helper method to teleport beside the nearest living entity in the look direction
	private static void teleportToTargetSide(LevelAccessor world, Entity entity) {
		// Get player's look direction
		Vec3 lookVector = entity.m_20154_();

		// Find target entity in direction player is looking
		Vec3 eyePosition = entity.m_146892_();
		// The search runs from the eye to a point 30 blocks along the look vector.
		Vec3 targetVector = eyePosition.m_82549_(lookVector.m_82490_(30));

		// The box spans both points padded by 3 on every axis; because it is axis-aligned, it can
		// include entities well off the line of sight, more so for diagonal looks.
		AABB searchBox = new AABB(
			Math.min(eyePosition.f_82479_, targetVector.f_82479_) - 3,
			Math.min(eyePosition.f_82480_, targetVector.f_82480_) - 3,
			Math.min(eyePosition.f_82481_, targetVector.f_82481_) - 3,
			Math.max(eyePosition.f_82479_, targetVector.f_82479_) + 3,
			Math.max(eyePosition.f_82480_, targetVector.f_82480_) + 3,
			Math.max(eyePosition.f_82481_, targetVector.f_82481_) + 3
		);

		// Get all living entities in the search area
		List<LivingEntity> entities = world.m_45976_(LivingEntity.class, searchBox);
		// Keeps living entities other than the caster that are alive and not in creative mode,
		// then orders them by squared distance to the caster, nearest first.
		List<LivingEntity> validTargets = entities.stream()
			.filter(e -> e != entity && e.m_6084_() && (!(e instanceof Player) || !((Player) e).m_7500_()))
			.sorted(Comparator.comparingDouble(e -> e.m_20280_(entity)))
			.collect(Collectors.toList());

		// With no candidate, the caster instead moves 10 blocks forward and onto the ground
		// nearest that point.
		if (!validTargets.isEmpty()) {
			LivingEntity target = validTargets.get(0);

			// Randomly choose left or right side (50/50)
			boolean leftSide = world.m_213780_().m_188499_();

			// Calculate position at side of target (close proximity - 3 blocks)
			double sideDistance = 3.0;
			Vec3 targetPos = target.m_20182_();
			Vec3 targetLook = target.m_20154_();

			// Get perpendicular vector to the target's look direction
			Vec3 sideVector;
			// Both sides take the target's horizontal facing turned by 90 degrees and normalised,
			// so the caster lands 3 blocks to one side; a target looking straight up or down has
			// no horizontal facing, which leaves no side offset.
			if (leftSide) {
				// Left side
				sideVector = new Vec3(-targetLook.f_82481_, 0, targetLook.f_82479_).m_82541_();
			} else {
				// Right side
				sideVector = new Vec3(targetLook.f_82481_, 0, -targetLook.f_82479_).m_82541_();
			}

			// Calculate final teleport position (at side of target)
			Vec3 teleportPos = targetPos.m_82549_(sideVector.m_82490_(sideDistance));

			// Raise the position slightly above the target's feet
			teleportPos = teleportPos.m_82520_(0, 0.5, 0);

			// Teleport entity to the calculated position
			entity.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

			// Make entity look at the target from the side position
			entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());

			// Play teleport particles
			if (world instanceof ServerLevel _level) {
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(),
					entity.f_19854_, entity.f_19855_ + entity.m_20206_() * 0.5, entity.f_19856_,
					20, 0.5, 0.5, 0.5, 0.2);
			}
		} else {
			// No target found - teleport a few blocks forward
			Vec3 teleportPos = entity.m_20182_().m_82549_(lookVector.m_82490_(10));

			// Find safe position by checking for ground
			BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
			// Steps up out of solid blocks, then down through non-solid blocks until it reaches
			// solid ground; it stops at the world's build height limits.
			while (world.m_8055_(mutablePos).m_280296_() && mutablePos.m_123342_() < world.m_151558_()) {
				mutablePos.m_122184_(0, 1, 0);
			}
			while (!world.m_8055_(mutablePos).m_280296_() && mutablePos.m_123342_() > world.m_141937_()) {
				mutablePos.m_122184_(0, -1, 0);
			}

			// Lands one block above the solid block that was found, keeping the forward point's x
			// and z; with the top ground block at y 64, the caster ends at y 65.
			entity.m_6021_(teleportPos.f_82479_, mutablePos.m_123342_() + 1, teleportPos.f_82481_);

			// Play teleport particles
			if (world instanceof ServerLevel _level) {
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(),
					entity.f_19854_, entity.f_19855_ + entity.m_20206_() * 0.5, entity.f_19856_,
					15, 0.5, 0.5, 0.5, 0.2);
			}
		}
	}
}
