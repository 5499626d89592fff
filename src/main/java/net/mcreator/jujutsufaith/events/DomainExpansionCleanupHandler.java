package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Domain Expansion Cleanup System.
 *
 * When the domain expansion effect is removed or expires, every
 * jujutsucraft block in a sphere around the domain center (and around
 * the caster, if they moved away) is restored to its original block.
 *
 *   Amplifier 0: radius 15
 *   Amplifier above 0 (open domain): radius 20
 */
@Mod.EventBusSubscriber
public class DomainExpansionCleanupHandler {

	/**
	 * Not read anywhere; doCleanup picks 15 or 20 from the amplifier itself.
	 */
	private static final double DEFAULT_CLEANUP_RADIUS = 15.0;

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onDomainEffectRemoved(MobEffectEvent.Remove event) {
		MobEffectInstance effectInstance = event.getEffectInstance();
		if (effectInstance == null || effectInstance.m_19544_() != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			return;

		doCleanup(event.getEntity(), effectInstance.m_19564_());
	}

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onDomainEffectExpired(MobEffectEvent.Expired event) {
		MobEffectInstance effectInstance = event.getEffectInstance();
		if (effectInstance == null || effectInstance.m_19544_() != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			return;

		doCleanup(event.getEntity(), effectInstance.m_19564_());
	}

	private static void doCleanup(LivingEntity entity, int amplifier) {
		if (!(entity.m_9236_() instanceof ServerLevel))
			return;

		boolean isOpen = amplifier > 0;
		// Amplifier 0 gives radius 15, any higher amplifier gives 20; ceilR is the matching
		// integer half-width of the scan cube.
		double radius = isOpen ? 20.0 : 15.0;
		int ceilR = (int) Math.ceil(radius);

		// Cleanup around domain center
		int cx = (int) entity.getPersistentData().m_128459_("x_pos_doma");
		// Stored doubles are truncated toward zero, so a center of -3.7 becomes -3, not -4.
		int cy = (int) entity.getPersistentData().m_128459_("y_pos_doma");
		int cz = (int) entity.getPersistentData().m_128459_("z_pos_doma");
		int cleared = cleanupSphere(entity, cx, cy, cz, radius, ceilR);

		// Also cleanup around caster if different from domain center
		int ex = (int) entity.m_20185_(), ey = (int) entity.m_20186_(), ez = (int) entity.m_20189_();
		// Distance between the two integer points; only a move of more than one block gets a
		// second sphere, so a caster standing on the center is not scanned twice.
		double dist = Math.sqrt((cx - ex) * (cx - ex) + (cy - ey) * (cy - ey) + (cz - ez) * (cz - ez));
		if (dist > 1.0) {
			// Blocks inside both spheres were already replaced by the first pass, so the namespace
			// check stops them from being counted again.
			cleared += cleanupSphere(entity, ex, ey, ez, radius, ceilR);
		}

		JujutsuFaith.LOGGER.info("[Cleanup] Restored {} domain blocks at radius {} for {}",
			cleared, radius, entity.m_7755_().getString());
	}

	private static int cleanupSphere(LivingEntity entity, int cx, int cy, int cz, double radius, int ceilR) {
		int cleared = 0;
		for (int dx = -ceilR; dx <= ceilR; dx++)
			for (int dz = -ceilR; dz <= ceilR; dz++)
				for (int dy = -ceilR; dy <= ceilR; dy++) {
					double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
					// Only cells within the Euclidean radius count; the cube corners of the loop
					// are skipped.
					if (dist > radius) continue;
					BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
					BlockState state = entity.m_9236_().m_8055_(pos);
					ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
					// Any block in the "jujutsucraft" namespace is treated as a domain block,
					// whoever placed it.
					if (id != null && id.m_135827_().equals("jujutsucraft")) {
						restoreBlock(entity, pos);
						cleared++;
					}
				}
		return cleared;
	}

	/**
	 * Restore a single domain block to its original state by reading
	 * the "old_block" NBT field from the block entity.
	 */
	private static void restoreBlock(LivingEntity entity, BlockPos pos) {
		BlockEntity be = entity.m_9236_().m_7702_(pos);

		if (be != null) {
			// Only the block id is used; a bracketed state suffix is cut off and the block is set
			// in its default state, so facing and similar properties are lost.
			String oldBlockName = be.getPersistentData().m_128461_("old_block");
			if (!oldBlockName.isEmpty()) {
				try {
					// Parse "minecraft:stone" or "minecraft:stone[facing=north]"
					String cleanName = oldBlockName.contains("[")
						? oldBlockName.substring(0, oldBlockName.indexOf("["))
						: oldBlockName;

					// An id with no namespace is read as a vanilla "minecraft:" id.
					ResourceLocation res = cleanName.contains(":")
						? new ResourceLocation(cleanName)
						: new ResourceLocation("minecraft:" + cleanName);

					Block block = ForgeRegistries.BLOCKS.getValue(res);
					// A stored air id skips the early return and ends in the same air placement as
					// the fallback.
					if (block != null && block != Blocks.f_50016_) {
						entity.m_9236_().m_7731_(pos, block.m_49966_(), 3);
						return;
					}
				} catch (Exception e) {
					// Any parse failure drops through to the air fallback below, so the block is
					// still replaced.
					JujutsuFaith.LOGGER.warn("[Cleanup] Failed to parse old_block '{}' at {}", oldBlockName, pos);
				}
			}
		}

		// Fallback: if no block entity or no usable old_block, set to air
		entity.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
	}
}
