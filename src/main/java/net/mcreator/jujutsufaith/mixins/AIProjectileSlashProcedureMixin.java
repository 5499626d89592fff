/*
 * Takes over the AI of ProjectileSlashEntity instances that carry one of five custom NBT flags,
 * cancelling the original procedure for them and leaving all other entities to it. Visual-only
 * slashes are held in place and removed after a lifespan. Other custom slashes are moved by stored
 * power values, hit living entities inside a rotated box on each call when the level is a
 * ServerLevel, and are removed with an explosion sound after a tick budget or when f_19862_ or
 * f_19863_ is set. Size, damage and lifespans come from the entity's persistent data, with
 * defaults for missing or non-positive values.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.List;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.procedures.AIProjectileSlashProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsufaith.procedures.SlashRotationData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIProjectileSlashProcedure.class, remap = false)
public class AIProjectileSlashProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void customSlashAI(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }
        if (!(entity instanceof ProjectileSlashEntity)) {
            return;
        }

        boolean isCustom =
                entity.getPersistentData().m_128471_("WaffleSlash") ||
                        entity.getPersistentData().m_128471_("DismantleBarrage") ||
                        entity.getPersistentData().m_128471_("CleaveVisual") ||
                        entity.getPersistentData().m_128471_("PureVisual") ||
                        entity.getPersistentData().m_128471_("CustomSlash");

        if (!isCustom) {
            return;
        }

        // Cancelling before the branch means no custom slash reaches the original body,
        // visual-only ones included.
        ci.cancel();

        // A slash flagged both visual and WaffleSlash, DismantleBarrage or CustomSlash is treated
        // as visual only, since this check comes first.
        if (entity.getPersistentData().m_128471_("PureVisual") || entity.getPersistentData().m_128471_("CleaveVisual")) {
            handleVisualOnly(entity);
            return;
        }

        handleCustomSlash(world, entity);
    }

    @Unique
    private static void handleVisualOnly(Entity entity) {
        int lifespan = entity.getPersistentData().m_128451_("lifespan");
        // A missing key reads as 0 and falls back to 15, compared against f_19797_.
        if (lifespan <= 0) lifespan = 15;
        if (entity.f_19797_ >= lifespan) {
            entity.m_146870_();
        }
        // Motion is reset on every call, so a visual slash stays where it was spawned until
        // removed.
        entity.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        entity.m_20242_(true);
    }

    @Unique
    private static void handleCustomSlash(LevelAccessor world, Entity entity) {
        double xPower = entity.getPersistentData().m_128459_("x_power");
        double yPower = entity.getPersistentData().m_128459_("y_power");
        double zPower = entity.getPersistentData().m_128459_("z_power");

        // Motion is overwritten from x_power, y_power and z_power on each call rather than
        // accumulated, so the slash keeps the fixed velocity stored in those keys.
        entity.m_20334_(xPower, yPower, zPower);
        entity.m_20242_(true);

        double width = entity.getPersistentData().m_128459_("SlashWidth");
        double height = entity.getPersistentData().m_128459_("SlashHeight");
        double thickness = entity.getPersistentData().m_128459_("SlashThickness");

        // Zero or negative sizes fall back to defaults, so an unset slash is a 3 by 0.5 by 0.1 box
        // dealing 20 damage.
        if (width <= 0) width = 3.0;
        if (height <= 0) height = 0.5;
        if (thickness <= 0) thickness = 0.1;
        double damage = entity.getPersistentData().m_128459_("SlashDamage");
        if (damage <= 0) damage = 20.0;

        SlashRotationData.Rotation rotation = SlashRotationData.get(entity);

        // Hits are only checked when world is a ServerLevel; the tick counter below still advances
        // otherwise.
        if (world instanceof ServerLevel serverLevel) {
            detectHits(serverLevel, entity, rotation, width, height, thickness, damage);
        }

        // CustomTick counts calls in persistent data; with the default CustomLifespan of 25 the
        // slash is removed on the 25th call.
        int tick = entity.getPersistentData().m_128451_("CustomTick") + 1;
        entity.getPersistentData().m_128405_("CustomTick", tick);

        int maxLife = entity.getPersistentData().m_128451_("CustomLifespan");
        if (maxLife <= 0) maxLife = 25;

        if (tick >= maxLife || entity.f_19862_ || entity.f_19863_) {
            playDeathEffects(world, entity);
            entity.m_146870_();
        }
    }

    @Unique
    private static void detectHits(ServerLevel level, Entity slash, SlashRotationData.Rotation rotation,
                                   double width, double height, double thickness, double damage) {
        net.minecraft.world.phys.Vec3 slashPos = slash.m_20182_();
        // The cube extends 1.5 times the largest dimension in each direction; with defaults that
        // is 4.5 each way around the slash.
        double searchRadius = Math.max(width, Math.max(height, thickness)) * 1.5;
        net.minecraft.world.phys.AABB searchBox = new net.minecraft.world.phys.AABB(
                slashPos.f_82479_ - searchRadius, slashPos.f_82480_ - searchRadius, slashPos.f_82481_ - searchRadius,
                slashPos.f_82479_ + searchRadius, slashPos.f_82480_ + searchRadius, slashPos.f_82481_ + searchRadius
        );
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox,
                e -> e != slash && e.m_6084_() && e.m_6097_());

        for (LivingEntity target : targets) {
            // Only the centre of the target's bounding box is tested, so a large entity whose edge
            // crosses the slash but whose centre lies outside is not hit.
            net.minecraft.world.phys.Vec3 targetPos = target.m_20191_().m_82399_();
            net.minecraft.world.phys.Vec3 localPos = SlashRotationData.worldToLocal(targetPos, slashPos, rotation);
            if (isInsideSlash(localPos, width, height, thickness)) {
                // Nothing here records earlier hits, so a target is hit again on each call it
                // stays inside; f_19802_ is set to 0 after each hit.
                if (LogicAttackProcedure.execute(level, slash, target)) {
                    target.m_6469_(level.m_269111_().m_269333_((LivingEntity) slash), (float) damage);
                    target.f_19802_ = 0;
                }
            }
        }
    }

    @Unique
    private static boolean isInsideSlash(net.minecraft.world.phys.Vec3 localPos, double width, double height, double thickness) {
        double halfWidth = width * 0.5;
        double halfHeight = height * 0.5;
        double halfThickness = thickness * 0.5;
        double tolerance = 0.2;
        // Each local axis is compared with half the size plus a 0.2 margin; with defaults the
        // limits are 1.7, 0.45 and 0.25.
        return Math.abs(localPos.f_82479_) <= halfWidth + tolerance
                && Math.abs(localPos.f_82480_) <= halfHeight + tolerance
                && Math.abs(localPos.f_82481_) <= halfThickness + tolerance;
    }

    @Unique
    private static void playDeathEffects(LevelAccessor world, Entity entity) {
        if (world instanceof Level level) {
            net.minecraft.world.phys.Vec3 pos = entity.m_20182_();
            // The sound plays only when m_5776_ is false, at volume 1 with a pitch from
            // Mth.m_216267_ between 0.8 and 1.0.
            if (!level.m_5776_()) {
                level.m_5594_(null,
                        net.minecraft.core.BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_),
                        net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(new net.minecraft.resources.ResourceLocation("entity.generic.explode")),
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, net.minecraft.util.Mth.m_216267_(net.minecraft.util.RandomSource.m_216327_(), 0.8f, 1.0f));
            }
        }
    }
}
