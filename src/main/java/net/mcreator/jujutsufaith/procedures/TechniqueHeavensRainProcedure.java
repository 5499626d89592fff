/*
 * Runs one step of a timed area attack each time execute is called, keeping all progress in the
 * entity's persistent data. Each call advances the cnt1, cnt2 and cnt3 counters, derives a scale
 * factor and area range from the stored charge cnt6 and the entity's size, and loads the angel
 * positions kept as text under "active_angels". It then runs the preparation, attack or finisher
 * phase according to cnt1 and writes the positions back. Preparation stores a ground point in
 * x_pos, y_pos and z_pos on its first tick, and every later phase is centred on that point. Each
 * strike writes Damage, Range and knockback into the same data just before calling
 * RangeAttackProcedure at the strike point.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/*
 * "HEAVEN'S RAIN"
 *  - Angels gather above the spot the caster looks at
 *  - Angel type (Standard, Archangel, Seraphim, Cherubim) depends on the charge level
 *  - Attack count grows over the duration of the rain
 *  - Bonus archangel strikes and seraphim barrages at high charge
 *  - Final judgment attack at the end
 */
public class TechniqueHeavensRainProcedure {
	// CONFIGURABLE AREA SIZE AND DAMAGE PARAMETERS
	private static final double BASE_RANGE = 40.0; // Base area of effect
	/**
	 * Not read anywhere in this class; the computed range has no upper bound here.
	 */
	private static final double MAX_RANGE = 80.0; // Maximum area of effect
	/**
	 * cnt1 runs from 21 up to this value in the attack phase, which gives 100 attack ticks. The
	 * judgment fires at 121 and cleanup runs once cnt1 is past 140.
	 */
	private static final int DURATION_TICKS = 120; // 6 seconds of raining
	/**
	 * Preparation covers cnt1 1 to 20, and held charging keeps cnt1 pinned at 19 or 20 past this
	 * point.
	 */
	private static final int CHARGE_TICKS = 20; // 1 second charge time
	/**
	 * Caps cnt6 both where it is read and where charging raises it by 0.15 per tick.
	 */
	private static final double MAX_CHARGE = 8.0; // Maximum charge level
	private static final int ANGEL_COUNT_MULTIPLIER = 5; // Base angels per attack cycle
	private static final double HEIGHT = 60.0; // Height of angel spawning
	/**
	 * Applied only to the archangel strike, the seraphim barrage and the final judgment, not to
	 * the per-tick rain damage.
	 */
	private static final double DAMAGE_MULTIPLIER = 1.2; // Global damage scaling
	/**
	 * Length of the ray cast from the eye. When the ray hits no block, its far end is used as the
	 * point.
	 */
	private static final double LOOK_DISTANCE = 100.0; // How far we look for target position

	// ANGEL TYPES FOR DIFFERENT ATTACK PATTERNS
	private enum AngelType {
		/**
		 * Per type, damage, knockback, the descent and impact particles and the strike sound
		 * differ. Attack count, strike radius, particle count and particle size use the same base
		 * for every type.
		 */
		STANDARD, // Basic rain attack
		ARCHANGEL, // Focused strike attack
		SERAPHIM, // Area denial barrage
		CHERUBIM // Devastating charged strike
	}

	/**
	 * Each call advances the technique by one step. A null entity returns before any data is
	 * touched. Beyond passing them on, the coordinates x, y and z are not used, because the centre
	 * comes from where the entity looks.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		// PERSISTENT DATA SETUP
		CompoundTag data = entity.getPersistentData();

		// INCREMENT COUNTERS
		double cnt1 = data.m_128459_("cnt1") + 1;
		// All three counters advance together, but the charging step can write cnt1 back down.
		// After charging, cnt2 and cnt3 therefore run ahead of cnt1.
		double cnt2 = data.m_128459_("cnt2") + 1;
		double cnt3 = data.m_128459_("cnt3") + 1;
		data.m_128347_("cnt1", cnt1);
		data.m_128347_("cnt2", cnt2);
		data.m_128347_("cnt3", cnt3);

		// CALCULATE SCALING BASED ON CHARGE
		double chargeLevel = Math.min(data.m_128459_("cnt6"), MAX_CHARGE);
		// Example: cnt6 at 4 gives 1 + 0.6 = 1.6, and the cap of 8 gives 2.2. Every damage, count
		// and particle scaling below multiplies by this.
		double CNT6 = 1 + (chargeLevel * 0.15); // 15% increase per charge level
		// Example: an entity size of 1 and CNT6 of 1.6 give 40 + 1 × 1.6 × 4 = 46.4 blocks.
		double range = BASE_RANGE + (ReturnEntitySizeProcedure.execute(entity) * CNT6 * 4);

		// ANGEL POSITION TRACKING
		List<Vec3> activeAngels = getActiveAngels(data);
		// A null result means nothing usable was stored, whether the key is absent or the stored
		// text is empty. A fresh list is started and saved again at the end of this call.
		if (activeAngels == null) {
			activeAngels = new ArrayList<>();
			data.m_128359_("active_angels", serializeAngelPositions(activeAngels));
		}

		// GET TARGET IF AVAILABLE (but don't require it)
		LivingEntity target = null;
		// Only a Mob supplies a target. For any other entity the target stays null, and that turns
		// off extended charging in the preparation phase.
		if (entity instanceof Mob mob) {
			target = mob.m_5448_();
		}

		// MAIN EXECUTION PHASES
		if (cnt1 <= CHARGE_TICKS) {
			// PHASE 1: ANGEL GATHERING AND DIVINE PREPARATION
			handlePreparationPhase(world, entity, data, cnt1, cnt2, CNT6, range, target, activeAngels, x, y, z);
		} else if (cnt1 <= DURATION_TICKS) {
			// PHASE 2: COORDINATED ANGEL ASSAULT
			handleAttackPhase(world, entity, data, cnt1, cnt3, CNT6, range, target, activeAngels, chargeLevel);
		} else {
			// PHASE 3: DIVINE JUDGMENT AND CLEANUP
			handleFinisherPhase(world, entity, data, target, activeAngels);
		}

		// SAVE ANGEL POSITIONS
		data.m_128359_("active_angels", serializeAngelPositions(activeAngels));
	}

	/**
	 * Runs while cnt1 is 1 to 20. Each tick it refreshes the casting effects. On the first tick it
	 * fixes the centre point and places the initial angels. On later ticks it draws the gathering
	 * effect and, if a target exists, can hold cnt1 in place to build charge.
	 */
	private static void handlePreparationPhase(LevelAccessor world, Entity entity, CompoundTag data, double cnt1, double cnt2, double CNT6, double range, LivingEntity target, List<Vec3> activeAngels,
			double originalX, double originalY, double originalZ) {
		// PLAY CASTING ANIMATION
		if (cnt2 % 3 == 1 && entity instanceof LivingEntity livingEntity) {
			// Plays the animation on cnt2 values 1, 4, 7 and so on. cnt2 keeps counting while cnt1
			// is held, so the animation keeps repeating during a long charge.
			setAnimations(livingEntity, 207.0, 0);
			PlayAnimationProcedure.execute(world, entity);
		}

		// APPLY COOLDOWN
		if (entity instanceof LivingEntity livingEntity) {
			if (!livingEntity.m_9236_().m_5776_()) {
				// The cooldown length is read from COOLDOWN_TICKS in the persistent data and cast
				// to int, so any fraction is dropped.
				livingEntity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) data.m_128459_("COOLDOWN_TICKS"), 0, false, false));
				// This effect lasts 8 ticks and is applied again on every preparation tick. It
				// therefore holds through any charge time and runs out a few ticks after the
				// attack phase begins.
				livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 3, false, false));
			}
		}

		// FIND LOCATION WHERE THE ENTITY IS LOOKING (on first tick)
		if (cnt1 == 1) {
			// The centre is written only when cnt1 is 1. Held charging sets cnt1 back to 19, never
			// to 1, so the centre is not chosen again.
			Vec3 targetPos = findLookAtTargetPosition(world, entity, LOOK_DISTANCE);
			data.m_128347_("x_pos", targetPos.f_82479_);
			data.m_128347_("y_pos", targetPos.f_82480_);
			data.m_128347_("z_pos", targetPos.f_82481_);

			// SPAWN INITIAL ANGEL GATHERING
			spawnInitialAngels(world, entity, targetPos, activeAngels, range);

			// PLAY DRAMATIC PREPARATION EFFECTS
			playPreparationEffects(world, entity, targetPos, CNT6, range);

			if (entity instanceof LivingEntity livingEntity) {
				livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
			}
		}

		// CREATE DIVINE GATHERING EFFECTS
		if (cnt1 > 1) {
			double x_pos = data.m_128459_("x_pos");
			double y_pos = data.m_128459_("y_pos");
			double z_pos = data.m_128459_("z_pos");

			// cnt1 is passed as the progress value. While charge is held, it stays at 20, so the
			// effect holds at a ratio of 1.0.
			createHeavenlyGatheringEffect(world, x_pos, y_pos, z_pos, CNT6, range, cnt1);

			// ALLOW EXTENDED CHARGING
			if (cnt1 >= CHARGE_TICKS - 1) {
				if (target != null) {
					boolean pressZ = data.m_128459_("cnt6") < MAX_CHARGE;
					// PRESS_Z is stored every tick once charging becomes possible, and it turns
					// false on the tick the cap is reached.
					data.m_128379_("PRESS_Z", pressZ);
					if (pressZ) {
						data.m_128347_("cnt1", Math.min(cnt1, CHARGE_TICKS - 1));
						double newCharge = Math.min(data.m_128459_("cnt6") + 0.15, MAX_CHARGE);
						data.m_128347_("cnt6", newCharge);

						// CHARGE SOUND EFFECTS
						if (world instanceof Level level) {
							// While charge is held, the local cnt1 is 20 on every tick after the
							// first, so this sound plays on nearly every charging tick.
							if (!level.m_5776_() && cnt1 % 5 == 0) {
								// Pitch rises with the charge: cnt6 at 4 gives 0.8 + 0.5 × 0.4 =
								// 1.0, and the cap gives 1.2.
								playSoundSafe(level, x_pos, y_pos, z_pos, "block.beacon.ambient", 1.2f, 0.8f + (float) (newCharge / MAX_CHARGE) * 0.4f);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs for cnt1 21 to 120 around the centre stored in preparation. Rain strikes happen every
	 * tick, and the bonus strikes, ambient particles and sounds run on their own fixed tick
	 * intervals.
	 */
	private static void handleAttackPhase(LevelAccessor world, Entity entity, CompoundTag data, double cnt1, double cnt3, double CNT6, double range, LivingEntity target, List<Vec3> activeAngels,
			double chargeLevel) {
		double x_pos = data.m_128459_("x_pos");
		double y_pos = data.m_128459_("y_pos");
		double z_pos = data.m_128459_("z_pos");

		// INITIAL ATTACK BURST
		if (cnt1 == CHARGE_TICKS + 1) {
			// cnt1 equals 21 exactly once, on the first attack tick, so the transition burst plays
			// a single time.
			playPhaseTransitionEffects(world, x_pos, y_pos, z_pos, range);
		}

		// COORDINATED ANGEL ATTACKS
		if (cnt3 % 1 == 0) { // Attack every tick for continuous rain
			performCoordinatedAngelAttack(world, entity, data, x_pos, y_pos, z_pos, CNT6, range, cnt1, activeAngels, chargeLevel);
		}

		// BONUS ATTACKS FOR HIGH CHARGE
		if (chargeLevel >= 3 && cnt1 % 8 == 0) {
			performArchangelStrike(world, entity, data, x_pos, y_pos, z_pos, CNT6, range, chargeLevel);
		}

		// Needs a charge of 6 or more. It fires on cnt1 30, 45 and so on up to 120, which is 7
		// barrages.
		if (chargeLevel >= 6 && cnt1 % 15 == 0) {
			performSeraphimBarrage(world, entity, data, x_pos, y_pos, z_pos, CNT6, range);
		}

		// CONTINUOUS ATMOSPHERIC EFFECTS
		if (cnt1 % 5 == 0) {
			// Runs 20 times during the attack phase, on cnt1 25 through 120.
			createHeavenlyAtmosphere(world, x_pos, y_pos, z_pos, range);
		}

		// DIVINE ORCHESTRA
		if (cnt1 % 20 == 0) {
			// Plays on cnt1 40, 60, 80, 100 and 120.
			if (world instanceof Level level && !level.m_5776_()) {
				playHeavenlyChoir(level, x_pos, y_pos, z_pos, chargeLevel, range);
			}
		}
	}

	/**
	 * Runs on every call where cnt1 exceeds 120. The judgment fires only at 121. Calls from 122 to
	 * 140 do nothing here.
	 */
	private static void handleFinisherPhase(LevelAccessor world, Entity entity, CompoundTag data, LivingEntity target, List<Vec3> activeAngels) {
		double x_pos = data.m_128459_("x_pos");
		double y_pos = data.m_128459_("y_pos");
		double z_pos = data.m_128459_("z_pos");
		// chargeLevel is read again here because this phase is not handed it.
		double chargeLevel = Math.min(data.m_128459_("cnt6"), MAX_CHARGE);

		// DIVINE JUDGMENT
		if (data.m_128459_("cnt1") == DURATION_TICKS + 1) {
			performFinalJudgment(world, entity, x_pos, y_pos, z_pos, chargeLevel, activeAngels);
		}

		// CLEANUP
		if (data.m_128459_("cnt1") > DURATION_TICKS + 20) {
			data.m_128347_("skill", 0);
			data.m_128347_("rain_count", 0);
			// An empty string makes getActiveAngels return null, so a later cast starts with an
			// empty angel list.
			data.m_128359_("active_angels", "");
			data.m_128347_("cnt6", 0);

			// PEACEFUL AFTERMATH
			if (world instanceof ServerLevel serverLevel) {
				serverLevel.m_8767_(ParticleTypes.f_123747_, x_pos, y_pos + 10, z_pos, 100, 8.0, 4.0, 8.0, 0.3);
			}
		}
	}

	// Helper method for playing sounds safely
	private static void playSoundSafe(Level level, double x, double y, double z, String soundId, float volume, float pitch) {
		if (level == null || level.m_5776_())
			return;

		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundId));
		if (sound != null) {
			// The position is rounded to a block position, so the sound plays from that block, not
			// the exact point.
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, volume, pitch);
		}
	}

	// FIND WHERE THE ENTITY IS LOOKING
	private static Vec3 findLookAtTargetPosition(LevelAccessor world, Entity entity, double maxDistance) {
		if (entity == null)
			return entity.m_20299_(1f);

		// Get the entity's look direction
		float yaw = entity.m_146908_();
		float pitch = entity.m_146909_();

		// Convert to direction vector
		float yawCos = (float) Math.cos(-yaw * (Math.PI / 180.0) - Math.PI);
		float yawSin = (float) Math.sin(-yaw * (Math.PI / 180.0) - Math.PI);
		float pitchCos = (float) -Math.cos(-pitch * (Math.PI / 180.0));
		float pitchSin = (float) Math.sin(-pitch * (Math.PI / 180.0));

		Vec3 lookVec = new Vec3((yawSin * pitchCos), pitchSin, (yawCos * pitchCos)).m_82541_();

		// Ray trace from eye position in look direction
		Vec3 startPos = entity.m_20299_(1f);
		Vec3 endPos = startPos.m_82549_(lookVec.m_82490_(maxDistance));

		// Look for first block hit
		ClipContext context = new ClipContext(startPos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
		// The ray uses the entity's own level, while the ground search that follows reads blocks
		// through the world parameter.
		BlockHitResult hitResult = entity.m_9236_().m_45547_(context);

		Vec3 targetPos;
		if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
			// Found a block - use that position
			targetPos = hitResult.m_82450_();
		} else {
			// No block found - use max distance point
			targetPos = endPos;
		}

		// Find the ground level at this position
		return findGroundPosition(world, targetPos);
	}

	// Find solid ground at the given position
	private static Vec3 findGroundPosition(LevelAccessor world, Vec3 startPos) {
		// Search downward from the start position
		int searchSteps = 128; // Search range
		// Walks down one block per step from the hit point. It stops at the first block whose
		// state below passes m_280296_, or when it reaches the world's minimum height.
		Vec3 groundPos = new Vec3(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);

		// At most 128 steps. A start point at y 200 over ground topped at y 60 needs 139 steps, so
		// the search ends without a match and falls through to the y 64 fallback.
		for (int i = 0; i < searchSteps; i++) {
			BlockPos checkPos = BlockPos.m_274446_(groundPos);
			BlockPos belowPos = checkPos.m_7495_();

			// Check if we found solid ground
			if (world.m_8055_(belowPos).m_280296_() || groundPos.f_82480_ <= world.m_141937_() + 1) {
				// Found solid ground or reached bottom of world
				return new Vec3(groundPos.f_82479_, belowPos.m_123342_() + 1.0, groundPos.f_82481_);
			}

			// Move down one block
			groundPos = groundPos.m_82492_(0, 1, 0);

			// Safety check - if we're getting too far below, stop
			if (groundPos.f_82480_ < world.m_141937_()) {
				return new Vec3(startPos.f_82479_, world.m_141937_() + 1.0, startPos.f_82481_);
			}
		}

		// Fallback - return a safe position at default height
		return new Vec3(startPos.f_82479_, 64.0, startPos.f_82481_);
	}

	// Find ground Y level at specific X,Z position
	private static double findGroundYAtPosition(LevelAccessor world, double x, double z) {
		// Starts at the top build height, so the highest passing block in the column is used. A
		// roof over the spot therefore takes priority over the floor beneath it.
		BlockPos pos = BlockPos.m_274561_(x, world.m_151558_(), z);
		// Covers the whole build height with one extra step, so a column with no passing block
		// reaches the minimum-height return before the loop runs out.
		int searchDepth = world.m_151558_() - world.m_141937_() + 1;

		for (int i = 0; i < searchDepth; i++) {
			BlockPos checkPos = pos.m_6625_(i);
			BlockPos belowPos = checkPos.m_7495_();

			if (world.m_8055_(belowPos).m_280296_()) {
				// Returns the checked position's Y plus one, which is two above the passing block.
				// A column whose highest passing block is at y 64 returns 66.0.
				return checkPos.m_123342_() + 1.0;
			}

			// Safety check
			if (checkPos.m_123342_() <= world.m_141937_()) {
				return world.m_141937_() + 1.0;
			}
		}

		return 64.0; // Fallback height
	}

	private static void spawnInitialAngels(LevelAccessor world, Entity entity, Vec3 center, List<Vec3> activeAngels, double range) {
		if (world instanceof ServerLevel serverLevel) {
			// Math.random() is below 1, so the cast adds 0 to 15, giving 24 to 39 angels.
			int angelCount = 24 + (int) (Math.random() * 16); // 24-39 initial angels

			for (int i = 0; i < angelCount; i++) {
				// Angles are evenly spaced around the full circle. Radius and height are random
				// per angel: with range 40 the radius is 8 to 20 blocks, and the height is 36 to
				// 60 blocks above the centre.
				double angle = i * Math.PI * 2 / angelCount;
				double radius = range * (0.2 + Math.random() * 0.3);
				double height = HEIGHT * (0.6 + Math.random() * 0.4);

				Vec3 angelPos = center.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
				// Angels are added to the list only on a ServerLevel. In any other world the list
				// stays empty, and attacks later spawn angels as they need them.
				activeAngels.add(angelPos);

				// Spawn angel gathering effect
				serverLevel.m_8767_(ParticleTypes.f_123810_, angelPos.f_82479_, angelPos.f_82480_, angelPos.f_82481_, 30, 0.6, 0.6, 0.6, 0.1);

				serverLevel.m_8767_(ParticleTypes.f_123809_, angelPos.f_82479_, angelPos.f_82480_, angelPos.f_82481_, 15, 1.0, 0.4, 1.0, 0.2);

				// BEAUTIFUL WING EFFECTS
				for (int j = 0; j < 8; j++) {
					double wingX = angelPos.f_82479_ + (Math.random() - 0.5) * 4.0;
					double wingZ = angelPos.f_82481_ + (Math.random() - 0.5) * 4.0;
					serverLevel.m_8767_(ParticleTypes.f_123790_, wingX, angelPos.f_82480_, wingZ, 8, 0.8, 0.8, 0.8, 0.0);
				}

				// DIVINE LIGHT SOURCE
				serverLevel.m_8767_(ParticleTypes.f_175827_, angelPos.f_82479_, angelPos.f_82480_ + 1.5, angelPos.f_82481_, 5, 0.4, 0.4, 0.4, 0.0);
			}
		}
	}

	/**
	 * progress is cnt1, so progressRatio grows from 0.1 at cnt1 2 to 1.0 at cnt1 20. Each extra
	 * layer switches on once the ratio passes its threshold.
	 */
	private static void createHeavenlyGatheringEffect(LevelAccessor world, double x, double y, double z, double CNT6, double range, double progress) {
		if (world instanceof ServerLevel serverLevel) {
			double progressRatio = progress / CHARGE_TICKS;

			// BEAUTIFUL LIGHT PILLARS
			for (int i = 0; i < 8; i++) {
				// Eight pillars sit 45 degrees apart and turn 0.08 radians per tick. Their radius
				// swings between 0 and 20 percent of range as the sine runs from −1 to 1.
				double angle = progress * 0.08 + i * Math.PI / 4;
				double radius = range * (0.1 + Math.sin(progress * 0.15) * 0.1);
				double px = x + Math.cos(angle) * radius;
				double pz = z + Math.sin(angle) * radius;
				double py = y + 3;

				// Rising light columns
				for (int j = 0; j < 8; j++) {
					// Each pillar is a column of 8 particle bursts spaced 4 blocks apart, from 3
					// to 31 blocks above the centre.
					serverLevel.m_8767_(ParticleTypes.f_123810_, px, py + j * 4, pz, 5, 0.2, 0.0, 0.2, 0.04);
				}
			}

			// DIAGONAL WING PATTERNS (Not vertical!)
			int particleCount = (int) (60 * CNT6 * progressRatio);
			for (int i = 0; i < particleCount; i++) {
				double angle = Math.random() * Math.PI * 2;
				double radius = range * (0.4 + Math.random() * 0.6);
				double px = x + Math.cos(angle) * radius;
				double pz = z + Math.sin(angle) * radius;
				double py = y + 30 + Math.random() * 20;

				// Diagonal descending motion creating wing patterns
				double speed = 0.3 + progressRatio * 0.5;
				// Each stream is aimed at a point 8 blocks above the centre. Its length is set to
				// 0.3 + 0.5 × ratio, so streams grow stronger as the charge builds.
				Vec3 toCenter = new Vec3(x - px, y + 8 - py, z - pz).m_82541_().m_82490_(speed);

				// White feathers with angular movement
				serverLevel.m_8767_(ParticleTypes.f_175830_, px, py, pz, 3, toCenter.f_82479_, toCenter.f_82480_, toCenter.f_82481_, 0.1);

				// Golden accents
				serverLevel.m_8767_(ParticleTypes.f_123809_, px, py, pz, 3, toCenter.f_82479_ * 0.6, toCenter.f_82480_ * 0.6, toCenter.f_82481_ * 0.6, 0.06);

				if (Math.random() < 0.4) {
					serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 2, toCenter.f_82479_ * 0.3, toCenter.f_82480_ * 0.3, toCenter.f_82481_ * 0.3, 0.0);
				}
			}

			// DIVINE ORB at center
			serverLevel.m_8767_(ParticleTypes.f_123815_, x, y + 15, z, (int) (25 * progressRatio), 1.5, 0.0, 1.5, 0.2);

			// ANGELIC HALOS
			if (progressRatio > 0.3) {
				int orbCount = (int) (15 * progressRatio);
				for (int i = 0; i < orbCount; i++) {
					double orbAngle = Math.random() * Math.PI * 2;
					double orbRadius = range * 0.3 * Math.random();
					double orbX = x + Math.cos(orbAngle) * orbRadius;
					double orbZ = z + Math.sin(orbAngle) * orbRadius;

					serverLevel.m_8767_(ParticleTypes.f_175827_, orbX, y + 20, orbZ, 2, 0.6, 0.6, 0.6, 0.0);
				}
			}

			// DIVINE CIRCLES
			if (progressRatio > 0.6) {
				for (double r = range * 0.1; r <= range * 0.4; r += range * 0.05) {
					for (int i = 0; i < 20; i++) {
						double ringAngle = i * Math.PI * 2 / 20;
						double ringX = x + Math.cos(ringAngle) * r;
						double ringZ = z + Math.sin(ringAngle) * r;

						serverLevel.m_8767_(ParticleTypes.f_123808_, ringX, y + 8, ringZ, 2, 0.0, 0.15, 0.0, 0.0);
					}
				}
			}
		}
	}

	/**
	 * Runs once, on the first preparation tick. Four bells rise 5 blocks apart, with pitch
	 * climbing from 0.85 to 1.0 and scattered within 20 percent of range of the point.
	 */
	private static void playPreparationEffects(LevelAccessor world, Entity entity, Vec3 targetPos, double CNT6, double range) {
		if (world instanceof Level level) {
			// Sound signature for faith-based abilities using bells and note blocks
			// DIVINE BELL SYMPHONY
			for (int i = 0; i < 4; i++) {
				double offsetX = (Math.random() - 0.5) * range * 0.4;
				double offsetZ = (Math.random() - 0.5) * range * 0.4;
				playSoundSafe(level, targetPos.f_82479_ + offsetX, targetPos.f_82480_ + 5 * i, targetPos.f_82481_ + offsetZ, "block.bell.use", 3.0f, 0.85f + i * 0.05f);
			}

			// SACRED NOTE BELLS
			for (int i = 0; i < 3; i++) {
				// i of 0, 1 and 2 gives offsets of −0.2, 0 and +0.2 times range, placing the three
				// sounds along a diagonal through the centre.
				double offset = (i - 1.0) * range * 0.2;
				playSoundSafe(level, targetPos.f_82479_ + offset, targetPos.f_82480_ + 20, targetPos.f_82481_ + offset, "block.note_block.pling", 1.5f, 0.95f + i * 0.05f);
			}

			// BEACON POWER SURGE (faith magic)
			playSoundSafe(level, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, "block.beacon.power_select", 2.5f, 1.6f);

			// CONDUIT HARMONIC RESONANCE
			playSoundSafe(level, targetPos.f_82479_, targetPos.f_82480_ - 15, targetPos.f_82481_, "block.conduit.ambient", 2.0f, 0.45f);
		}
	}

	/**
	 * Plays once at cnt1 21. It sends four thunder sounds at random points, six horns at the
	 * corners of a hexagon 15 percent of range across and 25 blocks up, and on a ServerLevel a
	 * burst of particles.
	 */
	private static void playPhaseTransitionEffects(LevelAccessor world, double x, double y, double z, double range) {
		if (world instanceof Level level) {
			// SPIRITUAL AWAKENING THUNDER
			for (int i = 0; i < 4; i++) {
				double offsetX = (Math.random() - 0.5) * range * 0.5;
				double offsetZ = (Math.random() - 0.5) * range * 0.5;
				playSoundSafe(level, x + offsetX, y, z + offsetZ, "entity.lightning_bolt.thunder", 3.0f, 0.65f + i * 0.1f);
			}

			// RAID COSMIC ALARMS
			for (int i = 0; i < 6; i++) {
				double angle = i * Math.PI * 2 / 6;
				double offsetX = Math.cos(angle) * range * 0.15;
				double offsetZ = Math.sin(angle) * range * 0.15;
				playSoundSafe(level, x + offsetX, y + 25, z + offsetZ, "event.raid.horn", 2.0f, 0.7f + i * 0.05f);
			}

			// MASSIVE DIVINE CORE
			if (world instanceof ServerLevel serverLevel) {
				// Builds a command source at 40 blocks above the centre with permission level 4
				// and no chat output, so the particle command can run on the server.
				CommandSourceStack commandSource = new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y + 40, z), Vec2.f_82462_, serverLevel, 4, "", Component.m_237113_(""), serverLevel.m_7654_(), null)
						.m_81324_();
				serverLevel.m_7654_().m_129892_().m_230957_(commandSource,
						"particle minecraft:flash ~ ~ ~ " + (range * 6) + " 6 " + (range * 6) + " 0 40 force");

				// ASCENDING LIGHT BEAMS
				for (int i = 0; i < 12; i++) {
					double yOffset = i * 5.0;
					// Twelve layers 5 blocks apart rise to 55 blocks. Their spread grows from 20
					// to 75 percent of range.
					double beamRadius = range * (0.2 + i * 0.05);

					serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + yOffset, z, 40, beamRadius, 0.0, beamRadius, 0.20);
					serverLevel.m_8767_(ParticleTypes.f_175827_, x, y + yOffset, z, 15, beamRadius * 1.3, 0.0, beamRadius * 1.3, 0.0);
				}

				// SPIRITUAL WAVES
				for (double r = range * 0.1; r <= range * 0.6; r += range * 0.1) {
					for (int i = 0; i < 30; i++) {
						double angle = i * Math.PI * 2 / 30;
						double waveX = x + Math.cos(angle) * r;
						double waveZ = z + Math.sin(angle) * r;
						serverLevel.m_8767_(ParticleTypes.f_123809_, waveX, y + 15, waveZ, 3, 0.0, 0.6, 0.0, 0.12);
					}
				}
			}
		}
	}

	/**
	 * For each strike this tick, it picks an origin angel and a random ground point, draws the
	 * descent, writes the strike values into the data, and runs RangeAttackProcedure there. Every
	 * 5 ticks it also moves the angels along their orbit.
	 */
	private static void performCoordinatedAngelAttack(LevelAccessor world, Entity entity, CompoundTag data, double centerX, double centerY, double centerZ, double CNT6, double range, double cnt1,
			List<Vec3> activeAngels, double chargeLevel) {
		if (world instanceof ServerLevel serverLevel) {
			AngelType angelType = determineAngelType(chargeLevel);
			// Example: a standard type with CNT6 1 and range 40 gives 6 strikes at cnt1 21 and 15
			// at cnt1 120. At full charge with range 48.8, it gives 5 × 2.2 × 1.105 × 3 = 36
			// strikes per tick by the end.
			int attackCount = getAttackCount(angelType, CNT6, range, cnt1);

			// LAUNCH ANGEL ATTACKS
			for (int i = 0; i < attackCount; i++) {
				// Usually start from an existing angel position
				Vec3 attackOrigin;
				// About 90 percent of strikes start from a stored angel. The rest, and every
				// strike while the list is empty, create a new origin.
				if (!activeAngels.isEmpty() && Math.random() > 0.1) {
					attackOrigin = activeAngels.get((int) (Math.random() * activeAngels.size()));
				} else {
					// SPAWN NEW ANGEL AT RANDOM LOCATION
					double angle = Math.random() * Math.PI * 2;
					double radius = range * (0.1 + Math.random() * 0.9);
					// A new origin lies 10 to 100 percent of range from the centre and 24 to 60
					// blocks up.
					attackOrigin = new Vec3(centerX + Math.cos(angle) * radius, centerY + HEIGHT * (0.4 + Math.random() * 0.6), centerZ + Math.sin(angle) * radius);

					// New origins are kept only while the list holds fewer than 60, which limits
					// the saved list. Past that, a new origin is used once and then dropped.
					if (activeAngels.size() < 60) {
						activeAngels.add(attackOrigin);
					}
				}

				// CALCULATE TARGET POSITION
				double targetX = centerX + (Math.random() - 0.5) * range * 2.2;
				double targetZ = centerZ + (Math.random() - 0.5) * range * 2.2;
				double targetY = findGroundYAtPosition(world, targetX, targetZ);

				// DESCENT EFFECTS
				createAngelDescentEffect(serverLevel, attackOrigin, new Vec3(targetX, targetY, targetZ), angelType, range);

				// SET ATTACK PARAMETERS
				double damage = calculateAngelDamage(angelType, CNT6);
				// With range 48.8 this gives 3.75 × 1.22 = 4.575. It tops out at 7.5 once range
				// reaches 80.
				double attackRange = calculateAttackRange(angelType, range);
				double knockback = calculateKnockback(angelType);

				// These keys are shared by every strike and bonus attack, so they must be written
				// just before each RangeAttackProcedure call. Otherwise the call would use the
				// values from the previous strike.
				data.m_128347_("Damage", damage);
				data.m_128347_("Range", attackRange);
				data.m_128347_("knockback", knockback);
				data.m_128379_("divine_attack", true);

				// EXECUTE ANGELIC STRIKE
				RangeAttackProcedure.execute(world, targetX, targetY, targetZ, entity);

				// POST-STRIKE ANGEL EFFECTS
				applyAngelSpecificEffects(serverLevel, targetX, targetY, targetZ, angelType, chargeLevel, range);

				// ANGELIC SOUND EFFECTS
				if (world instanceof Level level) {
					if (!level.m_5776_()) {
						playAngelAttackSound(level, targetX, targetY, targetZ, angelType, range);
					}
				}

				// COUNT STRIKES
				data.m_128347_("rain_count", data.m_128459_("rain_count") + 1);
			}

			// MOVE ANGELS THROUGH THE SKY
			if (cnt1 % 5 == 0) {
				moveAngels(activeAngels, centerX, centerY, centerZ, range);
			}
		}
	}

	private static void createAngelDescentEffect(ServerLevel serverLevel, Vec3 start, Vec3 end, AngelType type, double range) {
		// Ensure the end position is actually on solid ground
		double groundY = findGroundYAtPosition(serverLevel, end.f_82479_, end.f_82481_);
		end = new Vec3(end.f_82479_, groundY, end.f_82481_);

		int steps = 80; // More steps for a smoother trail

		// i/80 runs from 0 up to 79/80, so the trail stops just short of the end point, where the
		// impact effects take over.
		for (int i = 0; i < steps; i++) {
			double ratio = (double) i / steps;

			// LINEAR DESCENT
			Vec3 point = start.m_82549_(end.m_82546_(start).m_82490_(ratio));

			// ANGEL DESCENT EFFECTS
			int particleCount = getParticleCountForType(type, range) * 2; // More particles for better visibility
			float particleSize = getParticleSizeForType(type, range);

			// Angel aura with righteous power
			serverLevel.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, particleCount, 0.1, 0.1, 0.1, 0.05);

			// Divine light motes
			serverLevel.m_8767_(ParticleTypes.f_123761_, point.f_82479_, point.f_82480_, point.f_82481_, particleCount / 2, 0.05, 0.0, 0.05, 0.1);

			// WING EFFECTS (every few steps)
			if (i % 10 == 0) {
				// One wing
				double wingSpread = particleSize * 0.8;
				serverLevel.m_8767_(ParticleTypes.f_123790_, point.f_82479_ + wingSpread, point.f_82480_, point.f_82481_, 5, 0.4, 0.2, 0.4, 0);

				// Other wing
				serverLevel.m_8767_(ParticleTypes.f_123790_, point.f_82479_ - wingSpread, point.f_82480_, point.f_82481_, 5, 0.4, 0.2, 0.4, 0);
			}

			// TYPE-SPECIFIC EFFECTS
			if (i % 5 == 0) {
				switch (type) {
					case ARCHANGEL -> {
						serverLevel.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 4, 0.3, 0.15, 0.3, 0.09);
					}
					case SERAPHIM -> {
						serverLevel.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.35, 0.25, 0.35, 0.05);
					}
					case CHERUBIM -> {
						serverLevel.m_8767_(ParticleTypes.f_123809_, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.4, 0.3, 0.4, 0);
						serverLevel.m_8767_(ParticleTypes.f_175827_, point.f_82479_, point.f_82480_ + 0.4, point.f_82481_, 2, 0.2, 0.2, 0.2, 0);
					}
					default -> {
					}
				}
			}

			// DIVINE SPARKLES
			if (i % 3 == 0) {
				serverLevel.m_8767_(ParticleTypes.f_123808_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.08, 0.04, 0.08, 0.0);
			}
		}

		// IMPACT EFFECTS AT GROUND LEVEL
		// DIVINE IMPACT FLASH
		serverLevel.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 4, 0.0, 0.0, 0.0, 0.0);

		// SPIRITUAL SHOCKWAVE
		for (int i = 0; i < 24; i++) {
			double angle = i * Math.PI * 2 / 24;
			// With range 40 the size is 0.72, so the ring of 24 points sits 2.88 blocks from the
			// impact.
			double distance = getParticleSizeForType(type, range) * 4.0;
			double waveX = end.f_82479_ + Math.cos(angle) * distance;
			double waveZ = end.f_82481_ + Math.sin(angle) * distance;

			serverLevel.m_8767_(ParticleTypes.f_123808_, waveX, end.f_82480_, waveZ, 5, 0.3, 0.2, 0.3, 0.25);
		}

		// HOLY GROUND MARKINGS
		for (int i = 0; i < 20; i++) {
			double crackAngle = Math.random() * Math.PI * 2;
			double crackLength = getParticleSizeForType(type, range) * 2.0;
			double crackX = end.f_82479_ + Math.cos(crackAngle) * crackLength;
			double crackZ = end.f_82481_ + Math.sin(crackAngle) * crackLength;

			serverLevel.m_8767_(ParticleTypes.f_123797_, crackX, end.f_82480_ + 0.2, crackZ, 2, 0, 0, 0, 0);
		}

		// LINGERING DIVINE DUST
		for (int i = 0; i < 16; i++) {
			double dustX = end.f_82479_ + (Math.random() - 0.5) * 3.0;
			double dustZ = end.f_82481_ + (Math.random() - 0.5) * 3.0;

			serverLevel.m_8767_(ParticleTypes.f_123796_, dustX, end.f_82480_ + 0.5, dustZ, 1, 0.1, 0.0, 0.1, 0.02);
		}
	}

	/**
	 * Thresholds are checked from the highest down. A charge of 4.5 gives ARCHANGEL, and 7 or more
	 * gives CHERUBIM. Charging adds 0.15 per tick, so reaching 3, 5 and 7 takes roughly 20, 34 and
	 * 47 ticks.
	 */
	private static AngelType determineAngelType(double chargeLevel) {
		if (chargeLevel >= 7) {
			return AngelType.CHERUBIM;
		} else if (chargeLevel >= 5) {
			return AngelType.SERAPHIM;
		} else if (chargeLevel >= 3) {
			return AngelType.ARCHANGEL;
		}
		return AngelType.STANDARD;
	}

	private static int getAttackCount(AngelType type, double CNT6, double range, double time) {
		// time is cnt1, which is 21 to 120 in the attack phase, so this factor runs from 1.35 up
		// to 3.0.
		double timeMultiplier = 1 + (time / DURATION_TICKS) * 2.0; // Linear increase over time
		// Range 40 gives 1. Range 160 gives 2, so four times the range doubles the strikes.
		double areaMultiplier = Math.sqrt(range / BASE_RANGE); // Area affects attack count

		// Per-type counts are not applied; every type uses the base count
		switch (type) {
			case CHERUBIM: {
				int count = 10;
			}
			case SERAPHIM: {
				int count = 8;
			}
			case ARCHANGEL: {
				int count = 6;
				break;
			}
			default:
				break;
		}
		int baseCount = ANGEL_COUNT_MULTIPLIER;
		// The cast truncates, so 6.75 becomes 6 strikes.
		return (int) (baseCount * CNT6 * areaMultiplier * timeMultiplier);
	}

	/**
	 * Damage grows in step with CNT6. The type multiplier ranges from 1.0 for a standard angel to
	 * 2.0 for a cherubim.
	 */
	private static double calculateAngelDamage(AngelType type, double CNT6) {
		double baseDamage = 11.7;
		return switch (type) {
			case CHERUBIM -> baseDamage * 2.0 * CNT6;
			case SERAPHIM -> baseDamage * 1.7 * CNT6;
			case ARCHANGEL -> baseDamage * 1.4 * CNT6;
			default -> baseDamage * CNT6;
		};
	}

	private static double calculateAttackRange(AngelType type, double areaRange) {
		// Per-type ranges are not applied; every type uses the base range
		switch (type) {
			case CHERUBIM: {
				double typeRange = 6.0;
			}
			case SERAPHIM: {
				double typeRange = 5.25;
			}
			case ARCHANGEL: {
				double typeRange = 4.5;
				break;
			}
			default:
				break;
		}
		double baseRange = 3.75;

		// Area range scaling
		return baseRange * Math.min(areaRange / BASE_RANGE, 2.0);
	}

	/**
	 * Knockback depends only on the type and does not scale with charge or range.
	 */
	private static double calculateKnockback(AngelType type) {
		return switch (type) {
			case CHERUBIM -> 0.72;
			case SERAPHIM -> 0.6;
			case ARCHANGEL -> 0.54;
			default -> 0.42;
		};
	}

	private static int getParticleCountForType(AngelType type, double range) {
		double areaMultiplier = Math.sqrt(range / BASE_RANGE);
		// Per-type counts are not applied; every type uses the base count
		switch (type) {
			case CHERUBIM: {
				int count = 20;
			}
			case SERAPHIM: {
				int count = 16;
			}
			case ARCHANGEL: {
				int count = 12;
				break;
			}
			default:
				break;
		}
		int baseCount = 8;
		// Example: range 48.8 gives 8 × 1.105 = 8.84, which truncates to 8. Range 160 gives 16.
		return (int) (baseCount * areaMultiplier);
	}

	private static float getParticleSizeForType(AngelType type, double range) {
		// Per-type sizes are not applied; every type uses the base size
		switch (type) {
			case CHERUBIM: {
				float size = 1.44f;
			}
			case SERAPHIM: {
				float size = 1.2f;
			}
			case ARCHANGEL: {
				float size = 0.96f;
				break;
			}
			default:
				break;
		}
		float baseSize = 0.72f;

		// Area size affects particle spread
		return baseSize * (float) Math.min(range / BASE_RANGE, 1.5);
	}

	private static void applyAngelSpecificEffects(ServerLevel serverLevel, double x, double y, double z, AngelType type, double chargeLevel, double range) {
		// A standard angel adds no impact effect. Each of the other three adds its own particle
		// pattern at the strike point.
		switch (type) {
			case ARCHANGEL -> {
				// RADIATING ARCS
				for (int i = 0; i < 6; i++) {
					double arcX = x + (Math.random() - 0.5) * 6;
					double arcZ = z + (Math.random() - 0.5) * 6;
					serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.5, z, 0, (arcX - x) * 0.25, 0.2, (arcZ - z) * 0.25, 0.4);
				}
			}
			case SERAPHIM -> {
				// ERUPTION
				serverLevel.m_8767_(ParticleTypes.f_123744_, x, y + 2.5, z, 25, 2.5, 0.8, 2.5, 0.15);
			}
			case CHERUBIM -> {
				// HOLY GROUND CIRCLE
				for (int i = 0; i < 16; i++) {
					double angle = i * Math.PI * 2 / 16;
					double radius = 5.0;
					double ringX = x + Math.cos(angle) * radius;
					double ringZ = z + Math.sin(angle) * radius;
					serverLevel.m_8767_(ParticleTypes.f_175826_, ringX, y + 1.5, ringZ, 3, 0.2, 0.3, 0.2, 0);
				}
			}
			default -> {
			}
		}
	}

	private static void playAngelAttackSound(Level level, double x, double y, double z, AngelType type, double range) {
		String soundId;
		float volume, pitch;

		switch (type) {
			case ARCHANGEL -> {
				soundId = "entity.illusioner.cast_spell";
				volume = 1.4f;
				pitch = 1.0f;
			}
			case SERAPHIM -> {
				soundId = "entity.blaze.shoot";
				volume = 1.4f;
				pitch = 0.8f;
			}
			case CHERUBIM -> {
				soundId = "entity.evoker.cast_spell";
				volume = 1.6f;
				pitch = 0.6f;
			}
			default -> {
				soundId = "entity.generic.explode";
				volume = 1.0f;
				pitch = 1.6f;
			}
		}

		// Every strike plays one sound, so the number of sounds per tick rises along with the
		// attack count.
		playSoundSafe(level, x, y, z, soundId, volume, pitch);
	}

	/**
	 * Rotates each angel 0.1 radians about the centre per call. Being called every 5 ticks, a full
	 * orbit takes about 63 calls, or roughly 314 ticks.
	 */
	private static void moveAngels(List<Vec3> angels, double centerX, double centerY, double centerZ, double range) {
		for (int i = 0; i < angels.size(); i++) {
			Vec3 current = angels.get(i);

			// Circular orbital motion
			double angle = Math.atan2(current.f_82481_ - centerZ, current.f_82479_ - centerX);
			angle += 0.1; // Slow rotation

			// Orbit radius is capped at 80 percent of range, so an origin created farther out is
			// pulled in on its first move. With range 40, a distance of 44 becomes 32.
			double radius = Math.min(range * 0.8, Math.sqrt(Math.pow(current.f_82479_ - centerX, 2) + Math.pow(current.f_82481_ - centerZ, 2)));
			double newX = centerX + Math.cos(angle) * radius;
			double newZ = centerZ + Math.sin(angle) * radius;
			// Height is set afresh from wall-clock time and the list index, between 0.3 and 0.9 of
			// HEIGHT, which is 18 to 54 blocks up. It is not tied to the tick count.
			double newY = centerY + HEIGHT * (0.6 + Math.sin(System.currentTimeMillis() * 0.001 + i) * 0.3);

			angels.set(i, new Vec3(newX, newY, newZ));
		}
	}

	/**
	 * One strike falls from a random point 60 percent of range out and 78 blocks up onto the
	 * ground at the centre. Its Damage, Range and knockback are written just before the attack
	 * call.
	 */
	private static void performArchangelStrike(LevelAccessor world, Entity entity, CompoundTag data, double centerX, double centerY, double centerZ, double CNT6, double range, double chargeLevel) {
		if (world instanceof ServerLevel serverLevel) {
			// SINGLE POWERFUL STRIKE
			double angle = Math.random() * Math.PI * 2;
			double radius = range * 0.6;
			double startX = centerX + Math.cos(angle) * radius;
			double startZ = centerZ + Math.sin(angle) * radius;
			double startY = centerY + HEIGHT * 1.3;

			Vec3 start = new Vec3(startX, startY, startZ);
			Vec3 end = new Vec3(centerX, findGroundYAtPosition(world, centerX, centerZ), centerZ); // Force ground level

			// DRAMATIC DESCENT
			for (int i = 0; i <= 12; i++) {
				double ratio = i / 12.0;
				Vec3 point = start.m_82549_(end.m_82546_(start).m_82490_(ratio));

				serverLevel.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 15, 0.5, 0.0, 0.5, 0.12);

				serverLevel.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 10, 0.6, 0.3, 0.6, 0.18);
			}

			// MASSIVE IMPACT
			data.m_128347_("Damage", 18 * CNT6 * DAMAGE_MULTIPLIER);
			data.m_128347_("Range", 8.0);
			data.m_128347_("knockback", 1.0);
			RangeAttackProcedure.execute(world, centerX, end.f_82480_, centerZ, entity);

			// DETONATION EFFECT at ground level
			serverLevel.m_8767_(ParticleTypes.f_123747_, centerX, end.f_82480_, centerZ, 50, 5.0, 1.5, 5.0, 0.4);

			serverLevel.m_8767_(ParticleTypes.f_123813_, centerX, end.f_82480_, centerZ, 10, 2.5, 0.8, 2.5, 0.3);

			// SHOCKWAVE RINGS
			for (double r = 2; r <= 8; r += 2) {
				for (int i = 0; i < 24; i++) {
					double ringAngle = i * Math.PI * 2 / 24;
					double ringX = centerX + Math.cos(ringAngle) * r;
					double ringZ = centerZ + Math.sin(ringAngle) * r;

					serverLevel.m_8767_(ParticleTypes.f_123808_, ringX, end.f_82480_, ringZ, 4, 0.2, 0.3, 0.2, 0.15);
				}
			}

			// TITANIC SOUND
			if (world instanceof Level level) {
				if (!level.m_5776_()) {
					playSoundSafe(level, centerX, end.f_82480_, centerZ, "entity.generic.explode", 2.5f, 0.7f);
				}
			}
		}
	}

	/**
	 * Drops a ring of columns at evenly spaced angles 30 to 80 percent of range from the centre.
	 * Each column gets its own attack call with fresh Damage, Range and knockback.
	 */
	private static void performSeraphimBarrage(LevelAccessor world, Entity entity, CompoundTag data, double centerX, double centerY, double centerZ, double CNT6, double range) {
		if (world instanceof ServerLevel serverLevel) {
			// RAPID FIRE BARRAGE
			int barrageCount = 6 + (int) (CNT6 * 4);

			for (int b = 0; b < barrageCount; b++) {
				double angle = b * Math.PI * 2 / barrageCount;
				double radius = range * (0.3 + Math.random() * 0.5);
				double targetX = centerX + Math.cos(angle) * radius;
				double targetZ = centerZ + Math.sin(angle) * radius;
				double targetY = findGroundYAtPosition(world, targetX, targetZ); // Force ground level

				// RAPID DESCENT
				double startY = centerY + HEIGHT;
				for (int i = 0; i <= 10; i++) {
					double ratio = i / 10.0;
					// Eleven samples run straight down from 60 blocks above the centre to the
					// ground found at that column.
					double py = startY - (startY - targetY) * ratio;

					serverLevel.m_8767_(ParticleTypes.f_123744_, targetX, py, targetZ, 8, 0.8, 0.0, 0.8, 0.08);

					serverLevel.m_8767_(ParticleTypes.f_123756_, targetX, py, targetZ, 4, 0.5, 0.0, 0.5, 0);
				}

				// POWERFUL IMPACT
				data.m_128347_("Damage", 12 * CNT6 * DAMAGE_MULTIPLIER);
				data.m_128347_("Range", 6.0);
				data.m_128347_("knockback", 0.8);
				RangeAttackProcedure.execute(world, targetX, targetY, targetZ, entity);

				// BURNING EARTH EFFECT at ground level
				serverLevel.m_8767_(ParticleTypes.f_123744_, targetX, targetY, targetZ, 30, 3.0, 0.8, 3.0, 0.15);
				serverLevel.m_8767_(ParticleTypes.f_123756_, targetX, targetY, targetZ, 15, 1.5, 0.3, 1.5, 0);
				serverLevel.m_8767_(ParticleTypes.f_123796_, targetX, targetY + 1.0, targetZ, 10, 0.5, 0.2, 0.5, 0.1);
			}

			// BURNING WIND SOUND
			if (world instanceof Level level) {
				if (!level.m_5776_()) {
					playSoundSafe(level, centerX, centerY, centerZ, "entity.blaze.shoot", 2.0f, 0.6f);
				}
			}
		}
	}

	/**
	 * Only particles are drawn, with no damage. Lights spread over the full range radius 10 to 25
	 * blocks up. Feathers fall within 1.25 times range of the centre from HEIGHT. About 40 percent
	 * of calls add a pulse ring.
	 */
	private static void createHeavenlyAtmosphere(LevelAccessor world, double centerX, double centerY, double centerZ, double range) {
		if (world instanceof ServerLevel serverLevel) {
			// FLOATING LIGHTS
			for (int i = 0; i < 12; i++) {
				double angle = Math.random() * Math.PI * 2;
				double radius = range * Math.random();
				double height = centerY + 10 + Math.random() * 15;
				double px = centerX + Math.cos(angle) * radius;
				double pz = centerZ + Math.sin(angle) * radius;

				serverLevel.m_8767_(ParticleTypes.f_175827_, px, height, pz, 2, 0.0, 0.0, 0.0, 0.0);

				// PEACEFUL DRIFT
				double driftX = Math.sin(System.currentTimeMillis() * 0.001 + i) * 0.08;
				double driftZ = Math.cos(System.currentTimeMillis() * 0.001 + i) * 0.08;

				serverLevel.m_8767_(ParticleTypes.f_123810_, px, height, pz, 2, driftX, 0.0, driftZ, 0.02);
			}

			// FALLING FEATHERS
			for (int i = 0; i < 8; i++) {
				double px = centerX + (Math.random() - 0.5) * range * 2.5;
				double pz = centerZ + (Math.random() - 0.5) * range * 2.5;
				double py = centerY + HEIGHT;

				// GENTLE DESCENT
				serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 2, 0.0, -0.15, 0.0, 0.03);
			}

			// DIVINE PULSE WAVES
			if (Math.random() < 0.4) {
				double pulseRadius = range * (0.2 + Math.random() * 0.5);
				for (int i = 0; i < 16; i++) {
					double angle = i * Math.PI * 2 / 16;
					double px = centerX + Math.cos(angle) * pulseRadius;
					double pz = centerZ + Math.sin(angle) * pulseRadius;

					serverLevel.m_8767_(ParticleTypes.f_123809_, px, centerY + 4, pz, 3, 0.0, 0.2, 0.0, 0.0);
				}
			}
		}
	}

	/**
	 * Plays the two note sounds on every call. The chime needs a charge strictly above 4. The bell
	 * plays on about 30 percent of calls.
	 */
	private static void playHeavenlyChoir(Level level, double x, double y, double z, double chargeLevel, double range) {
		// HIGH NOTE CHORUS
		playSoundSafe(level, x, y + 25, z, "block.note_block.pling", 0.7f, 0.8f);

		// COSMIC CHIME
		playSoundSafe(level, x, y + 30, z, "block.note_block.bell", 0.6f, 0.7f);

		// CRYSTAL HARMONY
		if (chargeLevel > 4) {
			playSoundSafe(level, x, y + 35, z, "block.note_block.chime", 0.8f, 0.6f);
		}

		// DISTANT BELL
		if (Math.random() < 0.3) {
			playSoundSafe(level, x, y, z, "block.bell.use", 1.4f, 0.9f);
		}
	}

	/**
	 * Plays the closing sounds and, on a ServerLevel, draws a trail from each stored angel and
	 * deals one last strike on the ground at the centre. It then empties the angel list, which
	 * execute saves as an empty string.
	 */
	private static void performFinalJudgment(LevelAccessor world, Entity entity, double x, double y, double z, double chargeLevel, List<Vec3> angels) {
		if (world instanceof Level level) {
			// JUDGMENT SOUND SIGNATURE (only sounds, no lightning)
			// DEEP THUNDER OF HEAVEN using wither spawn
			playSoundSafe(level, x, y, z, "entity.wither.spawn", 2.5f, 0.5f);

			// DIVINE DECLARATION ECHO
			playSoundSafe(level, x, y + 30, z, "block.note_block.pling", 2.5f, 0.4f);

			if (world instanceof ServerLevel serverLevel) {
				// ALL ANGELS CONVERGE
				for (Vec3 angel : angels) {
					// RISING TRAILS
					for (int i = 0; i <= 8; i++) {
						double ratio = i / 8.0;
						Vec3 point = angel.m_82549_(new Vec3(0, 30 * ratio, 0));
						serverLevel.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 6, 0.3, 0.0, 0.3, 0.08);
					}

					// ANGEL DISSOLUTION INTO LIGHT
					serverLevel.m_8767_(ParticleTypes.f_175830_, angel.f_82479_, angel.f_82480_, angel.f_82481_, 0, (x - angel.f_82479_) * 0.15, (y - angel.f_82480_) * 0.15, (z - angel.f_82481_) * 0.15, 0.4);
				}

				// MASSIVE DIVINE EXPLOSION
				double groundY = findGroundYAtPosition(serverLevel, x, z);
				// Example: a charge of 8 gives 7 + 24 = 31 blocks of reach, and the light ring is
				// drawn at twice that, 62.
				double finalRange = 7 + chargeLevel * 3;
				serverLevel.m_8767_(ParticleTypes.f_123747_, x, groundY + 8, z, 200, finalRange, 4.0, finalRange, 0.7);

				// SHOCKWAVE
				serverLevel.m_8767_(ParticleTypes.f_123812_, x, groundY + 8, z, 20, 2.0, 0.8, 2.0, 0.0);

				// DIVINE LIGHT RING
				for (int i = 0; i < 40; i++) {
					double angle = i * Math.PI * 2 / 40;
					double radius = finalRange * 2.0;
					double px = x + Math.cos(angle) * radius;
					double pz = z + Math.sin(angle) * radius;

					serverLevel.m_8767_(ParticleTypes.f_175827_, px, groundY + 5, pz, 4, 0.0, 0.0, 0.0, 0.0);
				}

				// THE ULTIMATE STRIKE
				double finalDamage = (25 * (1 + (chargeLevel * 0.15)) * DAMAGE_MULTIPLIER);
				if (entity.getPersistentData() != null) {
					entity.getPersistentData().m_128347_("Damage", finalDamage);
					entity.getPersistentData().m_128347_("Range", finalRange);
					entity.getPersistentData().m_128347_("knockback", 1.5);
					RangeAttackProcedure.execute(world, x, groundY, z, entity);
				}
			}

			// The clear runs for any Level, even where no trails or strike were drawn.
			angels.clear(); // All angels fulfill their purpose
		}
	}

	// UTILITY METHODS

	private static void setAnimations(LivingEntity entity, double anim1, double anim2) {
		// Each attribute has its own check, so one can be written while the other is skipped.
		if (entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
			entity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(anim1);
		}
		if (entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get())) {
			entity.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(anim2);
		}
	}

	private static List<Vec3> getActiveAngels(CompoundTag data) {
		String serialized = data.m_128461_("active_angels");
		// Both an absent key and an empty stored list give null, and the caller starts a fresh
		// list in either case.
		if (serialized == null || serialized.isEmpty()) {
			return null;
		}

		List<Vec3> angels = new ArrayList<>();
		// The expected form is "x,y,z;" for each angel. A part without exactly three fields, or
		// one that fails to parse, is skipped and the rest are still read.
		String[] parts = serialized.split(";");
		for (String part : parts) {
			if (!part.isEmpty()) {
				String[] coords = part.split(",");
				if (coords.length == 3) {
					try {
						angels.add(new Vec3(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), Double.parseDouble(coords[2])));
					} catch (NumberFormatException e) {
						// Ignore invalid entries
					}
				}
			}
		}
		return angels;
	}

	private static String serializeAngelPositions(List<Vec3> angels) {
		if (angels.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		for (Vec3 pos : angels) {
			// Locale.ROOT keeps a dot as the decimal mark, which Double.parseDouble reads back. A
			// locale with a comma mark would break the comma split on reading. Each save rounds
			// coordinates to two decimals, so 1.234 is stored as 1.23.
			sb.append(String.format(Locale.ROOT, "%.2f,%.2f,%.2f;", pos.f_82479_, pos.f_82480_, pos.f_82481_));
		}
		return sb.toString();
	}
}
