package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber
public class CustomCleaveProcedure {

	private static final ResourceLocation SLASH_SOUND = new ResourceLocation("jujutsufaith", "malevolent_slash");
	
	// CONFIGURATION: Spiderweb pattern settings
	private static final int WEB_RINGS = 3; // Number of concentric rings
	private static final int SLASHES_PER_RING = 8; // Slashes per ring (45° spacing)
	private static final double RING_SPACING = 0.6; // Distance between rings
	private static final double BASE_SIZE = 0.3;
	private static final int SLASH_LIFE = 12;
	
	private static final double WEB_RADIUS = 2.5;
	
	// Minimal delay between slashes (2 ticks = 0.1 seconds)
	private static final int SLASH_DELAY_TICKS = 2;

	// Delayed slash spawning
	private static final Queue<SlashSpawnTask> spawnQueue = new LinkedList<>();
	// Delayed web ring particles and block destruction
	private static final Queue<WebParticleTask> webParticleQueue = new LinkedList<>();
	private static final Queue<DestructionTask> destructionQueue = new LinkedList<>();

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Forge fires this twice per tick, once per phase; filtering on END keeps every queued
		// delay counting one step per server tick.
		if (event.phase != TickEvent.Phase.END)
			return;

		// Process slash spawning
		Iterator<SlashSpawnTask> slashIter = spawnQueue.iterator();
		while (slashIter.hasNext()) {
			SlashSpawnTask task = slashIter.next();
			task.ticksUntilSpawn--;

			// A delay of 0 fires on the first tick after scheduling, since the decrement runs
			// before the check.
			if (task.ticksUntilSpawn <= 0) {
				spawnSlashImmediate(task);
				slashIter.remove();
			}
		}

		// Process web particle drawing (one ring at a time)
		Iterator<WebParticleTask> webIter = webParticleQueue.iterator();
		while (webIter.hasNext()) {
			WebParticleTask task = webIter.next();
			task.ticksUntilSpawn--;

			if (task.ticksUntilSpawn <= 0) {
				// Draw this ring of the web with dark particles
				drawWebRing(task);
				webIter.remove();
			}
		}
		
		// Process destruction separately, capped per tick
		Iterator<DestructionTask> destructIter = destructionQueue.iterator();
		int destructionCount = 0;
		final int MAX_DESTRUCTIONS_PER_TICK = 40;
		
		// The cap counts completed rings, not blocks, so a single tick can still break many
		// blocks. Tasks past the cap keep their counter untouched until a later tick.
		while (destructIter.hasNext() && destructionCount < MAX_DESTRUCTIONS_PER_TICK) {
			DestructionTask task = destructIter.next();
			task.ticksUntilSpawn--;

			// Scheduled rings share one delay with their particle ring, so destruction and drawing
			// start together unless the cap holds destruction back.
			if (task.ticksUntilSpawn <= 0) {
				// Destroy this ring's blocks
				destructWebRing(task);
				destructionCount++;
				destructIter.remove();
			}
		}
	}

	/**
	 * MAIN CLEAVE EXECUTION - Custom geometric spiderweb pattern
	 */
	public static void executeNormalCleave(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel))
			return;

		// Technique value 21 selects the soul-dismantle look; a missing capability or any
		// exception gives false.
		boolean isSoulDismantle = isYujiItadori(entity);
		
		// Find targets
		List<LivingEntity> targets = findTargets(serverLevel, entity, 5.0);
		
		if (targets.isEmpty()) {
			spawnFallbackVisual(serverLevel, entity, isSoulDismantle);
			return;
		}
		
		// Get primary target center
		LivingEntity primaryTarget = targets.get(0);
		// Aims at the middle of the target's height rather than its feet. The nearest target comes
		// first because findTargets sorts by distance.
		Vec3 targetCenter = primaryTarget.m_20182_().m_82520_(0, primaryTarget.m_20206_() * 0.5, 0);
		
		// Check if SHIFTING - create expanding spiderweb
		boolean isShiftMode = entity.m_6047_();
		
		if (isShiftMode) {
			// SHIFT + CLEAVE = Expanding spiderweb
			scheduleExpandingSpiderWeb(serverLevel, entity, targetCenter);
		} else {
			// Normal cleave - spiderweb pattern at target
			spawnSpiderWebPattern(serverLevel, entity, targetCenter, isSoulDismantle);
		}
	}
	
	/**
	 * Same as executeNormalCleave
	 */
	public static void executeWebCleave(LevelAccessor world, Entity entity) {
		// Both entry points behave the same; the shift state picks the pattern.
		executeNormalCleave(world, entity);
	}

	/**
	 * DETECT YUJI ITADORI
	 */
	private static boolean isYujiItadori(Entity entity) {
		try {
			// A one-element array lets the lambda set the result, since captured locals must be
			// effectively final.
			final boolean[] isYuji = {false};
			entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVariables -> {
				if (playerVariables.PlayerCurseTechnique == 21.0) {
					isYuji[0] = true;
				}
			});
			return isYuji[0];
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * SPIDERWEB PATTERN - Concentric geometric rings
	 * Creates a 3 ring pattern with cross-connections
	 */
	private static void spawnSpiderWebPattern(ServerLevel level, Entity caster, Vec3 center, boolean isSoulDismantle) {
		// Each queued slash takes the next counter value, so slashes appear one every
		// SLASH_DELAY_TICKS in queue order. Three rings of 8, plus 2 connectors (spoke 0 and 4 on
		// rings 1 and 2) and 4 core slashes, gives 32 slashes over 62 ticks.
		int taskCounter = 0;
		
		// Spawn concentric rings
		for (int ring = 0; ring < WEB_RINGS; ring++) {
			// Ring radii are 0.6, 1.2 and 1.8 blocks; WEB_RADIUS does not take part.
			double ringRadius = (ring + 1) * RING_SPACING;
			double sizeMultiplier = 1.0 - (ring * 0.15); // Slightly smaller each ring
			
			// Spawn slashes evenly around ring (45° spacing) with sequential delay
			for (int spoke = 0; spoke < SLASHES_PER_RING; spoke++) {
				// The fixed 45° step only closes the circle while SLASHES_PER_RING stays 8.
				double angle = spoke * 45.0; // 8 spokes = 360/8 = 45° spacing
				double angleRad = Math.toRadians(angle);
				
				// Calculate position on ring
				double x = center.f_82479_ + Math.cos(angleRad) * ringRadius;
				double z = center.f_82481_ + Math.sin(angleRad) * ringRadius;
				
				// Slight vertical variation for web-like appearance
				double verticalOffset = Math.sin(angleRad * 2) * 0.3 * (WEB_RINGS - ring) / (double)WEB_RINGS;
				double y = center.f_82480_ + verticalOffset;
				
				// Rotation based on spoke angle
				float yaw = (float)angle - 90;
				float pitch = 30 + (float)(Math.sin(angleRad * 3) * 15); // Varied angles
				
				// Create cross-connections between rings (every 4th slash)
				if (ring > 0 && spoke % 4 == 0) {
					// Midpoint between the previous ring and this one; for ring 1 it is (0.6 +
					// 1.2) / 2 = 0.9.
					double midRadius = (ring * RING_SPACING + ringRadius) / 2.0;
					double midX = center.f_82479_ + Math.cos(angleRad) * midRadius;
					double midZ = center.f_82481_ + Math.sin(angleRad) * midRadius;
					double midY = center.f_82480_ + Math.sin(angleRad * 3) * 0.2;
					
					// Connection slash, queued before the ring slash
					spawnQueue.add(new SlashSpawnTask(
						level, caster,
						midX, midY, midZ,
						yaw, pitch + 15,
						BASE_SIZE * sizeMultiplier * 0.8, // Slightly smaller
						SLASH_LIFE,
						ring, spoke,
						taskCounter++ * SLASH_DELAY_TICKS,
						isSoulDismantle
					));
				}
				
				// Main ring slash
				spawnQueue.add(new SlashSpawnTask(
					level, caster,
					x, y, z,
					yaw, pitch,
					BASE_SIZE * sizeMultiplier,
					SLASH_LIFE,
					ring, spoke,
					taskCounter++ * SLASH_DELAY_TICKS,
					isSoulDismantle
				));
			}
		}

		// Center core slashes (4 angles)
		for (int i = 0; i < 4; i++) {
			double angle = i * 90; // Cardinal directions
			double angleRad = Math.toRadians(angle);
			
			// Core slash - close to center
			double offsetX = Math.cos(angleRad) * 0.4;
			double offsetZ = Math.sin(angleRad) * 0.4;
			
			spawnQueue.add(new SlashSpawnTask(
				level, caster,
				center.f_82479_ + offsetX, center.f_82480_ + 0.2, center.f_82481_ + offsetZ,
				(float)angle, 0,
				BASE_SIZE * 1.2,
				SLASH_LIFE + 3,
				-1, i,
				taskCounter++ * SLASH_DELAY_TICKS,
				isSoulDismantle
			));
		}

		// Add visual particles for web
		spawnWebParticles(level, center);
	}

	/**
	 * SIMPLE WEB PARTICLES - Small, subtle density indicators
	 */
	private static void spawnWebParticles(ServerLevel level, Vec3 center) {
		// Small particle rings at each web ring level
		for (int ring = 1; ring <= WEB_RINGS; ring++) {
			// Starts at 1, so these radii match the (ring + 1) * RING_SPACING radii in
			// spawnSpiderWebPattern.
			double ringRadius = ring * RING_SPACING;
			
			// Spawn minimal particles around each ring
			for (int spoke = 0; spoke < 8; spoke++) {
				double angle = spoke * 45.0;
				double angleRad = Math.toRadians(angle);
				double x = center.f_82479_ + Math.cos(angleRad) * ringRadius;
				double z = center.f_82481_ + Math.sin(angleRad) * ringRadius;
				
				// Very small particle - just presence indicator
				level.m_8767_(ParticleTypes.f_123784_,
					x, center.f_82480_ + 0.3, z,
					1, 0.05, 0.05, 0.05, 0.01);
			}
		}
	}

	/**
	 * SCHEDULE EXPANDING SPIDERWEB - Creates a web that grows ring by ring out to a radius of 15 blocks
	 */
	private static void scheduleExpandingSpiderWeb(ServerLevel level, Entity caster, Vec3 center) {
		// Expanding web configuration
		final int totalRings = 12; // Number of rings
		// Twelve rings at 3 ticks each start at delays 0 to 33; spokes follow at 36.
		final int ticksPerRing = 3;
		
		// Schedule each ring to spawn sequentially - INSIDE TO OUTSIDE
		for (int ring = 0; ring < totalRings; ring++) {
			int delay = ring * ticksPerRing; // Each ring spawns a few ticks after the previous
			
			// Schedule particle drawing for this ring
			webParticleQueue.add(new WebParticleTask(level, caster, center, ring, totalRings, delay));
			
			// Schedule block destruction for this ring
			destructionQueue.add(new DestructionTask(level, caster, center, ring, totalRings, delay, 15.0));
		}
		
		// Schedule radial spokes after all rings
		int spokesDelay = totalRings * ticksPerRing;
		// Ring index -1 marks the radial spoke pass in both queues.
		webParticleQueue.add(new WebParticleTask(level, caster, center, -1, totalRings, spokesDelay));
		
		// Destroy radial lines in same pattern
		destructionQueue.add(new DestructionTask(level, caster, center, -1, totalRings, spokesDelay, 15.0));
	}

	/**
	 * DRAW WEB RING - Draws one ring of the web with dark particles
	 * Called once per ring as the web grows
	 */
	private static void drawWebRing(WebParticleTask task) {
		// Dark dust particles
		DustColorTransitionOptions blackDust = new DustColorTransitionOptions(
			new Vector3f(0.11f, 0.11f, 0.11f), // Dark grey start
			new Vector3f(0.0f, 0.0f, 0.0f),     // Fade to black
			1.0f  // Normal scale
		);
		
		// Also add some dark red particles for variety (blood-like web)
		DustColorTransitionOptions crimsonDust = new DustColorTransitionOptions(
			new Vector3f(0.8f, 0.1f, 0.1f), // Dark red
			new Vector3f(0.1f, 0.01f, 0.01f), // Fade to almost black
			1.0f
		);
		
		final int totalRings = task.totalRings;
		final double maxRadius = 15.0;
		
		if (task.currentRing == -1) {
			// Radial spokes - draw lines FROM CENTER OUTWARD at different angles
			final int spokeCount = 16;
			
			for (int s = 0; s < spokeCount; s++) {
				// Particle spokes use 16 directions but destruction uses 12, so the drawn lines
				// and the broken ones only partly coincide.
				double angle = (360.0 / spokeCount) * s;
				double angleRad = Math.toRadians(angle);
				
				// Multiple points along each strand, from center to edge
				final int pointsPerSpoke = 30;
				
				for (int p = 0; p < pointsPerSpoke; p++) {
					// Progress from 0 (center) to max distance (edge)
					double dist = (maxRadius / (double)pointsPerSpoke) * p;
					
					double x = task.center.f_82479_ + Math.cos(angleRad) * dist;
					double z = task.center.f_82481_ + Math.sin(angleRad) * dist;
					
					// Every third point is crimson, the rest black
					DustColorTransitionOptions dust = (p % 3 == 0) ? crimsonDust : blackDust;
					
					// Single particle with a small spread
					task.level.m_8767_(dust,
						x, task.center.f_82480_ + 0.1, z,
						1, 0.03, 0.03, 0.03, 0.0); // Small spread for density
				}
			}
		} else {
			// Draw ring at this level
			
			// Radius grows linearly with the ring index up to maxRadius
			double ringRadius = ((task.currentRing + 1.0) / totalRings) * maxRadius;
			
			// Points around the ring, more for outer rings
			int particleCount = 48 + (task.currentRing * 6);
			
			for (int p = 0; p < particleCount; p++) {
				double angle = (360.0 / particleCount) * p;
				double angleRad = Math.toRadians(angle);
				
				double x = task.center.f_82479_ + Math.cos(angleRad) * ringRadius;
				double z = task.center.f_82481_ + Math.sin(angleRad) * ringRadius;
				
				// Add some vertical variation for web effect
				double yOffset = Math.sin(angleRad * 3) * 0.3;
				
				// Inner half of the rings is crimson, outer half black
				float progress = (float)task.currentRing / (float)totalRings;
				// With 12 rings, rings 0 to 5 are crimson and rings 6 to 11 are black.
				DustColorTransitionOptions dust = (progress < 0.5f) ? crimsonDust : blackDust;
				
				// Single particle per location with a small spread
				task.level.m_8767_(dust,
					x, task.center.f_82480_ + 0.1 + yOffset, z,
					1, 0.03, 0.03, 0.03, 0.0);
			}
			
			// Add connecting strands
			if (task.currentRing % 3 == 0) {
				// Every 3rd ring gets an offset inner strand
				int secondaryParticles = particleCount / 3;
				for (int p = 0; p < secondaryParticles; p++) {
					// The 22.5° offset stays in degrees whatever the particle count, so it only
					// roughly sits between main-ring points.
					double angle = (360.0 / secondaryParticles) * p + 22.5; // Offset from main ring
					double angleRad = Math.toRadians(angle);
					double x = task.center.f_82479_ + Math.cos(angleRad) * (ringRadius * 0.95);
					double z = task.center.f_82481_ + Math.sin(angleRad) * (ringRadius * 0.95);
					double yOffset = Math.cos(angleRad * 2) * 0.2;
					
					// Single particle, small spread
					task.level.m_8767_(blackDust,
						x, task.center.f_82480_ + 0.15 + yOffset, z,
						1, 0.02, 0.02, 0.02, 0.0);
				}
			}
		}
	}

	/**
	 * DESTRUCT WEB RING - Destroys blocks in one ring
	 * Paired with drawWebRing
	 */
	private static void destructWebRing(DestructionTask task) {
		// Shares the ring geometry with drawWebRing, but maxRadius comes from the task rather than
		// a constant.
		final int totalRings = task.totalRings;
		final double maxRadius = task.maxRadius;
		
		if (task.currentRing == -1) {
			// Radial spokes destruction
			final int spokeCount = 12;
			
			for (int s = 0; s < spokeCount; s++) {
				double angle = (360.0 / spokeCount) * s;
				double angleRad = Math.toRadians(angle);
				
				// Destroy along several points from center to edge
				final int pointsPerSpoke = 20;
				
				for (int p = 0; p < pointsPerSpoke; p++) {
					double dist = (maxRadius / (double)pointsPerSpoke) * p;
					
					double x = task.center.f_82479_ + Math.cos(angleRad) * dist;
					double z = task.center.f_82481_ + Math.sin(angleRad) * dist;
					
					destroyBlocksInRadius(task.level, x, task.center.f_82480_, z, 0.6);
				}
			}
		} else {
			// Ring destruction
			double ringRadius = ((task.currentRing + 1.0) / totalRings) * maxRadius;
			
			// More destruction points for outer rings
			int destructionCount = 32 + (task.currentRing * 8);
			
			for (int p = 0; p < destructionCount; p++) {
				double angle = (360.0 / destructionCount) * p;
				double angleRad = Math.toRadians(angle);
				
				double x = task.center.f_82479_ + Math.cos(angleRad) * ringRadius;
				double z = task.center.f_82481_ + Math.sin(angleRad) * ringRadius;
				
				destroyBlocksInRadius(task.level, x, task.center.f_82480_, z, 0.8);
			}
		}
	}

	/**
	 * DESTROY BLOCKS IN RADIUS
	 */
	private static void destroyBlocksInRadius(ServerLevel level, double x, double y, double z, double radius) {
		BlockPos center = BlockPos.m_274561_(x, y, z);
		// A radius of 0.6 or 0.8 rounds up to 1, so each point checks a 3x3x3 cube but keeps only
		// offsets within the sphere: the centre and its 6 face neighbours.
		int r = (int)Math.ceil(radius);
		
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					BlockPos pos = center.m_7918_(dx, dy, dz);
					double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
					
					if (dist <= radius) {
						BlockState state = level.m_8055_(pos);
						if (!isUnbreakable(state.m_60734_())) {
							// The false flag breaks the block without dropping items.
							level.m_46961_(pos, false);
						}
					}
				}
			}
		}
	}

	private static boolean isUnbreakable(net.minecraft.world.level.block.Block block) {
		// Blocks on this list are skipped by the destruction loops.
		return block == Blocks.f_50752_ || block == Blocks.f_50080_ 
			|| block == Blocks.f_50258_ || block == Blocks.f_50257_
			|| block == Blocks.f_50142_;
	}

	/**
	 * FIND TARGETS
	 */
	private static List<LivingEntity> findTargets(ServerLevel level, Entity caster, double range) {
		List<LivingEntity> targets = new ArrayList<>();
		Vec3 casterPos = caster.m_146892_();
		Vec3 lookVec = caster.m_20154_();
		
		// The box is only 2 blocks high above and below eye level, so targets far above or below
		// the caster are missed.
		AABB searchArea = new AABB(
			casterPos.f_82479_ - range, casterPos.f_82480_ - 2, casterPos.f_82481_ - range,
			casterPos.f_82479_ + range, casterPos.f_82480_ + 2, casterPos.f_82481_ + range
		);
		
		List<LivingEntity> entities = level.m_6443_(LivingEntity.class, searchArea,
			e -> e != caster && e.m_6084_() && !e.m_5833_());
		
		for (LivingEntity entity : entities) {
			// Measures from the target's feet to the caster's eyes, so a target very close below
			// the gaze can fail the cone test.
			Vec3 toTarget = entity.m_20182_().m_82546_(casterPos).m_82541_();
			double dot = toTarget.m_82526_(lookVec);
			
			// The cosine of 60° is 0.5, and both vectors have unit length, so this keeps targets
			// within a 60° half-angle of the look direction.
			if (dot > 0.5) { // Within 60 degrees of the look direction
				targets.add(entity);
			}
		}
		
		targets.sort(Comparator.comparingDouble(e -> e.m_20280_(caster)));
		return targets;
	}

	/**
	 * FALLBACK VISUAL - Spawn web when no targets
	 */
	private static void spawnFallbackVisual(ServerLevel level, Entity caster, boolean isSoulDismantle) {
		Vec3 lookVec = caster.m_20154_();
		// Only the horizontal part of the look vector moves the centre, so looking up or down
		// still places the web at mid-body height, 2.5 blocks ahead on the ground plane.
		Vec3 center = new Vec3(
			caster.m_20185_() + lookVec.f_82479_ * 2.5,
			caster.m_20186_() + caster.m_20206_() * 0.5,
			caster.m_20189_() + lookVec.f_82481_ * 2.5
		);
		
		// Check if SHIFTING
		boolean isShiftMode = caster.m_6047_();
		
		if (isShiftMode) {
			// SHIFT + CLEAVE = Expanding spiderweb
			scheduleExpandingSpiderWeb(level, caster, center);
		} else {
			// Normal cleave - spiderweb pattern in front of the caster
			spawnSpiderWebPattern(level, caster, center, isSoulDismantle);
		}
	}

	/**
	 * SPAWN SLASH IMMEDIATE
	 */
	private static void spawnSlashImmediate(SlashSpawnTask task) {
		try {
			// Play sound
			playSlashSound(task.level, task.caster, task.x, task.y, task.z);
			
			// Create slash
			Entity slash = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_20615_(task.level);
			if (slash == null) return;
			
			// Position
			double offsetX = (Math.random() - 0.5) * 0.1;
			double offsetY = (Math.random() - 0.5) * 0.1;
			double offsetZ = (Math.random() - 0.5) * 0.1;
			slash.m_6034_(task.x + offsetX, task.y + offsetY, task.z + offsetZ);
			// Zero velocity keeps the slash from drifting before the command below sets NoGravity.
			slash.m_20334_(0, 0, 0);
			
			// NBT
			var nbt = slash.getPersistentData();
			// These tags are only written here; what reads them lies outside this file.
			nbt.m_128379_("VisualOnly", true);
			nbt.m_128379_("CleaveVisual", true);
			nbt.m_128379_("NoDamage", true);
			nbt.m_128379_("NoAI", true);
			nbt.m_128379_("MangaStyle", true);
			nbt.m_128359_("VisualType", "spiderweb");
			nbt.m_128405_("Ring", task.ring);
			nbt.m_128405_("Spoke", task.spoke);
			nbt.m_128359_("OwnerUUID", task.caster.m_20148_().toString());
			
			if (task.isSoulDismantle) {
				nbt.m_128379_("SoulDismantle", true);
				nbt.m_128359_("ColorMod", "soul_purple");
			}
			
			// Slight size variation
			double finalSize = task.size * (0.8 + Math.random() * 0.5);
			nbt.m_128347_("size", finalSize);
			// The spoke adds 0 to 2 ticks; core slashes use their index 0 to 3 as the spoke.
			nbt.m_128405_("lifespan", task.lifespan + (task.spoke % 3)); // Vary lifespan
			nbt.m_128347_("damage", 0.0);
			
			// Orientation
			slash.m_146922_(task.yaw);
			slash.m_146926_(task.pitch);
			
			// Kill AI
			if (slash.m_20194_() != null) {
				try {
					slash.m_20194_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, slash.m_20182_(), 
							slash.m_20155_(), task.level, 4, "", 
							slash.m_5446_(), task.level.m_7654_(), slash),
						"data merge entity @s {Invulnerable:1b,NoAI:1b,NoGravity:1b,Silent:1b,Tags:['cleave_visual','spiderweb_slash']}"
					);
				} catch (Exception ignored) {}
			}
			
			// Spawn
			task.level.m_7967_(slash);
			
		} catch (Exception e) {
			// Silent fail
		}
	}

	/**
	 * PLAY SLASH SOUND
	 */
	private static void playSlashSound(ServerLevel level, Entity source, double x, double y, double z) {
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(SLASH_SOUND);
		if (sound != null) {
			net.minecraft.core.Holder<SoundEvent> soundHolder = ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElse(null);
			if (soundHolder != null) {
				for (ServerPlayer player : level.m_6907_()) {
					// Only players within 400 blocks (squared distance)
					if (player.m_20275_(x, y, z) < 160000.0) {
						player.f_8906_.m_9829_(new ClientboundSoundPacket(
							soundHolder,
							SoundSource.PLAYERS,
							x, y, z,
							0.8F,
							0.8F + level.f_46441_.m_188501_() * 0.4F,
							level.f_46441_.m_188505_()
						));
					}
				}
			}
		}
	}

	/**
	 * CLEANUP
	 */
	public static void cleanup() {
		// Clears pending slashes, rings and destruction without running them. Tasks hold level and
		// caster references, so anything left queued keeps them alive.
		spawnQueue.clear();
		webParticleQueue.clear();
		destructionQueue.clear();
	}

	/**
	 * SLASH TASK
	 */
	private static class SlashSpawnTask {
		final ServerLevel level;
		final Entity caster;
		final double x, y, z;
		final float yaw, pitch;
		final double size;
		final int lifespan;
		final int ring;
		final int spoke;
		/**
		 * This field stays mutable because the tick handler counts it down in place.
		 */
		int ticksUntilSpawn;
		final boolean isSoulDismantle;

		SlashSpawnTask(ServerLevel level, Entity caster, double x, double y, double z, 
			float yaw, float pitch, double size, int lifespan, int ring, int spoke, int delay, boolean isSoulDismantle) {
			this.level = level;
			this.caster = caster;
			this.x = x;
			this.y = y;
			this.z = z;
			this.yaw = yaw;
			this.pitch = pitch;
			this.size = size;
			this.lifespan = lifespan;
			this.ring = ring;
			this.spoke = spoke;
			this.ticksUntilSpawn = delay;
			this.isSoulDismantle = isSoulDismantle;
		}
	}

	/**
	 * WEB PARTICLE TASK - Draws a ring of dark particles
	 */
	private static class WebParticleTask {
		final ServerLevel level;
		final Entity caster;
		final Vec3 center;
		final int currentRing; // -1 for spokes, 0+ for rings
		final int totalRings;
		int ticksUntilSpawn;

		WebParticleTask(ServerLevel level, Entity caster, Vec3 center, int currentRing, int totalRings, int delay) {
			this.level = level;
			this.caster = caster;
			this.center = center;
			this.currentRing = currentRing;
			this.totalRings = totalRings;
			this.ticksUntilSpawn = delay;
		}
	}

	/**
	 * DESTRUCTION TASK - Destroys blocks in a ring
	 */
	private static class DestructionTask {
		final ServerLevel level;
		final Entity caster;
		final Vec3 center;
		final int currentRing; // -1 for spokes, 0+ for rings
		final int totalRings;
		int ticksUntilSpawn;
		final double maxRadius;

		DestructionTask(ServerLevel level, Entity caster, Vec3 center, int currentRing, int totalRings, int delay, double maxRadius) {
			this.level = level;
			this.caster = caster;
			this.center = center;
			this.currentRing = currentRing;
			this.totalRings = totalRings;
			this.ticksUntilSpawn = delay;
			this.maxRadius = maxRadius;
		}
	}
}
