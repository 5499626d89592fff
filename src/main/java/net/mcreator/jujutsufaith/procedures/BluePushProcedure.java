/*
 * Spawns a custom orb entity in front of a caster and then drives it, one server tick at a time,
 * through three phases. In the gather phase it hovers in front of the caster and grows; in the
 * launch phase it flies straight, grows further and pulls entities; in the ascend phase it rises,
 * hovers and ends in a burst. execute creates the orb and seeds its persistent NBT, and
 * onWorldTick must be called every server tick to find tagged orbs and dispatch by blue_phase. All
 * per-orb state lives in that NBT, and blue_tick is advanced centrally in tickBlueOrb. The launch
 * and ascend phases share pullNearbyEntities to move, damage and apply effects to nearby living
 * entities.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless holder: every member is static, and everything an orb needs between ticks is read back
 * from its persistent NBT rather than kept in fields.
 */
public class BluePushProcedure {
    // ★ 蓄力阶段（靠近脸前）
    private static final int GATHER_MAX = 50;  // 约 2.5 秒积蓄
    // ★ 发射阶段（短距离高速冲出并蓄大）
    private static final int LAUNCH_MAX = 70;  // 约 3.5 秒加速
    // ★ 上升悬停阶段（上升到高空，到时消散）
    private static final int ASCEND_MAX = 600;
    /**
     * Added to the position each launch tick along the stored unit direction, so one launch covers
     * about 69 × 0.85 ≈ 58.7 blocks.
     */
    private static final double LAUNCH_SPEED = 0.85;
    /**
     * At 0.15 blocks per tick, climbing the full 25 blocks takes about 167 of the 600 ascend
     * ticks; the rest is spent hovering.
     */
    private static final double ASCEND_SPEED = 0.15;
    /**
     * Measured from ascend_start_y, which is the spawn height and not the height where the launch
     * ended, so a steep upward launch can use up part or all of this allowance.
     */
    private static final double MAX_ASCEND_HEIGHT = 25.0;
    /**
     * Size runs from 1 to 5 while gathering and from 5 to 9 while launching, then steps to 10
     * (±0.3 pulse) for the ascend phase.
     */
    private static final double SIZE_START = 1.0;
    private static final double SIZE_MID = 5.0;
    private static final double SIZE_MAX = 9.0;
    private static final double SIZE_ASCEND = 10.0;
    /**
     * Range and strength are interpolated linearly across the launch phase; the ascend phase then
     * decays them from the maximum toward 80% and 70% of it.
     */
    private static final double PULL_RANGE_START = 6.0;
    private static final double PULL_RANGE_MAX = 18.0;
    private static final double PULL_STR_START = 0.4;
    private static final double PULL_STR_MAX = 3.0;

    // =====================================================================
    // 入口：生成蓝并写入初始状态
    // =====================================================================
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {

        // Only a server level can spawn and tick the orb, so client calls and a missing caster do
        // nothing.
        if (entity == null) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        // 视线方向
        Vec3 lookDir = entity.m_20154_().m_82541_();
        // The spawn point is 0.7 blocks out along the look vector from the eye position and 0.25
        // lower, so the orb appears just in front of the face.
        Vec3 eyePos = entity.m_146892_();

        // ★ 生成点在施法者面前（眼部前方 0.7 格，下移 0.25）
        double spawnX = eyePos.f_82479_ + lookDir.f_82479_ * 0.7;
        double spawnY = eyePos.f_82480_ + lookDir.f_82480_ * 0.7 - 0.25;
        double spawnZ = eyePos.f_82481_ + lookDir.f_82481_ * 0.7;

        // 强度
        int strLevel = 0;
        // strLevel is the amplifier of this effect when the caster has it, and 0 otherwise.
        if (entity instanceof LivingEntity le && le.m_21023_(MobEffects.f_19600_))
            strLevel = le.m_21124_(MobEffects.f_19600_).m_19564_();
        double cnt6 = 5.0;
        // With cnt6 = 5 the multiplier is 1.5, so strLevel 0 gives 60 health and strLevel 2 gives
        // (40 + 16) × 1.5 = 84.
        double HP = (40 + strLevel * 8) * (1.0 + cnt6 * 0.1);

        // 生成蓝实体
        Entity blueOrb = JujutsucraftModEntities.BLUE.get().m_262451_(
                serverLevel, (CompoundTag) null, (Consumer) null,
                BlockPos.m_274561_(spawnX, spawnY, spawnZ),
                MobSpawnType.MOB_SUMMONED, false, false);
        // If the spawn call yields nothing, the method stops before any state, sound or effect is
        // applied.
        if (blueOrb == null) return;

        // 初始朝向
        blueOrb.m_146922_(entity.m_146908_());
        // The caster's two rotation angles are copied to every rotation field of the orb,
        // including the previous-value fields, so the orb starts aligned with the caster.
        blueOrb.m_146926_(entity.m_146909_());
        blueOrb.m_5618_(blueOrb.m_146908_());
        blueOrb.m_5616_(blueOrb.m_146908_());
        blueOrb.f_19859_ = blueOrb.m_146908_();
        blueOrb.f_19860_ = blueOrb.m_146909_();

        // 血量与初始大小
        if (blueOrb instanceof LivingEntity living) {
            living.f_20884_ = living.m_146908_();
            living.f_20886_ = living.m_146908_();

            // The base value is only written when the orb has this attribute, but the health
            // itself is set either way.
            if (living.m_21204_().m_22171_(Attributes.f_22276_))
                living.m_21051_(Attributes.f_22276_).m_22100_(HP);
            living.m_21153_((float) HP);

            // 初始是小尺寸
            setOrbSize(blueOrb, SIZE_START);
        }

        // This flag is also re-asserted every tick in tickBlueOrb.
        blueOrb.m_20242_(true);
        blueOrb.m_20256_(Vec3.f_82478_); // 初始速度清零

        // ---- 状态写入 NBT ----
        CompoundTag nbt = blueOrb.getPersistentData();

        // tickBlueOrb rewrites flag_start and NameRanged_ranged to these same values every tick.
        nbt.m_128379_("flag_start", false);
        nbt.m_128379_("circle", false);

        nbt.m_128347_("cnt6", cnt6);
        nbt.m_128347_("NameRanged_ranged", 0.0);
        nbt.m_128379_("blue_custom", true);

        // 合并相关
        nbt.m_128379_("available_for_merge", true);
        nbt.m_128379_("in_merge", false);

        // 阶段状态
        nbt.m_128405_("blue_phase", 0);
        nbt.m_128405_("blue_tick", 0);

        // 蓄力停留位置（面前 2.5 格，略下方）
        nbt.m_128347_("hover_x", eyePos.f_82479_ + lookDir.f_82479_ * 2.5);
        nbt.m_128347_("hover_y", eyePos.f_82480_ + lookDir.f_82480_ * 2.5 - 0.25);
        nbt.m_128347_("hover_z", eyePos.f_82481_ + lookDir.f_82481_ * 2.5);
        // The direction is the unit look vector captured at cast time, so later turning by the
        // caster does not steer the orb.
        nbt.m_128347_("launch_dir_x", lookDir.f_82479_);
        nbt.m_128347_("launch_dir_y", lookDir.f_82480_);
        nbt.m_128347_("launch_dir_z", lookDir.f_82481_);
        // The spawn height is stored, not the height at launch end, so ascend height is always
        // relative to where the orb appeared.
        nbt.m_128347_("ascend_start_y", spawnY);  // 记录生成时的高度
        nbt.m_128379_("reached_max_height", false);  // 是否已达到最大高度
        // The caster's UUID string is what pullNearbyEntities compares against to leave the caster
        // unaffected.
        nbt.m_128359_("caster_uuid", entity.m_20149_());

        // NameRanged_ranged is written back to 0.0 right after this call, so any value the call
        // stores under that key does not survive.
        SetRangedAmmoProcedure.execute(entity, blueOrb);
        blueOrb.getPersistentData().m_128347_("NameRanged_ranged", 0.0);

        // The orb is added to the world only after its NBT is fully seeded, so the first
        // onWorldTick pass already sees complete state.
        serverLevel.m_7967_(blueOrb);

        // 施法者短暂减速
        if (entity instanceof LivingEntity le) {
            // At 65 ticks this outlasts the 50-tick gather phase.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 1, false, false, false));
        }

        world.m_5594_(null,
                BlockPos.m_274561_(spawnX, spawnY, spawnZ),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2F, 2.0F);
        // Resets the caster's skill value to 0.0 once the cast has been set up.
        entity.getPersistentData().m_128347_("skill", 0.0);
    }

    // =====================================================================
    // 每 tick 更新所有自定义的蓝
    // =====================================================================
    public static void onWorldTick(LevelAccessor world) {
        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        // Every loaded entity is scanned each tick; only those carrying the blue_custom flag are
        // ticked.
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity == null) continue;
            if (!entity.getPersistentData().m_128471_("blue_custom")) continue;
            tickBlueOrb(serverLevel, entity);
        }
    }

    /**
     * Runs one tick for one orb: it re-pins the flags, routes to the current phase handler, and
     * then advances blue_tick.
     */
    private static void tickBlueOrb(ServerLevel world, Entity orb) {
        // 停止任何默认弹道行为
        orb.getPersistentData().m_128347_("NameRanged_ranged", 0.0);
        orb.getPersistentData().m_128379_("flag_start", false);
        orb.m_20242_(true);

        // 合并子球：不走独立 tick
        if (orb.getPersistentData().m_128471_("in_merge")) return;

        int phase = orb.getPersistentData().m_128451_("blue_phase");
        int tick = orb.getPersistentData().m_128451_("blue_tick");

        // Any phase value other than 0 or 1 falls through to ascend, which is the phase that
        // eventually ends the orb.
        if (phase == 0) {
            tickGatherPhase(world, orb, tick);
        } else if (phase == 1) {
            tickLaunchPhase(world, orb, tick);
        } else {
            tickAscendPhase(world, orb, tick);
        }

        // If the handler switched phases, its write of blue_tick = 0 is overwritten with 1, so the
        // next phase starts at tick 1. For example, gather runs ticks 0–49, launch then moves on
        // ticks 1–69 and switches at tick 70, and ascend runs from tick 1 until it ends at 600.
        orb.getPersistentData().m_128405_("blue_tick",
                orb.getPersistentData().m_128451_("blue_phase") == phase ? tick + 1 : 1);
    }

    // =====================================================================
    // 阶段 0：蓄力（原地停留，体积逐渐积大）
    // =====================================================================
    private static void tickGatherPhase(ServerLevel world, Entity orb, int tick) {
        // Progress is tick / 50, so it runs from 0 to 0.98 across the 50 gather ticks.
        double progress = (double) tick / GATHER_MAX;

        // 目标悬停坐标
        double hoverX = orb.getPersistentData().m_128459_("hover_x");
        double hoverY = orb.getPersistentData().m_128459_("hover_y");
        double hoverZ = orb.getPersistentData().m_128459_("hover_z");

        // 前 50% 平滑飞往悬停点
        if (progress < 0.5) {
            double t = progress / 0.5;
            double step = 0.12 * (1.0 - t * 0.75);
            Vec3 cur = orb.m_20182_();
            Vec3 tar = new Vec3(hoverX, hoverY, hoverZ);
            Vec3 next = moveToward(cur, tar, step);
            orb.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
        } else {
            // 后 50% 固定在悬停点
            orb.m_6021_(hoverX, hoverY, hoverZ);
        }
        // Velocity is zeroed every tick, so only the explicit position writes move the orb in this
        // phase.
        orb.m_20256_(Vec3.f_82478_);

        // 体积积大：easeOut 曲线（开始快后面慢）
        double size = lerp(SIZE_START, SIZE_MID, easeOut(progress));
        setOrbSize(orb, size);

        // 粒子效果
        double x = orb.m_20185_(), y = orb.m_20186_(), z = orb.m_20189_();
        spawnGatherParticles(world, x, y, z, progress, tick);

        // 音效
        if (tick % 8 == 0) {
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11737_, SoundSource.HOSTILE,
                    0.5F, 0.7F + (float) progress * 1.3F);
        }

        // ★ 到达终点切阶段
        if (tick >= GATHER_MAX - 1) {
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 3, 0, 0, 0, 0);
            world.m_8767_(ParticleTypes.f_123813_, x, y, z, 1, 0, 0, 0, 0);
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.8F, 1.9F);

            orb.getPersistentData().m_128405_("blue_phase", 1);
            orb.getPersistentData().m_128405_("blue_tick", 0);
        }
    }

    // =====================================================================
    // 阶段 1：发射（直线高速飞行，持续蓄大，拉取附近实体）
    // =====================================================================
    private static void tickLaunchPhase(ServerLevel world, Entity orb, int tick) {
        // The switch check runs before any movement, so the tick that reaches 70 only plays the
        // transition effects and does not move the orb.
        if (tick >= LAUNCH_MAX) {
            double x = orb.m_20185_(), y = orb.m_20186_(), z = orb.m_20189_();
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 2, 0, 0, 0, 0);
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5F, 0.8F);

            orb.getPersistentData().m_128405_("blue_phase", 2);
            orb.getPersistentData().m_128405_("blue_tick", 0);
            return;
        }

        double progress = (double) tick / LAUNCH_MAX;

        // 从悬停点继续沿发射方向直线移动
        double dirX = orb.getPersistentData().m_128459_("launch_dir_x");
        double dirY = orb.getPersistentData().m_128459_("launch_dir_y");
        double dirZ = orb.getPersistentData().m_128459_("launch_dir_z");
        Vec3 cur = orb.m_20182_();
        // Position is written directly each tick, and velocity is set to the same per-tick
        // displacement.
        orb.m_6021_(cur.f_82479_ + dirX * LAUNCH_SPEED,
                cur.f_82480_ + dirY * LAUNCH_SPEED,
                cur.f_82481_ + dirZ * LAUNCH_SPEED);
        orb.m_20256_(new Vec3(dirX * LAUNCH_SPEED, dirY * LAUNCH_SPEED, dirZ * LAUNCH_SPEED));

        // 持续积大：easeIn（开始慢后面快）
        double size = lerp(SIZE_MID, SIZE_MAX, easeIn(progress));
        setOrbSize(orb, size);

        // 拉力随飞行进度增强
        double pullStrength = lerp(PULL_STR_START, PULL_STR_MAX, progress);
        double pullRange = lerp(PULL_RANGE_START, PULL_RANGE_MAX, progress);

        double x = orb.m_20185_(), y = orb.m_20186_(), z = orb.m_20189_();
        spawnLaunchParticles(world, x, y, z, progress, tick);

        // Every 10th tick; the pitch falls from 1.4 toward 0.7 as the orb speeds away.
        if (tick % 10 == 0) {
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11737_, SoundSource.HOSTILE,
                    1.0F, 1.4F - (float) progress * 0.7F);
        }

        pullNearbyEntities(world, orb, x, y, z, pullRange, pullStrength);
    }

    // =====================================================================
    // 阶段 2：上升悬停（体积大 最大尺寸，缓慢上升并在空中停留）
    // =====================================================================
    private static void tickAscendPhase(ServerLevel world, Entity orb, int tick) {
        // After 600 ascend ticks the orb emits a final particle and sound burst and m_146870_ is
        // called on it; no further ticks run for it.
        if (tick >= ASCEND_MAX) {
            double x = orb.m_20185_(), y = orb.m_20186_(), z = orb.m_20189_();
            world.m_8767_(ParticleTypes.f_123760_, x, y, z, 50, 2, 2, 2, 0.1);
            world.m_8767_(ParticleTypes.f_123810_, x, y, z, 30, 1.5, 1.5, 1.5, 0.1);
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0);
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11738_, SoundSource.HOSTILE, 1.2F, 0.6F);
            orb.m_146870_();
            return;
        }

        double ascendStartY = orb.getPersistentData().m_128459_("ascend_start_y");
        double currentY = orb.m_20186_();
        double ascendedHeight = currentY - ascendStartY;
        boolean reachedMaxHeight = orb.getPersistentData().m_128471_("reached_max_height");

        // 向上移动（直到达到最大高度）
        if (!reachedMaxHeight) {
            // While still below the limit the orb climbs 0.15 blocks per tick, and its velocity is
            // set to match.
            if (ascendedHeight < MAX_ASCEND_HEIGHT) {
                Vec3 cur = orb.m_20182_();
                double newY = cur.f_82480_ + ASCEND_SPEED;
                // 确保不超过最大高度
                if (newY - ascendStartY > MAX_ASCEND_HEIGHT) {
                    orb.m_6021_(cur.f_82479_, ascendStartY + MAX_ASCEND_HEIGHT, cur.f_82481_);
                    orb.getPersistentData().m_128379_("reached_max_height", true);
                } else {
                    orb.m_6021_(cur.f_82479_, newY, cur.f_82481_);
                }
                orb.m_20256_(new Vec3(0, ASCEND_SPEED, 0));
            } else {
                // 已到达最大高度 标记状态并停止移动
                orb.getPersistentData().m_128379_("reached_max_height", true);
            }
        } else {
            // 已到达最大高度 悬停不动
            orb.m_20256_(Vec3.f_82478_);
        }

        // heightProgress is capped at 1 but not floored, so an orb still below its spawn height
        // gives a negative value.
        double progress = (double) tick / ASCEND_MAX;
        double heightProgress = Math.min(ascendedHeight / MAX_ASCEND_HEIGHT, 1.0);

        // 保持最大体积（轻微脉动）
        double size = SIZE_ASCEND + Math.sin(tick * 0.1) * 0.3;
        setOrbSize(orb, size);

        // 上升时拉力衰减（随时间逐渐减弱）
        double pullStrength = PULL_STR_MAX * (0.7 + 0.3 * (1.0 - progress));
        double pullRange = PULL_RANGE_MAX * (0.8 + 0.2 * (1.0 - progress));

        double x = orb.m_20185_(), y = orb.m_20186_(), z = orb.m_20189_();
        // 悬停期间不要大量上升粒子，保持安静
        if (reachedMaxHeight) {
            spawnHoverParticles(world, x, y, z, progress, tick);
        } else {
            spawnAscendParticles(world, x, y, z, progress, heightProgress, tick);
        }

        if (tick % 15 == 0) {
            // 上升时音效音调渐高
            float pitch = 0.5F + (float) heightProgress * 0.5F;
            world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    SoundEvents.f_11737_, SoundSource.HOSTILE, 0.8F, pitch);
        }

        // The pull runs every ascend tick, including while hovering, using the decayed range and
        // strength.
        pullNearbyEntities(world, orb, x, y, z, pullRange, pullStrength);
    }

    // =====================================================================
    // 工具方法
    // =====================================================================

    /** 通过实体属性设置大小 */
    private static void setOrbSize(Entity orb, double size) {
        // A non-living orb is left unchanged; for a living one, m_6210_ is called even when the
        // SIZE attribute is absent.
        if (orb instanceof LivingEntity living) {
            if (living.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
                living.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
            living.m_6210_();
        }
    }

    /**
     * t is clamped to [0, 1], so for example lerp(6, 18, 1.2) returns 18.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * Math.max(0, Math.min(1, t));
    }

    /** 向目标位置平滑靠近（sticky 效果） */
    private static Vec3 moveToward(Vec3 from, Vec3 to, double step) {
        Vec3 diff = to.m_82546_(from);
        double len = diff.m_82553_();
        // Returning the target exactly when within one step prevents overshoot, and also avoids
        // normalizing a zero-length vector.
        if (len <= step) return to;
        return from.m_82549_(diff.m_82541_().m_82490_(step));
    }

    /**
     * Neither easing function clamps its input; every caller here passes a value in [0, 1).
     */
    private static double easeOut(double t) {
        return 1.0 - Math.pow(1.0 - t, 2.0);
    }

    private static double easeIn(double t) {
        return t * t;
    }

    // =====================================================================
    // 粒子：蓄力阶段
    // =====================================================================
    private static void spawnGatherParticles(ServerLevel world,
            double x, double y, double z, double progress, int tick) {
        // The core count climbs from 5 to about 24 and its spread from 0.2 to about 0.54 as
        // gathering proceeds.
        int core = (int) (5 + progress * 20);
        world.m_8767_(ParticleTypes.f_123760_, x, y, z, core,
                0.2 + progress * 0.35, 0.2 + progress * 0.35, 0.2 + progress * 0.35, 0);

        if (tick % 2 == 0) {
            // The ring of 8 points spaced 45° apart shrinks from radius 3.5 to about 1.54 and
            // turns 16° per tick, drawing particles inward.
            double radius = 3.5 - progress * 2.0;
            for (int i = 0; i < 8; i++) {
                double angle = Math.toRadians(i * 45 + (double) tick * 16);
                world.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * radius,
                        y + (Math.random() - 0.5) * radius * 0.4,
                        z + Math.sin(angle) * radius,
                        1, 0, 0, 0, 0);
            }
        }

        if (tick % 3 == 0) {
            int crackling = (int) (4 + progress * 12);
            world.m_8767_(ParticleTypes.f_123808_, x, y, z, crackling,
                    0.3 + progress * 0.3, 0.3 + progress * 0.3, 0.3 + progress * 0.3, 0);
        }

        if (progress > 0.6 && tick % 4 == 0) {
            // This starts with a count of 0 just past progress 0.6 and reaches about 13 at
            // progress 0.98.
            int breath = (int) ((progress - 0.6) / 0.4 * 14);
            world.m_8767_(ParticleTypes.f_123799_, x, y, z, breath,
                    0.5 + progress * 0.4, 0.5, 0.5 + progress * 0.4, 0.05);
        }

        // Progress above 0.82 means tick 42 or later, so this fires on ticks 45 only.
        if (progress > 0.82 && tick % 5 == 0) {
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    // =====================================================================
    // 粒子：发射阶段
    // =====================================================================
    private static void spawnLaunchParticles(ServerLevel world,
            double x, double y, double z, double progress, int tick) {
        // The core count grows from 20 to about 49 during the launch.
        int core = (int) (20 + progress * 30);
        world.m_8767_(ParticleTypes.f_123760_, x, y, z, core,
                0.6 + progress * 0.6, 0.6 + progress * 0.6, 0.6 + progress * 0.6, 0);

        if (tick % 2 == 0) {
            // Unlike the gather ring, this one expands from radius 1.5 to about 4 and has 12
            // points spaced 30° apart.
            double radius = 1.5 + progress * 2.5;
            for (int i = 0; i < 12; i++) {
                double angle = Math.toRadians(i * 30 + (double) tick * 12);
                world.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * radius,
                        y + (Math.random() - 0.5) * 1.0,
                        z + Math.sin(angle) * radius,
                        1, 0, 0, 0, 0);
            }
            int crackling = (int) (8 + progress * 16);
            world.m_8767_(ParticleTypes.f_123808_, x, y, z, crackling,
                    0.5 + progress * 0.6, 0.5 + progress * 0.6, 0.5 + progress * 0.6, 0);
        }

        if (tick % 3 == 0) {
            int breath = (int) (10 + progress * 18);
            world.m_8767_(ParticleTypes.f_123799_, x, y, z, breath,
                    0.8 + progress * 0.6, 0.8, 0.8 + progress * 0.6, 0.06);
        }

        // 高速时确保中心一直有完整球体
        if (progress >= 0.7 && tick % 10 == 0) {
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    // =====================================================================
    // 粒子：上升阶段
    // =====================================================================
    private static void spawnAscendParticles(ServerLevel world,
            double x, double y, double z, double timeProgress, double heightProgress, int tick) {
        // 核心能量球（大 最耀眼）
        int portalCount = 15 + (int) (heightProgress * 20);
        world.m_8767_(ParticleTypes.f_123760_, x, y, z, portalCount,
                1.2, 1.2, 1.2, 0);

        // 上升时的环形粒子（螺旋上升感）
        if (tick % 3 == 0) {
            // Six points 60° apart at radius 2.5, half a block above the center, turning 5° per
            // tick.
            int ringCount = 6;
            for (int i = 0; i < ringCount; i++) {
                double angle = Math.toRadians(i * 60 + (double) tick * 5);
                world.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * 2.5,
                        y + 0.5,
                        z + Math.sin(angle) * 2.5,
                        1, 0.1, 0.3, 0.1, 0.01);
            }
        }

        // 电弧粒子（随高度增多）
        if (tick % 8 == 0) {
            world.m_8767_(ParticleTypes.f_123808_, x, y, z,
                    8 + (int) (heightProgress * 10), 1.5, 1.5, 1.5, 0);
        }

        // 底部坠落的粒子尾迹
        if (tick % 4 == 0) {
            // Four points 90° apart, 2 blocks out and 1 block below the center, turning 8° per
            // tick.
            for (int i = 0; i < 4; i++) {
                double angle = Math.toRadians(i * 90 + (double) tick * 8);
                world.m_8767_(ParticleTypes.f_123799_,
                        x + Math.cos(angle) * 2.0,
                        y - 1.0,
                        z + Math.sin(angle) * 2.0,
                        2, 0.2, 0.3, 0.2, 0.02);
            }
        }
    }

    // =====================================================================
    // 粒子：悬停阶段（最大高度停留）
    // =====================================================================
    private static void spawnHoverParticles(ServerLevel world,
            double x, double y, double z, double timeProgress, int tick) {
        // 稳定的核心能量球
        world.m_8767_(ParticleTypes.f_123760_, x, y, z, 20,
                1.5, 1.0, 1.5, 0);

        // 环绕粒子环（更稳定的环形）
        if (tick % 4 == 0) {
            // Fixed radius and slow 3°-per-tick rotation, with no dependence on progress.
            double radius = 3.0;
            for (int i = 0; i < 8; i++) {
                double angle = Math.toRadians(i * 45 + (double) tick * 3);
                world.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * radius,
                        y,
                        z + Math.sin(angle) * radius,
                        1, 0, 0.1, 0, 0);
            }
        }

        // 周期性电弧
        if (tick % 10 == 0) {
            world.m_8767_(ParticleTypes.f_123808_, x, y, z, 10, 2.0, 1.0, 2.0, 0);
        }
    }

    // =====================================================================
    // 拉取附近实体（靠近蓝会被吸引，撞中蓝受伤）
    // =====================================================================
    private static void pullNearbyEntities(LevelAccessor world, Entity blueOrb,
            double orbX, double orbY, double orbZ, double range, double strength) {
        // The cube has sides of 2 × range, and the distance check below trims it to a sphere of
        // that radius.
        Vec3 orbPos = new Vec3(orbX, orbY, orbZ);
        AABB searchBox =
                new AABB(
                        orbX - range, orbY - range, orbZ - range,
                        orbX + range, orbY + range, orbZ + range);

        String ownerUUID = blueOrb.getPersistentData().m_128461_("caster_uuid");

        for (Entity target : world.m_45976_(Entity.class, searchBox)) {
            if (target == blueOrb) continue;
            if (!(target instanceof LivingEntity living)) continue;
            if (!living.m_6084_()) continue;
            // The caster is only excluded when a non-empty UUID string is stored.
            if (ownerUUID != null && !ownerUUID.isEmpty() && target.m_20149_().equals(ownerUUID)) continue;

            Vec3 toOrb = orbPos.m_82546_(target.m_20182_());
            double dist = toOrb.m_82553_();
            // Targets closer than 0.01 are skipped so that toOrb is never normalized near zero
            // length.
            if (dist > range || dist < 0.01) continue;

            double distFactor = 1.0 - dist / range;
            // Nearer targets are pulled harder. With strength 3, range 18 and distance 9,
            // distFactor is 0.5 and 3 × 0.7 × 0.18 = 0.378 is added to the target's velocity this
            // tick.
            Vec3 pullVec = toOrb.m_82541_().m_82490_(strength * (0.4 + distFactor * 0.6) * 0.18);
            target.m_20256_(target.m_20184_().m_82549_(pullVec));
            target.f_19864_ = true;

            // 撞中蓝核心：受伤
            if (dist < 2.5) {
                target.m_6469_(
                        new DamageSource(
                                target.m_9236_().m_9598_()
                                        .m_175515_(Registries.f_268580_)
                                        .m_246971_(DamageTypes.f_268530_)),
                        (float) (2.4 * strength * distFactor));
            }

            // The cast truncates toward zero, so strength 0.4 gives 0, 2.5 gives 1, and 3.0 is
            // capped at 2; the 20-tick effect is reapplied every tick while the target stays in
            // range.
            int weakLevel = (int) Math.min(strength - 1.0, 2.0);
            if (weakLevel >= 0)
                living.m_7292_(new MobEffectInstance(
                        MobEffects.f_19613_, 20, weakLevel, false, false, false));
            // The amplifier is strength × 1.5 truncated: 0 at strength 0.4 and 4 at strength 3.0.
            if (dist < 4.0)
                living.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 15, (int) (strength * 1.5), false, false, false));
        }
    }
}
