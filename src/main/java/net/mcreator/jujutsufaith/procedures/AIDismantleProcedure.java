/*
 * Moves a slash projectile one step along its normalized stored power vector on each call, damages
 * living entities around it, and cuts terrain. The mode comes from persistent data: waffle, its
 * world-cut variant, or plain. Charge level cnt6 and an NPC-owner flag scale damage, range and hit
 * radius. Waffle cuts go through a static queue shared by every level, which is filtered on entry,
 * then re-checked and drained at the end of each server tick. Plain cuts go straight to
 * BlockDestroyAllDirectionProcedure. A life counter in the entity's data discards it after a
 * mode-dependent number of calls.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GetEntityAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ProjectileSlashInsideWallProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsufaith.entity.EntityDismantleEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class AIDismantleProcedure {

	// Мягкий фильтр + очередь разрушений, обрабатываемая на тике сервера (далеко: больше за тик)
	private static final java.util.Deque<QueuedDestroy> DESTRUCTION_QUEUE = new java.util.ArrayDeque<>();
	/**
	 * Counts only blocks actually destroyed. Entries skipped by the re-checks do not count, so one
	 * tick may poll more than 72 entries.
	 */
	private static final int MAX_DESTROY_PER_TICK = 72; // достаточно быстро разрушаем объекты даже далеко
	private record QueuedDestroy(ServerLevel level, BlockPos pos) {
	}

	/**
	 * Early filter that keeps air, unbreakable or very hard blocks, barrier-tagged blocks, and
	 * blocks covered by the disabled game rule out of the queue. Positions are not de-duplicated;
	 * a repeat finds air when polled and is dropped without counting.
	 */
	private static void queueDestroy(ServerLevel sl, BlockPos pos) {
		// ранний отсев
		if (sl.m_46859_(pos)) return;
		net.minecraft.world.level.block.state.BlockState state = sl.m_8055_(pos);
		if (state.m_60795_()) return;
		float hardness = state.m_60800_(sl, pos);
		if (hardness < 0f || hardness >= 100f) return;
		if (state.m_204336_(BlockTags.create(new ResourceLocation("jujutsucraft", "barrier")))) return;
		if (state.m_204336_(BlockTags.create(new ResourceLocation("minecraft", "barrier")))) return;
		if (!sl.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_)) return;
		// Stores an immutable copy so later mutation of the caller's position cannot change the
		// queued entry.
		DESTRUCTION_QUEUE.add(new QueuedDestroy(sl, pos.m_7949_()));
	}

	/** Срезание стен вейфла: разрезы в плоскости пролёта, глубина вдоль направления полёта (worldCut – шире и глубже) */
	private static void queueWaffleGrid(ServerLevel sl, Vec3 hitPos, Vec3 look, Vec3 right, Vec3 up, boolean worldCut) {
		int gridLines = worldCut ? 8 : 5;
		int spacing = worldCut ? 3 : 2;
		int thickness = worldCut ? 2 : 1;
		int depth = worldCut ? 2 : 1;
		int half = (gridLines * spacing) / 2;

		for (int r = -half; r <= half; r++) {
			for (int u = -half; u <= half; u++) {
				boolean onVertical = false;
				boolean onHorizontal = false;

				for (int k = 0; k < gridLines; k++) {
					int linePos = -half + k * spacing;
					if (Math.abs(r - linePos) < thickness) onVertical = true;
					if (Math.abs(u - linePos) < thickness) onHorizontal = true;
				}
				if (onVertical || onHorizontal) {
					double bx = hitPos.f_82479_ + right.f_82479_ * r + up.f_82479_ * u;
					double by = hitPos.f_82480_ + right.f_82480_ * r + up.f_82480_ * u;
					double bz = hitPos.f_82481_ + right.f_82481_ * r + up.f_82481_ * u;

					// Samples 2·depth+1 points along the flight direction, 0.7 apart, so the cut
					// has depth. Normal mode samples -0.7, 0 and 0.7.
					for (int d = -depth; d <= depth; d++) {
						double wx = bx + look.f_82479_ * d * 0.7;
						double wy = by + look.f_82480_ * d * 0.7;
						double wz = bz + look.f_82481_ * d * 0.7;
						net.minecraft.core.BlockPos bp = BlockPos.m_274561_(wx, wy, wz);
						queueDestroy(sl, bp);
					}
				}
			}
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// ServerTickEvent fires in both START and END phases; this filter drains the queue once
		// per tick.
		if (event.phase != TickEvent.Phase.END) return;
		int processed = 0;
		while (!DESTRUCTION_QUEUE.isEmpty() && processed < MAX_DESTROY_PER_TICK) {
			QueuedDestroy q = DESTRUCTION_QUEUE.poll();
			if (q == null) break;
			var sl = q.level;
			var pos = q.pos;
			// Entries whose chunk is not loaded are dropped, not re-queued.
			if (sl == null || !sl.m_46749_(pos)) continue;
			// Block state and game rules are checked again here because the world may have changed
			// between queueing and this tick.
			net.minecraft.world.level.block.state.BlockState state = sl.m_8055_(pos);
			if (state.m_60795_()) continue;
			float hardness = state.m_60800_(sl, pos);
			if (hardness < 0f || hardness >= 100f) continue;
			if (state.m_204336_(BlockTags.create(new ResourceLocation("jujutsucraft", "barrier")))) continue;
			if (!sl.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_)) continue;
			// The false argument destroys the block without drops.
			sl.m_46961_(pos, false);
			processed++;
		}
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		double x_pre = 0.0;
		double y_pre = 0.0;
		double z_pre = 0.0;

		CompoundTag data = entity.getPersistentData();

		// Вейфл = waffle или waffle_enhanced (вайп усиления тоже вейфл)
		boolean isWaffle = data.m_128459_("waffle") == 1.0 || data.m_128459_("waffle_enhanced") == 1.0;
		boolean worldCut = isWaffle && data.m_128459_("waffle_world_cut") == 1.0;
		// Clamped to 0..5, so every formula below that uses chargeLvl stays bounded.
		double chargeLvl = Math.max(0.0, Math.min(5.0, data.m_128459_("cnt6")));
		// NPC-setup умения: цап по дамагу/разрушению
		boolean npcOwner = data.m_128471_("npc_owner");
		double npcNerf = npcOwner ? 0.35 : 1.0;

		// Направление полёта
		double x_power = data.m_128459_("x_power");
		double y_power = data.m_128459_("y_power");
		double z_power = data.m_128459_("z_power");

		// Нормализация направления
		double speedMultiplier = Math.sqrt(x_power * x_power + y_power * y_power + z_power * z_power);
		// Guards against division by zero. A zero power vector leaves the entity in place and the
		// direction at zero.
		if (speedMultiplier > 0) {
			x_power /= speedMultiplier;
			y_power /= speedMultiplier;
			z_power /= speedMultiplier;
		}

		// Быстрее у вейфла (burst), обычный — спокойный тэйл
		double speed = isWaffle ? 3.0 : 2.0;

		// Чтение предыдущей позиции (результат не используется)
		data.m_128459_("prev_x");
		data.m_128459_("prev_y");
		data.m_128459_("prev_z");
		data.m_128441_("prev_x");

		// Двигаем вдоль рассчитанного вектора
		double newX = entity.m_20185_() + x_power * speed;
		double newY = entity.m_20186_() + y_power * speed;
		double newZ = entity.m_20189_() + z_power * speed;

		// Двигаем сущность
		entity.m_6034_(newX, newY, newZ);

		// Получаем текущую позицию после движения
		x_pre = entity.m_20185_();
		y_pre = entity.m_20186_();
		z_pre = entity.m_20189_();

		// Сохраняем текущую позицию как предыдущую для следующего тика
		data.m_128347_("prev_x", x_pre);
		data.m_128347_("prev_y", y_pre);
		data.m_128347_("prev_z", z_pre);

		// Расчёт множителя размера от stat "size" (фолбэк 1.0).
		double size = 1.0;
		try {
			size = Math.max(1.0, entity.getPersistentData().m_128459_("size") / 15.0);
		} catch (Exception ignored) {
		}

		// Базовый урон 15.0, скромный рост по уровню заряда cnt6.
		double cnt6Mult = 1.0 + chargeLvl * 0.10;
		// Example: cnt6 = 5 gives 15 × 1.5 = 22.5. An NPC owner makes this 7.875, and an NPC-owned
		// waffle 3.9375.
		double baseDmg = 15.0 * cnt6Mult * npcNerf;
		if (isWaffle && npcOwner) {
			baseDmg *= 0.5;
		}
		data.m_128347_("Damage", baseDmg);

		// Многоцелевые атаки c учётом размера — чуть шире, но контролируемо.
		// Вейфл — чуть шире/сильнее, но с лимитами.
		double attackRange = isWaffle ? (4.5 + chargeLvl * 0.7) * size : 3.0 * size;
		if (worldCut) attackRange *= 1.5; // передел мира режет шире
		data.m_128347_("Range", attackRange);

		// Атака по площади вокруг
		data.m_128347_("effect", 4.0);
		// Damage, Range and effect are written to the entity's data before this call, which
		// receives only the world, the position and the entity.
		RangeAttackProcedure.execute(world, x_pre, y_pre, z_pre, entity);

		// Коллизия: мягкий AoE-хитбокс вокруг снаряда.
		double hitRadius = isWaffle ? Math.min(1.8 + chargeLvl * 0.15, 2.55) : 2.0;
		if (worldCut) hitRadius = 3.2; // расширяем при разрезе территории
		AABB hitBox = new AABB(
				x_pre - hitRadius, y_pre - hitRadius, z_pre - hitRadius,
				x_pre + hitRadius, y_pre + hitRadius, z_pre + hitRadius
		);
		var hitEntities = world.m_6249_(entity, hitBox, e -> e instanceof LivingEntity && e.m_6084_());
		for (var e : hitEntities) {
			if (e == entity) continue;
			String ownerUUID = data.m_128461_("OWNER_UUID");
			// When no OWNER_UUID is stored, getString yields empty and no target is exempted.
			if (!ownerUUID.isEmpty() && e.m_20149_().equals(ownerUUID)) continue;

			// Дебаунс по времени вместо hurtTime: не давать бить каждый кадр, если цель у самой границы кадра
			if (isWaffle && npcOwner && e instanceof LivingEntity le) {
				int lastHit = le.getPersistentData().m_128451_("waffle_hit_tick");
				int curTick = le.f_19797_;
				if (le.getPersistentData().m_128441_("waffle_hit_tick") && (curTick - lastHit) < 4) {
					continue; // не чаще, чем ~один раз в 4 тика для NPC
				}
				le.getPersistentData().m_128405_("waffle_hit_tick", curTick);
			}

			LogicAttackProcedure.execute(world, entity, e);
			// Явный урон + контроль роста для NPC
			if (e instanceof LivingEntity target && target.m_6084_() && !target.m_9236_().m_5776_()) {
				if (entity instanceof LivingEntity attacker) {
					try {
						float dmg = (float) attacker.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
						// Цап дамага: NPC получает скромный множитель (0.85), игрок — 1.2
						if (isWaffle) {
							dmg *= (npcOwner ? 0.85f : 1.2f);
						}
						// Бонус за передел мира
						if (worldCut) dmg *= 1.5f;
						// Общий нерф вейфла от NPC умений
						dmg *= (float) npcNerf;
						if (dmg > 0f)
							target.m_6469_(target.m_269291_().m_269333_(attacker), dmg);
					} catch (Exception ignored) {
					}
				}
			}
		}

		if (world instanceof ServerLevel sl) {
			Vec3 look = new Vec3(x_power, y_power, z_power);
			// Базис плоскости разреза
			Vec3 worldUp = Math.abs(look.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
			Vec3 right = look.m_82537_(worldUp).m_82541_();
			Vec3 up = right.m_82537_(look).m_82541_();

			// Определяем режим гориз/вертик.
			boolean isVertical = false;
			if (entity instanceof EntityDismantleEntity dismantleEntity) {
				try {
					// A rotate value of exactly 90 selects vertical slicing; any other value, or a
					// failed read, keeps horizontal.
					isVertical = (int) dismantleEntity.m_20088_().m_135370_(EntityDismantleEntity.DATA_rotate) == 90;
				} catch (Exception ignored) {
				}
			} else {
				try {
					isVertical = GetEntityAnimationProcedure.execute(entity).contains("vertical");
				} catch (Exception ignored) {
				}
			}

			// Проверка: снаряд внутри стены
			boolean insideWall = false;
			try {
				insideWall = ProjectileSlashInsideWallProcedure.execute(world, x_pre, y_pre, z_pre, entity, isVertical);
			} catch (Exception ignored) {
			}

			// waffle_was_inside limits the grid to the first tick of each wall contact. It is
			// cleared in the other branch, so leaving and re-entering a wall cuts a new grid.
			if (isWaffle && insideWall) {
				boolean wasInside = data.m_128471_("waffle_was_inside");
				if (!wasInside) {
					// Первый контакт со стеной: вырезаем сетку
					queueWaffleGrid(sl, new Vec3(x_pre, y_pre, z_pre), look, right, up, worldCut);
					data.m_128379_("waffle_was_inside", true);
				}

				// Дальше продолжаем как Dismantle: вдоль перпендикуляра режем линии, но кадрируем для дальности
				if (worldCut || (entity.f_19797_ % 2 == 0)) {
					double lineLen = worldCut ? 6.0 : 2.4;
					int steps = worldCut ? 6 : 4;
					for (int k = 0; k < steps; k++) {
						// Spreads points symmetrically across the slash. Four steps over 2.4 give
						// offsets of -1.08, -0.36, 0.36 and 1.08; world cut gives -3, -1.8, -0.6,
						// 0.6, 1.8 and 3.
						double offset = ((k - (steps - 1) / 2.0) * (lineLen / steps)) * 1.2;
						double bx = x_pre + (isVertical ? up.f_82479_ : right.f_82479_) * offset;
						double by = y_pre + (isVertical ? up.f_82480_ : right.f_82480_) * offset;
						double bz = z_pre + (isVertical ? up.f_82481_ : right.f_82481_) * offset;
						BlockPos bp = BlockPos.m_274561_(bx, by, bz);
						queueDestroy(sl, bp);
						int depth = worldCut ? 2 : 1;
						for (int d = 0; d <= depth; d++) {
							BlockPos fwd = BlockPos.m_274561_(bx + look.f_82479_ * d * 0.6, by + look.f_82480_ * d * 0.6, bz + look.f_82481_ * d * 0.6);
							queueDestroy(sl, fwd);
						}
					}
					queueDestroy(sl, BlockPos.m_274561_(x_pre, y_pre, z_pre));
				}
			} else {
				if (isWaffle) {
					data.m_128379_("waffle_was_inside", false);
				}
				// Вне стены: включаем прежнюю нарезку
				boolean shouldProcess = isWaffle ? (worldCut || (entity.f_19797_ % 2 == 0)) : true;
				if (shouldProcess) {
					double lineLen = worldCut ? 6.0 : 2.4;
					int steps = worldCut ? 6 : 4;
					for (int k = 0; k < steps; k++) {
						double offset = ((k - (steps - 1) / 2.0) * (lineLen / steps)) * 1.2;
						double bx = x_pre + (isVertical ? up.f_82479_ : right.f_82479_) * offset;
						double by = y_pre + (isVertical ? up.f_82480_ : right.f_82480_) * offset;
						double bz = z_pre + (isVertical ? up.f_82481_ : right.f_82481_) * offset;
						BlockPos bp = BlockPos.m_274561_(bx, by, bz);
						if (isWaffle) {
							// fallback: обычная нарезка, если не в стене
							queueDestroy(sl, bp);
							int depth = worldCut ? 2 : 1;
							for (int d = 0; d <= depth; d++) {
								BlockPos fwd = BlockPos.m_274561_(bx + look.f_82479_ * d * 0.6, by + look.f_82480_ * d * 0.6, bz + look.f_82481_ * d * 0.6);
								queueDestroy(sl, fwd);
							}
						} else {
							// Массовое разрушение, аккуратно и со sqrt для роста
							double range2 = Math.max(1.0, Math.sqrt(size));
							double d = Math.sqrt(data.m_128459_("Damage"));
							data.m_128347_("BlockRange", Math.max(1.0 * range2, 1.0));
							data.m_128347_("BlockDamage", 1.0 + d * 0.5);
							data.m_128379_("noParticle", true);
							data.m_128379_("ExtinctionBlock", true);
							BlockDestroyAllDirectionProcedure.execute(world, bx, by, bz, entity);
							// noEffect is written only after the first call and never cleared
							// here, so only that first call runs before the tag is present.
							data.m_128379_("noEffect", true);
						}
					}
					if (isWaffle) {
						queueDestroy(sl, BlockPos.m_274561_(x_pre, y_pre, z_pre));
					}
				}
			}

			// Дополнительное расширение расщелин для вейфла (внутри стены, с дальностью)
			if (isWaffle && insideWall && (worldCut ? (entity.f_19797_ % 2 == 0) : (entity.f_19797_ % 3 == 0))) {
				double range2 = Math.max(1.0, Math.sqrt(size));
				if (worldCut) range2 *= 2.0;
				double d = Math.sqrt(data.m_128459_("Damage"));
				data.m_128347_("BlockRange", Math.max(1.0 * range2, 1.0));
				data.m_128347_("BlockDamage", 1.0 + d * 0.5);
				data.m_128379_("noParticle", true);
				data.m_128379_("ExtinctionBlock", true);
				BlockDestroyAllDirectionProcedure.execute(world, x_pre, y_pre, z_pre, entity);
				data.m_128379_("noEffect", true);
			}
		}

		// Таймер жизни: короткий у вейфла
		double cntLife = data.m_128459_("cnt_life") + 1;
		data.m_128347_("cnt_life", cntLife);

		// cnt_life rises by one per call, so a plain slash is discarded on its 41st call, a waffle
		// on its 51st, and a world cut on its 91st.
		double maxLife = worldCut ? 90.0 : (isWaffle ? 50 : 40);
		boolean shouldDiscard = cntLife > maxLife;
		if (shouldDiscard) {
			entity.m_146870_();
		}
	}

}
