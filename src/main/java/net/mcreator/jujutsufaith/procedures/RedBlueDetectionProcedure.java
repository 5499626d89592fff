/*
 * Drives a timed merge between a RED orb and a nearby BLUE orb on the server, then replaces both
 * with a PURPLE entity. Each world tick scans all loaded entities and acts only on RED ones: an
 * idle RED counts down a check cooldown and then looks for a free BLUE, while a merging RED runs
 * one step of its spin. All merge state lives in the two entities' persistent tags, with each side
 * holding the other's UUID and the shared caster's UUID. The RED side moves the BLUE anchor
 * itself, raises the shared center, tightens its own orbit and detonates once the orbit closes or
 * the tick budget runs out.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RedBlueDetectionProcedure {

	/**
	 * Half-width of an axis-aligned search cube, so BLUE orbs are found in an 80-block cube around
	 * RED rather than a sphere.
	 */
	private static final double DETECTION_RANGE = 40.0D;
	private static final double ORBIT_RADIUS_START = 8.0D;
	private static final double ORBIT_RADIUS_MERGE = 0.6D;
	/**
	 * Spin length in ticks; progress is spin_tick / 140, clamped to 1.
	 */
	private static final int SPIN_TICKS_MAX = 140;
	private static final double SPIN_SPEED_START = 0.04D;
	private static final double SPIN_SPEED_MAX = 0.55D;
	/**
	 * The orbit center climbs this much per RED tick, about 1.12 blocks over the full 140 ticks.
	 */
	private static final double CENTER_RISE_PER_TICK = 0.008D;
	/**
	 * Size bounds are blended with eased progress, so most of the growth happens late in the spin.
	 */
	private static final double RED_SIZE_SPIN_START = 3.0D;
	private static final double RED_SIZE_SPIN_END = 7.0D;
	private static final double BLUE_SIZE_SPIN_START = 5.0D;
	private static final double BLUE_SIZE_SPIN_END = 11.0D;

	/**
	 * Returns at once on the client. Only RED entities are dispatched; a BLUE partner is moved
	 * from inside its RED's step.
	 */
	public static void onWorldTick(LevelAccessor world) {
		if (world.m_5776_())
			return;
		if (!(world instanceof ServerLevel serverLevel))
			return;

		for (Entity entity : serverLevel.m_8583_()) {
			if (entity.m_6095_() != JujutsucraftModEntities.RED.get())
				continue;

			// A merging RED skips the cooldown entirely and advances its spin every tick.
			if (entity.getPersistentData().m_128471_("spinning_merge")) {
				tickSpinningMerge(serverLevel, entity);
			} else {
				// A missing tag reads as 0, so a newly spawned RED checks for BLUE on its first
				// tick.
				int cooldown = entity.getPersistentData().m_128451_("red_blue_check_cooldown");
				if (cooldown > 0) {
					entity.getPersistentData().m_128405_("red_blue_check_cooldown", cooldown - 1);
				} else {
					checkForBlueInteraction(serverLevel, entity);
				}
			}
		}
	}

	/**
	 * Does nothing once the RED's cnt_life reaches 28 or its caster cannot be found. Otherwise
	 * each rejection sets a cooldown that says when to retry: 10 ticks with no free BLUE, 40 when
	 * a player caster lacks the grade, and 20 when the player is not aiming at the BLUE.
	 */
	private static void checkForBlueInteraction(ServerLevel world, Entity redEntity) {
		double cntLife = redEntity.getPersistentData().m_128459_("cnt_life");
		if (cntLife >= 28.0D)
			return;

		double nameRanged = redEntity.getPersistentData().m_128459_("NameRanged_ranged");
		// The caster is the entity whose NameRanged value equals this RED's NameRanged_ranged.
		Entity caster = findEntityByRangedId(world, nameRanged);
		if (caster == null)
			return;

		AABB searchBox = new AABB(redEntity.m_20185_() - DETECTION_RANGE, redEntity.m_20186_() - DETECTION_RANGE, redEntity.m_20189_()
				- DETECTION_RANGE, redEntity.m_20185_() + DETECTION_RANGE, redEntity.m_20186_() + DETECTION_RANGE, redEntity.m_20189_()
				+ DETECTION_RANGE);

		// Only BLUE orbs flagged available_for_merge and not already in_merge qualify, so a BLUE
		// cannot join two merges at once.
		List<Entity> blueOrbs = world.m_6443_(Entity.class, searchBox, e -> e.m_6095_() == JujutsucraftModEntities.BLUE.get() && e
				.getPersistentData().m_128471_("available_for_merge") && !e.getPersistentData().m_128471_("in_merge"));

		if (blueOrbs.isEmpty()) {
			redEntity.getPersistentData().m_128405_("red_blue_check_cooldown", 10);
			return;
		}

		// The closest qualifying BLUE to the RED is chosen.
		Entity targetBlue = blueOrbs.stream().min(Comparator.comparingDouble(e -> e.m_20270_(redEntity))).orElse(null);
		if (targetBlue == null)
			return;

		// Non-player casters skip both the grade check and the aim check and always start a merge.
		if (caster instanceof Player player) {
			if (!hasSpecialGrade(player)) {
				redEntity.getPersistentData().m_128405_("red_blue_check_cooldown", 40);
				return;
			}
			Vec3 lookVec = player.m_20154_();
			Vec3 toBlue = targetBlue.m_20182_().m_82546_(player.m_146892_()).m_82541_();
			double dot = lookVec.m_82526_(toBlue);
			// Both vectors are unit length, so 0.70 means the BLUE must lie within about 45.6
			// degrees of the player's view direction.
			if (dot < 0.70D) {
				redEntity.getPersistentData().m_128405_("red_blue_check_cooldown", 20);
				return;
			}
		}

		startSpinningMerge(world, redEntity, targetBlue, caster);
	}

	/**
	 * Linear scan over every loaded entity, returning the first one whose stored NameRanged equals
	 * the id exactly as a double, or null if none match.
	 */
	private static Entity findEntityByRangedId(ServerLevel world, double id) {
		for (Entity entity : world.m_8583_()) {
			if (entity.getPersistentData().m_128441_("NameRanged") && entity.getPersistentData().m_128459_("NameRanged") == id)
				return entity;
		}
		return null;
	}

	/**
	 * Writes the matching tags on both orbs and stops their motion and gravity. After this the
	 * BLUE no longer passes the search filter, and the RED is routed to the spin step.
	 */
	private static void startSpinningMerge(ServerLevel world, Entity red, Entity blue, Entity caster) {
		// Blue = anchor (fixed center)
		CompoundTag blueNBT = blue.getPersistentData();
		blueNBT.m_128379_("spinning_merge", true);
		blueNBT.m_128379_("in_merge", true);
		blueNBT.m_128379_("available_for_merge", false);
		blueNBT.m_128379_("blue_anchor", true);
		blueNBT.m_128359_("merge_partner", red.m_20149_());
		blueNBT.m_128359_("caster_uuid", caster.m_20149_());
		blueNBT.m_128347_("NameRanged_ranged", 0.0D);
		blue.m_20256_(Vec3.f_82478_);
		blue.m_20242_(true);

		// Red = orbiter
		CompoundTag redNBT = red.getPersistentData();
		double cx = blue.m_20185_();
		double cy = blue.m_20186_();
		double cz = blue.m_20189_();
		double dx = red.m_20185_() - cx;
		double dz = red.m_20189_() - cz;
		// Keeps the RED's current bearing from the BLUE as the starting angle; the radius itself
		// jumps to 8 on the first spin step.
		double startAngle = Math.atan2(dz, dx);

		redNBT.m_128379_("spinning_merge", true);
		redNBT.m_128379_("blue_anchor", false);
		redNBT.m_128359_("merge_partner", blue.m_20149_());
		redNBT.m_128359_("caster_uuid", caster.m_20149_());
		// The RED owns the shared progress counter; the anchor branch reads it from the RED.
		redNBT.m_128405_("spin_tick", 0);
		redNBT.m_128347_("spin_angle", startAngle);
		redNBT.m_128347_("orbit_center_x", cx);
		redNBT.m_128347_("orbit_center_y", cy);
		redNBT.m_128347_("orbit_center_z", cz);
		redNBT.m_128347_("NameRanged_ranged", 0.0D);
		red.m_20256_(Vec3.f_82478_);
		red.m_20242_(true);

		// Initial charge burst
		world.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 5, 1.0D, 1.0D, 1.0D, 0.0D);
		world.m_8767_(ParticleTypes.f_123812_, cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz), SoundEvents.f_11736_, SoundSource.HOSTILE, 3.0F, 0.4F);
		world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz), SoundEvents.f_12554_, SoundSource.HOSTILE, 2.0F, 0.6F);
	}

	/**
	 * Aborts the merge on this entity if the partner UUID is unreadable or the partner is gone or
	 * dead. An anchor only holds position and scales itself; a RED advances the whole effect and
	 * detonates at the end.
	 */
	private static void tickSpinningMerge(ServerLevel world, Entity entity) {
		CompoundTag nbt = entity.getPersistentData();
		nbt.m_128347_("NameRanged_ranged", 0.0D);
		entity.m_20242_(true);

		boolean isAnchor = nbt.m_128471_("blue_anchor");
		String partnerUUIDStr = nbt.m_128461_("merge_partner");

		Entity partner;
		// An empty or malformed merge_partner string makes UUID.fromString throw, which is handled
		// the same as a lost partner.
		try {
			partner = world.m_8791_(UUID.fromString(partnerUUIDStr));
		} catch (Exception e) {
			abortMerge(entity, nbt);
			return;
		}
		// Only this entity's tags are reset here; the partner, if it still exists, keeps its own.
		if (partner == null || !partner.m_6084_()) {
			abortMerge(entity, nbt);
			return;
		}

		if (isAnchor) {
			// ---- BLUE ANCHOR: stay locked and scale up with Red ----
			double lockX = partner.getPersistentData().m_128459_("orbit_center_x");
			double lockY = partner.getPersistentData().m_128459_("orbit_center_y");
			double lockZ = partner.getPersistentData().m_128459_("orbit_center_z");
			entity.m_6021_(lockX, lockY, lockZ);
			entity.m_20256_(Vec3.f_82478_);

			// Reads the RED's spin_tick so both orbs grow in step; at tick 70 blueSize is 5 + 6 *
			// 0.25 = 6.5.
			int spinTick = partner.getPersistentData().m_128451_("spin_tick");
			double progress = Math.min(1.0D, (double) spinTick / SPIN_TICKS_MAX);
			double blueSize = lerp(BLUE_SIZE_SPIN_START, BLUE_SIZE_SPIN_END, easeIn(progress));
			setEntitySize(entity, blueSize);

			spawnBlueCrackleParticles(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), progress, spinTick);
			return;
		}

		// ---- RED: the orbiting driver ----
		int spinTick = nbt.m_128451_("spin_tick");
		double progress = Math.min(1.0D, (double) spinTick / SPIN_TICKS_MAX);

		double t = easeIn(progress);
		// Radius shrinks from 8 toward 0.6 with eased progress; at tick 70, progress 0.5 gives t
		// 0.25 and radius 8 - 7.4 * 0.25 = 6.15.
		double currentRadius = lerp(ORBIT_RADIUS_START, ORBIT_RADIUS_MERGE, t);
		double spinSpeed = lerp(SPIN_SPEED_START, SPIN_SPEED_MAX, easeIn(progress));

		// Sync upward rise with Blue
		double cx = nbt.m_128459_("orbit_center_x");
		// The rise is stored back on the RED first, so each tick adds to the previous height.
		double cy = nbt.m_128459_("orbit_center_y") + CENTER_RISE_PER_TICK;
		double cz = nbt.m_128459_("orbit_center_z");
		nbt.m_128347_("orbit_center_y", cy);
		// The RED places the BLUE at the new center and copies the center into the BLUE's tags
		// every tick, keeping both in agreement.
		partner.m_6021_(cx, cy, cz);
		partner.m_20256_(Vec3.f_82478_);
		partner.getPersistentData().m_128347_("orbit_center_x", cx);
		partner.getPersistentData().m_128347_("orbit_center_y", cy);
		partner.getPersistentData().m_128347_("orbit_center_z", cz);

		// Advance angle
		double angle = nbt.m_128459_("spin_angle") + spinSpeed;
		nbt.m_128347_("spin_angle", angle);

		// Vertical bob scaled by the orbit radius
		double vertBob = Math.sin(angle * 3.0D) * (currentRadius * 0.20D);
		double newX = cx + Math.cos(angle) * currentRadius;
		double newY = cy + vertBob;
		double newZ = cz + Math.sin(angle) * currentRadius;
		entity.m_6021_(newX, newY, newZ);
		entity.m_20256_(Vec3.f_82478_);

		double redSize = lerp(RED_SIZE_SPIN_START, RED_SIZE_SPIN_END, easeIn(progress));
		setEntitySize(entity, redSize);

		// Heavy chaotic particle effects
		spawnRedOrbiterParticles(world, entity, partner, cx, cy, cz, currentRadius, progress, spinTick);

		// Periodic big shockwaves at milestones
		if (spinTick == 30 || spinTick == 60 || spinTick == 90 || spinTick == 110) {
			spawnShockwaveRing(world, cx, cy, cz, 6.0D);
		}

		// Escalating sounds — pitch climbs as it speeds up
		int soundInterval = Math.max(2, (int) (15.0D * (1.0D - progress * 0.90D)));
		if (spinTick % soundInterval == 0) {
			float pitch = 0.50F + (float) progress * 1.40F;
			world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz), SoundEvents.f_11737_, SoundSource.HOSTILE, 1.0F + (float) progress, pitch);
		}
		if (spinTick == 70) {
			world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz), SoundEvents.f_12558_, SoundSource.HOSTILE, 3.0F, 0.5F);
		}

		// The merge threshold of 0.65 is first met at tick 140 (radius 0.6); at tick 139 the
		// radius is still about 0.705, so both exits fall on the same tick in practice.
		boolean fullyMerged = currentRadius <= ORBIT_RADIUS_MERGE + 0.05D;
		boolean timeUp = spinTick >= SPIN_TICKS_MAX;

		// spin_tick is only incremented while the merge continues.
		if (!fullyMerged && !timeUp) {
			nbt.m_128405_("spin_tick", spinTick + 1);
			return;
		}

		// Caster UUID is the one stored when the merge started, not looked up again by ranged id.
		String casterUUID = nbt.m_128461_("caster_uuid");
		createBetrayalHollowPurple(world, entity, partner, casterUUID);
	}

	/**
	 * Visual-only effects around the RED and along its orbit. Counts scale with progress and each
	 * layer runs on its own tick interval.
	 */
	private static void spawnRedOrbiterParticles(ServerLevel world, Entity red, Entity blue, double cx, double cy, double cz, double radius,
			double progress, int tick) {
		double rx = red.m_20185_();
		double ry = red.m_20186_();
		double rz = red.m_20189_();

		// --- Trailing wake that builds with progress ---
		int tailCount = 4 + (int) (progress * 14);
		world.m_8767_(ParticleTypes.f_123799_, rx, ry, rz, tailCount, 0.15D, 0.10D, 0.15D, 0.04D + progress * 0.08D);

		// --- Secondary trail ---
		if (tick % 2 == 0) {
			int fireCount = 3 + (int) (progress * 10);
			world.m_8767_(ParticleTypes.f_123744_, rx, ry, rz, fireCount, 0.20D, 0.20D, 0.20D, 0.05D + progress * 0.12D);
		}

		// --- Burst around Red that grows with progress ---
		if (tick % 3 == 0) {
			world.m_8767_(ParticleTypes.f_123808_, rx, ry, rz, 6 + (int) (progress * 12), 0.30D, 0.30D, 0.30D, 0.0D);
		}
		if (tick % 4 == 0) {
			// Jittered line of particles from Red toward the orbit center
			for (int i = 1; i <= 5; i++) {
				double t2 = i / 6.0;
				double ax = rx + (cx - rx) * t2 + (Math.random() - 0.5D) * 0.40D;
				double ay = ry + (cy - ry) * t2 + (Math.random() - 0.5D) * 0.40D;
				double az = rz + (cz - rz) * t2 + (Math.random() - 0.5D) * 0.40D;
				if (i % 2 == 0) {
					world.m_8767_(ParticleTypes.f_123810_, ax, ay, az, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				} else {
					world.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), ax, ay, az, 1, 0.0D, 0.0D,
							0.0D, 0.0D);
				}
			}
		}

		// --- Orbit ring markers showing the current orbit path ---
		if (tick % 6 == 0) {
			int ringPoints = 12;
			double angle = tick * 0.2D;
			for (int i = 0; i < ringPoints; i++) {
				double a = angle + ((double) i / ringPoints) * Math.PI * 2.0D;
				double px = cx + Math.cos(a) * radius;
				double pz = cz + Math.sin(a) * radius;
				world.m_8767_(ParticleTypes.f_123760_, px, cy, pz, 1, 0.1D, 0.1D, 0.1D, 0.0D);
			}
		}

		// --- Explosion-level burst near merge (>75% progress) ---
		if (progress > 0.75D && tick % 6 == 0) {
			world.m_8767_(ParticleTypes.f_123747_, rx, ry, rz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			world.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		if (progress > 0.90D && tick % 3 == 0) {
			world.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 2, 0.20D, 0.20D, 0.20D, 0.0D);
		}
	}

	/**
	 * Visual-only effects on the BLUE anchor, scaled with progress; the core glow spans 15 to 45
	 * particles with a spread of 1.0 to 1.8.
	 */
	private static void spawnBlueCrackleParticles(ServerLevel world, double x, double y, double z, double progress, int tick) {
		// --- Blue core glow that intensifies ---
		int portalCount = 15 + (int) (progress * 30);
		world.m_8767_(ParticleTypes.f_123760_, x, y, z, portalCount, 1.0D + progress * 0.8D, 1.0D + progress * 0.8D, 1.0D + progress * 0.8D,
				0.0D);

		// --- Electric crackling discharge ---
		if (tick % 3 == 0) {
			int arcCount = 4 + (int) (progress * 8);
			for (int i = 0; i < arcCount; i++) {
				double a = Math.random() * Math.PI * 2.0D;
				// Arc radius falls between 1.5 and 1.5 + 2 * progress blocks, with a random
				// bearing and height.
				double r = 1.5D + Math.random() * (progress * 2.0D);
				world.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), x + Math.cos(a) * r, y
						+ (Math.random() - 0.5D) * r, z + Math.sin(a) * r, 1, 0.05D, 0.05D, 0.05D, 0.0D);
			}
		}

		// --- Periodic burst that grows with progress ---
		if (tick % 4 == 0) {
			world.m_8767_(ParticleTypes.f_123808_, x, y, z, 8 + (int) (progress * 16), 1.2D + progress, 1.2D + progress, 1.2D + progress,
					0.0D);
		}

		// --- Rotating ring around Blue ---
		if (tick % 5 == 0) {
			// Eight points 45 degrees apart; the ring advances 4 degrees per tick, so each drawing
			// (every 5 ticks) turns 20 degrees.
			double radius = 2.0D + progress * 1.5D;
			for (int i = 0; i < 8; i++) {
				double a = Math.toRadians(i * 45 + tick * 4);
				world.m_8767_(ParticleTypes.f_123810_, x + Math.cos(a) * radius, y + Math.sin(a * 2.0D) * 0.5D, z + Math.sin(a) * radius, 1,
						0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}

	/**
	 * Thirty-six evenly spaced points 10 degrees apart on a flat ring at the center's height.
	 */
	private static void spawnShockwaveRing(ServerLevel world, double cx, double cy, double cz, double radius) {
		int points = 36;
		for (int i = 0; i < points; i++) {
			double a = ((double) i / points) * Math.PI * 2.0D;
			double px = cx + Math.cos(a) * radius;
			double pz = cz + Math.sin(a) * radius;
			world.m_8767_(ParticleTypes.f_123747_, px, cy, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			world.m_8767_(ParticleTypes.f_123810_, px, cy, pz, 2, 0.1D, 0.5D, 0.1D, 0.02D);
			world.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), px, cy, pz, 1, 0.05D, 0.1D, 0.05D,
					0.0D);
		}
	}

	/**
	 * Uses the BLUE's position as the blast point, since the RED kept it on the center. If the
	 * caster cannot be resolved it returns before discarding either orb. Otherwise it removes both
	 * orbs, then spawns a PURPLE that is sized, aimed along the caster's view and given launch
	 * values.
	 */
	private static void createBetrayalHollowPurple(ServerLevel world, Entity red, Entity blue, String casterUUID) {
		double mergeX = blue.m_20185_();
		double mergeY = blue.m_20186_();
		double mergeZ = blue.m_20189_();

		Entity caster;
		try {
			caster = world.m_8791_(UUID.fromString(casterUUID));
		} catch (Exception e) {
			return;
		}
		if (caster == null)
			return;

		// --- Pre-detonation particle bloom ---
		world.m_8767_(ParticleTypes.f_123747_, mergeX, mergeY, mergeZ, 15, 1.5D, 1.5D, 1.5D, 0.0D);
		world.m_8767_(ParticleTypes.f_123812_, mergeX, mergeY, mergeZ, 3, 1.0D, 1.0D, 1.0D, 0.0D);
		world.m_8767_(ParticleTypes.f_235902_, mergeX, mergeY, mergeZ, 25, 3.0D, 3.0D, 3.0D, 0.0D);

		// Sixty points at 6-degree steps on a tilted ellipse, 5 blocks across horizontally and 2.5
		// vertically.
		for (int i = 0; i < 360; i += 6) {
			double rad = Math.toRadians(i);
			world.m_8767_(ParticleTypes.f_123808_, mergeX + (Math.cos(rad) * 5.0D), mergeY + (Math.sin(rad) * 2.5D), mergeZ + (Math.sin(rad) * 5.0D), 2, 0.2D, 0.2D, 0.2D, 0.0D);
		}

		// --- Concentric shockwave rings ---
		for (int r = 1; r <= 5; r++) {
			double radius = r * 3.0D;
			for (int i = 0; i < 360; i += 10) {
				double rad = Math.toRadians(i);
				world.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), mergeX + (Math.cos(rad) * radius), mergeY, mergeZ + (Math.sin(rad) * radius), 1, 0.1D, 0.1D, 0.1D, 0.0D);
			}
		}

		// --- Vertical energy columns ---
		for (int h = 0; h < 20; h++) {
			world.m_8767_(ParticleTypes.f_123810_, mergeX, mergeY + h * 0.5D, mergeZ, 4, 0.5D, 0.1D, 0.5D, 0.02D);
			world.m_8767_(ParticleTypes.f_123799_, mergeX, mergeY - h * 0.3D, mergeZ, 3, 0.4D, 0.1D, 0.4D, 0.01D);
		}

		// --- Spherical particle shell ---
		for (int lat = -8; lat <= 8; lat += 2) {
			for (int lon = 0; lon < 360; lon += 20) {
				double latRad = Math.toRadians(lat * 10);
				double lonRad = Math.toRadians(lon);
				double dr = 8.0D * Math.cos(latRad);
				world.m_8767_(ParticleTypes.f_123799_, mergeX + Math.cos(lonRad) * dr, mergeY + Math.sin(latRad) * 8.0D, mergeZ + Math.sin(lonRad
						) * dr, 1, 0.15D, 0.15D, 0.15D, 0.01D);
			}
		}

		// --- Detonation sounds ---
		world.m_5594_(null, BlockPos.m_274561_(mergeX, mergeY, mergeZ), SoundEvents.f_12090_, SoundSource.HOSTILE, 5.0F, 0.5F);
		world.m_5594_(null, BlockPos.m_274561_(mergeX, mergeY, mergeZ), SoundEvents.f_12563_, SoundSource.HOSTILE, 4.0F, 0.7F);
		world.m_5594_(null, BlockPos.m_274561_(mergeX, mergeY, mergeZ), SoundEvents.f_11860_, SoundSource.HOSTILE, 3.0F, 0.4F);
		world.m_5594_(null, BlockPos.m_274561_(mergeX, mergeY, mergeZ), SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0F, 0.6F);

		// --- Calculate Hollow Purple stats ---
		int strLevel = 0;
		// strLevel is the effect's amplifier, 0 when the caster does not have it.
		if (caster instanceof LivingEntity le && le.m_21023_(MobEffects.f_19600_))
			strLevel = le.m_21124_(MobEffects.f_19600_).m_19564_();
		// Amplifier 1 gives 400 + 40 = 440 health.
		double HP = 400 + (strLevel * 40);
		// Evaluates to 8 * 3.5 = 28.
		double size = 8.0 * (0.5 + 6.0 * 0.5);

		// Remove source entities
		red.m_146870_();
		blue.m_146870_();

		Entity purpleEnt = ((EntityType) JujutsucraftModEntities.PURPLE.get()).m_262451_(world, null, null, BlockPos.m_274561_(
				mergeX, mergeY, mergeZ), MobSpawnType.MOB_SUMMONED, false, false);

		if (purpleEnt != null) {
			// Face the same direction as the caster
			purpleEnt.m_146922_(caster.m_146908_());
			purpleEnt.m_146926_(caster.m_146909_());
			purpleEnt.m_5618_(purpleEnt.m_146908_());
			purpleEnt.m_5616_(purpleEnt.m_146908_());

			// Set attributes directly on the entity
			if (purpleEnt instanceof LivingEntity living) {
				// Max health is raised only when the attribute exists, but current health is set
				// to HP either way.
				if (living.m_21204_().m_22171_(Attributes.f_22276_))
					living.m_21051_(Attributes.f_22276_).m_22100_(HP);
				living.m_21153_((float) HP);

				if (living.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
					living.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
			}

			// Apply the caster's ranged ammo setup
			SetRangedAmmoProcedure.execute(caster, purpleEnt);

			// Launch direction, size scale and projectile flags
			purpleEnt.getPersistentData().m_128347_("x_power", caster.m_20154_().f_82479_ * 3.0);
			purpleEnt.getPersistentData().m_128347_("y_power", caster.m_20154_().f_82480_ * 3.0);
			purpleEnt.getPersistentData().m_128347_("z_power", caster.m_20154_().f_82481_ * 3.0);
			purpleEnt.getPersistentData().m_128347_("cnt6", 6.0);
			purpleEnt.getPersistentData().m_128379_("explode", true);
			purpleEnt.getPersistentData().m_128379_("betrayal", true);
			purpleEnt.getPersistentData().m_128359_("OWNER_UUID", "");
			// The entity joins the world only after all tags and attributes are set.
			world.m_7967_(purpleEnt);
		}
	}

	/**
	 * Clears this entity's merge tags but leaves caster_uuid. Only a BLUE is marked free again; a
	 * RED has no merge_partner afterward and goes back to cooldown checks.
	 */
	private static void abortMerge(Entity entity, CompoundTag nbt) {
		nbt.m_128473_("spinning_merge");
		nbt.m_128473_("merge_partner");
		nbt.m_128473_("spin_tick");
		nbt.m_128473_("spin_angle");
		nbt.m_128473_("orbit_center_x");
		nbt.m_128473_("orbit_center_y");
		nbt.m_128473_("orbit_center_z");
		nbt.m_128473_("blue_anchor");

		if (entity.m_6095_() == JujutsucraftModEntities.BLUE.get()) {
			nbt.m_128379_("in_merge", false);
			nbt.m_128379_("available_for_merge", true);
		}
	}

	/**
	 * True only for a server-side player who has completed the sorcerer_grade_special advancement.
	 * It returns false when there is no server or the advancement is not registered.
	 */
	private static boolean hasSpecialGrade(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			if (serverPlayer.m_20194_() == null)
				return false;
			Advancement advancement = serverPlayer.m_20194_().m_129889_().m_136041_(new ResourceLocation("jujutsucraft",
					"sorcerer_grade_special"));
			if (advancement == null)
				return false;
			AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(advancement);
			return progress.m_8193_();
		}
		return false;
	}

	/**
	 * Non-living entities are left unchanged. Dimensions are refreshed even when the SIZE
	 * attribute is missing.
	 */
	private static void setEntitySize(Entity entity, double size) {
		if (entity instanceof LivingEntity living) {
			if (living.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get())) {
				living.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
			}
			living.m_6210_();
		}
	}

	/**
	 * t is clamped to [0, 1], so out-of-range progress cannot overshoot either bound.
	 */
	private static double lerp(double a, double b, double t) {
		t = Math.max(0.0D, Math.min(1.0D, t));
		return a + (b - a) * t;
	}

	/**
	 * Quadratic ease-in: 0.5 maps to 0.25 and 0.9 to 0.81, so change is slow early and fast near
	 * the end.
	 */
	private static double easeIn(double t) {
		return t * t;
	}
}
