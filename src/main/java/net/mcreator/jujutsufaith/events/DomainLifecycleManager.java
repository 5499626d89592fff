/*
 * Records what a domain owner leaves in the world and later undoes it. The record is kept in the
 * owner's persistent NBT: packed block positions in long arrays, and summon UUIDs in a list.
 * Callers first store the domain's center, radius and type with registerDomain, then report each
 * lava or vegetation block and each summon as it appears. When the owner dies, or the domain
 * effect is removed or expires, cleanupAllBlocks undoes everything at once and purges every key.
 * cleanupBlocksGradually instead works through the same arrays in small batches, paced by a
 * cooldown counter. Block tracking and both cleanups return early when
 * ModConfig.DOMAIN_CLEANUP_ENABLED is false.
 */
package net.mcreator.jujutsufaith.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class DomainLifecycleManager {

	// Standard NBT Keys for Domain Tracking
	private static final String VEGETATION_POS_KEY = "hanami_veg_pos_longs";
	/**
	 * Lava entries go into two arrays. Sources are undone before the flowing positions, in both
	 * the immediate and the gradual paths.
	 */
	private static final String LAVA_POS_KEY = "jogo_lava_pos_longs";
	private static final String LAVA_SOURCES_KEY = "jogo_lava_sources_longs";
	private static final String DAGON_SUMMONS_KEY = "dagon_summons";
	private static final int CLEANUP_BATCH_SIZE = 32;

	// Block lists for cleanup
	private static final Set<Block> LAVA_BLOCKS = new HashSet<>();
	static {
		// The blocks that the lava cleanups may replace: a tracked position is overwritten only if
		// it still holds one of these, so a block placed there since is left alone.
		LAVA_BLOCKS.add(Blocks.f_49991_);
		LAVA_BLOCKS.add(Blocks.f_152477_);
	}

	public static void registerDomain(Entity owner, BlockPos center, double radius, String domainType) {
		// Check if cleanup system is enabled (master kill switch)
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		// Only the server side writes tracking data.
		if (owner == null || owner.m_9236_().m_5776_())
			return;

		var data = owner.getPersistentData();
		data.m_128347_("domain_center_x", center.m_123341_());
		data.m_128347_("domain_center_y", center.m_123342_());
		data.m_128347_("domain_center_z", center.m_123343_());
		data.m_128347_("domain_radius", radius);
		data.m_128359_("domain_type", domainType);
		data.m_128379_("domain_registered", true);
		// Starting the cooldown at zero lets the first cleanupBlocksGradually call run a batch at
		// once. That method also requires this key to exist, so gradual cleanup does nothing for a
		// domain that was never registered.
		data.m_128405_("domain_cleanup_cooldown", 0);
	}

	public static boolean isInsideOwnDomain(Entity entity) {
		if (entity == null || !entity.m_6084_())
			return false;
		var data = entity.getPersistentData();
		if (!data.m_128441_("domain_center_x") || !data.m_128441_("domain_radius"))
			return false;
		// The squared distance is compared with the squared radius, so no square root is needed.
		// For example, with radius 20 any distSq up to 400 counts as inside.
		double distSq = entity.m_20275_(data.m_128459_("domain_center_x"),
				data.m_128459_("domain_center_y"),
				data.m_128459_("domain_center_z"));
		double radius = data.m_128459_("domain_radius");
		return distSq <= radius * radius;
	}

	/**
	 * Sums the lengths of the three position arrays; summons are not counted. Once a cleanup
	 * removes a key, its entries stop counting.
	 */
	public static int getBlockCount(Entity entity) {
		if (entity == null)
			return 0;
		int count = 0;
		if (entity.getPersistentData().m_128441_(LAVA_POS_KEY))
			count += entity.getPersistentData().m_128467_(LAVA_POS_KEY).length;
		if (entity.getPersistentData().m_128441_(LAVA_SOURCES_KEY))
			count += entity.getPersistentData().m_128467_(LAVA_SOURCES_KEY).length;
		if (entity.getPersistentData().m_128441_(VEGETATION_POS_KEY))
			count += entity.getPersistentData().m_128467_(VEGETATION_POS_KEY).length;
		return count;
	}

	public static void trackLavaBlock(Entity entity, BlockPos pos) {
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		trackBlockPos(entity, pos, LAVA_POS_KEY);
	}

	public static void trackLavaSource(Entity entity, BlockPos pos) {
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		trackBlockPos(entity, pos, LAVA_SOURCES_KEY);
	}

	public static void trackBlock(Entity entity, BlockPos pos) {
		// Check if cleanup system is enabled (master kill switch)
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		trackBlockPos(entity, pos, VEGETATION_POS_KEY);
	}

	private static void trackBlockPos(Entity entity, BlockPos pos, String key) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		if (pos == null)
			return;
		var data = entity.getPersistentData();
		// A missing key reads as an empty array, so the first tracked position starts a new array
		// of length one.
		long[] currentBlocks = data.m_128467_(key);
		long posLong = pos.m_121878_();

		// Use a stream to check for existence, avoiding manual loops
		boolean exists = java.util.Arrays.stream(currentBlocks).anyMatch(longVal -> longVal == posLong);
		if (exists) {
			return;
		}

		// Use configurable max blocks from ModConfig
		int maxBlocks = ModConfig.MAX_BLOCKS_PER_DOMAIN;
		// When the array is full it keeps the newest entries. With maxBlocks 3 and [a,b,c], adding
		// d gives [b,c,d]. If the array is already longer than the cap, say [a,b,c,d,e],
		// everything past index maxBlocks-1 is dropped too, giving [b,c,new].
		if (currentBlocks.length >= maxBlocks) {
			// Keep the most recent blocks, discard oldest
			long[] newBlocks = new long[maxBlocks];
			System.arraycopy(currentBlocks, 1, newBlocks, 0, maxBlocks - 1);
			newBlocks[maxBlocks - 1] = posLong;
			data.m_128388_(key, newBlocks);
		} else {
			long[] newBlocks = java.util.Arrays.copyOf(currentBlocks, currentBlocks.length + 1);
			newBlocks[currentBlocks.length] = posLong;
			data.m_128388_(key, newBlocks);
		}
		// This flag is only set here and only removed by cleanupAllBlocks.
		data.m_128379_("sukuna_tracked_blocks", true);
	}

	public static void trackSummonedEntity(Entity owner, Entity summon) {
		if (owner == null || summon == null || owner.m_9236_().m_5776_())
			return;

		// Ensure list exists
		if (!owner.getPersistentData().m_128441_(DAGON_SUMMONS_KEY)) {
			// Creates an empty list the first time, so the following getList has a list tag under
			// the key.
			owner.getPersistentData().m_128365_(DAGON_SUMMONS_KEY, new ListTag());
		}

		// Entries are not deduplicated, so tracking the same summon twice stores two copies of its
		// UUID.
		ListTag summonsList = owner.getPersistentData().m_128437_(DAGON_SUMMONS_KEY, 10); // 10 =
																											// CompoundTag
		CompoundTag summonData = new CompoundTag();
		summonData.m_128362_("uuid", summon.m_20148_());
		summonsList.add(summonData);

		// Puts the list back under the key so the new entry is kept in the owner's data whichever
		// list instance getList returned.
		owner.getPersistentData().m_128365_(DAGON_SUMMONS_KEY, summonsList);
	}

	// Immediate cleanup of everything tracked for this entity
	public static void cleanupAllBlocks(Entity entity) {
		// Check if cleanup system is enabled (master kill switch)
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		LevelAccessor world = entity.m_9236_();
		var data = entity.getPersistentData();

		// Essential cleanup only (never keep permanent traces)
		cleanupBlockType(entity, world, LAVA_SOURCES_KEY, LAVA_BLOCKS, true);
		// Runs after the sources so that lava fed by them is handled in the same pass.
		cleanupBlockType(entity, world, LAVA_POS_KEY, LAVA_BLOCKS, true);
		cleanupVegetation(entity, world);
		cleanupSummonedEntities(entity);

		// Force cleanup any remaining lava in domain radius
		forceCleanupLavaInRadius(entity, world);

		// Complete data purge
		data.m_128473_("sukuna_tracked_blocks");
		data.m_128473_("domain_registered");
		data.m_128473_("domain_type");
		data.m_128473_("domain_center_x");
		data.m_128473_("domain_center_y");
		data.m_128473_("domain_center_z");
		data.m_128473_("domain_radius");
		data.m_128473_("domain_cleanup_cooldown");
		data.m_128473_(LAVA_POS_KEY);
		data.m_128473_(LAVA_SOURCES_KEY);
		data.m_128473_(VEGETATION_POS_KEY);
	}

	// Gradual cleanup in batches, one batch every few calls
	public static void cleanupBlocksGradually(Entity entity) {
		// Check if cleanup system is enabled (master kill switch)
		if (!ModConfig.DOMAIN_CLEANUP_ENABLED)
			return;
		if (entity == null || entity.m_9236_().m_5776_())
			return;

		var data = entity.getPersistentData();
		if (!data.m_128441_("domain_cleanup_cooldown"))
			return;

		// The cooldown of 2 set at the end means a batch runs on every third call: 2 becomes 1, 1
		// becomes 0, then the next call processes a batch.
		int cooldown = data.m_128451_("domain_cleanup_cooldown");
		if (cooldown > 0) {
			data.m_128405_("domain_cleanup_cooldown", cooldown - 1);
			return; // Wait between batches
		}

		LevelAccessor world = entity.m_9236_();

		// Process blocks in batches
		cleanupBatch(entity, world, LAVA_SOURCES_KEY, LAVA_BLOCKS, 8);
		cleanupBatch(entity, world, LAVA_POS_KEY, LAVA_BLOCKS, 32);
		cleanupBatchVegetation(entity, world, VEGETATION_POS_KEY, 8);

		// Reset cooldown for next batch
		data.m_128405_("domain_cleanup_cooldown", 2);
	}

	// Helper: Limpar um lote de blocos
	private static void cleanupBatch(Entity entity, LevelAccessor world, String key, Set<Block> targetBlocks,
			int batchSize) {
		if (!entity.getPersistentData().m_128441_(key))
			return;
		long[] positions = entity.getPersistentData().m_128467_(key);
		if (positions.length == 0) {
			entity.getPersistentData().m_128473_(key);
			return;
		}

		List<Long> remaining = new ArrayList<>();
		int processed = 0;

		// Only positions in loaded chunks count toward batchSize. Positions past the batch, or in
		// unloaded chunks, are kept in their original order for a later call. For example, 40
		// loaded positions with batchSize 32 leave 8.
		for (long packedPos : positions) {
			if (processed >= batchSize) {
				remaining.add(packedPos);
				continue;
			}

			BlockPos pos = BlockPos.m_122022_(packedPos);
			if (world instanceof ServerLevel serverLevel && !serverLevel.m_46749_(pos)) {
				// Keep in list to process when chunk loads
				remaining.add(packedPos);
				continue;
			}

			BlockState state = world.m_8055_(pos);
			if (targetBlocks.contains(state.m_60734_())) {
				world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			}
			processed++;
		}

		long[] remainingArray = new long[remaining.size()];
		for (int i = 0; i < remaining.size(); i++) {
			remainingArray[i] = remaining.get(i);
		}

		// Deleting the key once every position is handled lets the earlier has-key check skip this
		// array on later calls.
		if (remainingArray.length > 0) {
			entity.getPersistentData().m_128388_(key, remainingArray);
		} else {
			entity.getPersistentData().m_128473_(key);
		}
	}

	// Helper: Limpar vegetação em lote
	private static void cleanupBatchVegetation(Entity entity, LevelAccessor world, String key, int batchSize) {
		if (!entity.getPersistentData().m_128441_(key))
			return;
		long[] positions = entity.getPersistentData().m_128467_(key);
		if (positions.length == 0) {
			entity.getPersistentData().m_128473_(key);
			return;
		}

		List<Long> remaining = new ArrayList<>();
		int processed = 0;

		// Same batching as cleanupBatch, but the test uses isVegetation rather than a fixed block
		// set.
		for (long packedPos : positions) {
			if (processed >= batchSize) {
				remaining.add(packedPos);
				continue;
			}

			BlockPos pos = BlockPos.m_122022_(packedPos);
			if (world instanceof ServerLevel serverLevel && !serverLevel.m_46749_(pos)) {
				remaining.add(packedPos);
				continue;
			}

			Block currentBlock = world.m_8055_(pos).m_60734_();
			if (isVegetation(currentBlock)) {
				world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			}
			processed++;
		}

		long[] remainingArray = new long[remaining.size()];
		for (int i = 0; i < remaining.size(); i++) {
			remainingArray[i] = remaining.get(i);
		}

		if (remainingArray.length > 0) {
			entity.getPersistentData().m_128388_(key, remainingArray);
		} else {
			entity.getPersistentData().m_128473_(key);
		}
	}

	// Helper: Limpar tipo específico de bloco (síncrono)
	private static void cleanupBlockType(Entity entity, LevelAccessor world, String key, Set<Block> targetBlocks,
			boolean removeKey) {
		if (!entity.getPersistentData().m_128441_(key))
			return;
		long[] positions = entity.getPersistentData().m_128467_(key);
		for (long packedPos : positions) {
			BlockPos pos = BlockPos.m_122022_(packedPos);
			// Positions in unloaded chunks are skipped, but the key is still removed when
			// removeKey is true. Those positions are forgotten rather than kept for later.
			if (world instanceof ServerLevel serverLevel && !serverLevel.m_46749_(pos)) {
				continue;
			}
			BlockState state = world.m_8055_(pos);
			if (targetBlocks.contains(state.m_60734_())) {
				world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			}
		}
		if (removeKey)
			entity.getPersistentData().m_128473_(key);
	}

	// Force cleanup any remaining lava blocks in the domain radius (plus a
	// 5 block margin)
	private static void forceCleanupLavaInRadius(Entity entity, LevelAccessor world) {
		if (!entity.getPersistentData().m_128441_("domain_center_x"))
			return;

		double centerX = entity.getPersistentData().m_128459_("domain_center_x");
		double centerY = entity.getPersistentData().m_128459_("domain_center_y");
		double centerZ = entity.getPersistentData().m_128459_("domain_center_z");
		// The sweep is a box, not a sphere: radius plus a 5-block margin on each side, with the
		// radius capped at 35. With center 0 and radius 35 that is -40 to 40 on every axis, 81
		// cubed = 531,441 positions. The int casts truncate toward zero.
		double radius = Math.min(entity.getPersistentData().m_128459_("domain_radius"), 35.0); // Cap at 35 blocks

		// Calculate domain bounds
		int minX = (int) (centerX - radius - 5);
		int maxX = (int) (centerX + radius + 5);
		int minY = (int) (centerY - radius - 5);
		int maxY = (int) (centerY + radius + 5);
		int minZ = (int) (centerZ - radius - 5);
		int maxZ = (int) (centerZ + radius + 5);

		// Scan entire domain radius
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					BlockPos pos = new BlockPos(x, y, z);

					// Only process loaded chunks
					if (world instanceof ServerLevel serverLevel && !serverLevel.m_46749_(pos)) {
						continue;
					}

					BlockState state = world.m_8055_(pos);

					// Remove lava blocks
					if (LAVA_BLOCKS.contains(state.m_60734_())) {
						world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
					}
				}
			}
		}
	}

	// Helper: Limpar Vegetação
	private static void cleanupVegetation(Entity entity, LevelAccessor world) {
		// Uses a fixed four-block set, narrower than isVegetation, which also accepts any
		// FlowerBlock or SaplingBlock. f_49991_ appears here and in LAVA_BLOCKS.
		cleanupBlockType(entity, world, VEGETATION_POS_KEY,
				new HashSet<>(Arrays.asList(Blocks.f_50034_, Blocks.f_50359_, Blocks.f_50035_,
						Blocks.f_49991_)),
				true);
	}

	// Helper: Remover Entidades Invocadas (Dagon)
	private static void cleanupSummonedEntities(Entity entity) {
		if (!entity.getPersistentData().m_128441_(DAGON_SUMMONS_KEY))
			return;
		if (entity.m_9236_() instanceof ServerLevel serverLevel) {
			ListTag list = entity.getPersistentData().m_128437_(DAGON_SUMMONS_KEY, 10);
			for (Tag tag : list) {
				if (tag instanceof CompoundTag compound) {
					UUID id = compound.m_128342_("uuid");
					// Looks each UUID up in this level. Summons that are not found there, or are
					// no longer alive, are skipped. The list key is removed afterward in every
					// case.
					Entity creature = serverLevel.m_8791_(id);
					if (creature != null && creature.m_6084_()) {
						creature.m_142687_(Entity.RemovalReason.DISCARDED);
					}
				}
			}
		}
		entity.getPersistentData().m_128473_(DAGON_SUMMONS_KEY);
	}

	private static boolean isVegetation(Block b) {
		return b == Blocks.f_50034_ || b == Blocks.f_50359_ || b == Blocks.f_50035_ ||
				b == Blocks.f_49991_ ||
				b instanceof FlowerBlock || b instanceof SaplingBlock;
	}

	@SubscribeEvent
	public static void onEntityDeath(LivingDeathEvent event) {
		// Death runs the full immediate cleanup. That cleanup includes the lava sweep, which needs
		// the domain center keys still present.
		if (event.getEntity().m_9236_().m_5776_())
			return;
		cleanupAllBlocks(event.getEntity());
	}

	@SubscribeEvent
	public static void onEffectRemoved(MobEffectEvent.Remove event) {
		cleanupOnDomainEnd(event);
	}

	@SubscribeEvent
	public static void onEffectExpired(MobEffectEvent.Expired event) {
		cleanupOnDomainEnd(event);
	}

	private static void cleanupOnDomainEnd(MobEffectEvent event) {
		if (event.getEntity() == null || event.getEntity().m_9236_().m_5776_())
			return;
		// Any exception from the effect lookup or the cleanup is swallowed. A failure partway
		// leaves whatever keys were not yet removed.
		try {
			MobEffect domainEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
			if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == domainEffect) {
				cleanupAllBlocks(event.getEntity());
			}
		} catch (Exception ignored) {
		}
	}
}
