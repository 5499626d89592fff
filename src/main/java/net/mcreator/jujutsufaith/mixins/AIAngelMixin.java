/*
 * Takes over the targeted jujutsucraft AI procedure: the injected code runs at the head of execute
 * and cancels it on every path, so the original body never runs. On an entity's first call it
 * scales two attributes once, guarded by a persistent flag. It then delegates to AIActiveProcedure
 * and AIActiveFlyingProcedure and keeps three long-lasting effects applied. While a Mob target
 * exists it counts calls in the cnt_x tag and periodically picks a skill id by distance and
 * chance, storing it in the skill tag along with COOLDOWN_TIME and CURSED_TECHNIQUE effects.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.Random;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIActiveFlyingProcedure;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
import net.mcreator.jujutsucraft.procedures.AIHanaKurusuProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIHanaKurusuProcedure.class, remap = false)
public class AIAngelMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("AngelAI");

    /**
     * Factor applied once to the f_22276_ attribute value; for example 20 becomes 70.
     */
    private static final double HEALTH_MULTIPLIER = 3.5;

    /**
     * One generator is shared by every angel; it drives the 50% and 70% skill rolls below.
     */
    private static final Random RANDOM = new Random();

    /**
     * Every path ends in ci.cancel(), including the null and m_6084_ early exits, so logic in the
     * target procedure's own body never reaches these entities.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void replaceAngelAI(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            ci.cancel();
            return;
        }
        if (!entity.m_6084_()) {
            ci.cancel();
            return;
        }

        // The angel_enhanced flag in persistent data makes the scaling happen once per entity;
        // without it each call would multiply the value by 3.5 again.
        if (entity instanceof LivingEntity && !entity.getPersistentData().m_128471_("angel_enhanced")) {
            LivingEntity angel = (LivingEntity) entity;

            if (angel.m_21204_().m_22171_(Attributes.f_22276_)) {
                double baseHealth = angel.m_21051_(Attributes.f_22276_).m_22115_();
                double newHealth = baseHealth * HEALTH_MULTIPLIER;

                angel.m_21051_(Attributes.f_22276_).m_22100_(newHealth);
                angel.m_21153_((float) newHealth);
                LOGGER.debug("Angel AI: Enhanced Health! Max HP: {}", newHealth);
            }

            // SIZE is set to a fixed 1.3 rather than multiplied, and it also only runs behind the
            // flag.
            if (angel.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get())) {
                angel.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(1.3);
                LOGGER.debug("Angel AI: Size increased to 1.3");
            }

            entity.getPersistentData().m_128379_("angel_enhanced", true);
        }

        // Delegation to the shared procedures happens on every live call, before the effect and
        // skill logic.
        AIActiveProcedure.execute(world, x, y, z, entity);
        AIActiveFlyingProcedure.execute(world, entity);

        // Each of the three effects is added only when absent and when m_5776_() is false.
        // Integer.MAX_VALUE duration keeps them in place, and amplifiers 5 and 2 give levels 6 and
        // 3.
        if (entity instanceof LivingEntity _livingEntity
                && (!_livingEntity.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()))
                && !_livingEntity.m_9236_().m_5776_()) {
            _livingEntity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), Integer.MAX_VALUE, 0, false, false));
        }
        if (entity instanceof LivingEntity _livingEntity
                && (!_livingEntity.m_21023_(MobEffects.f_19600_))
                && !_livingEntity.m_9236_().m_5776_()) {
            _livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, 5, false, false));
        }
        if (entity instanceof LivingEntity _livingEntity
                && (!_livingEntity.m_21023_(MobEffects.f_19606_))
                && !_livingEntity.m_9236_().m_5776_()) {
            _livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 2, false, false));
        }

        // Only Mob instances supply a target; any other entity falls to the else branch and has
        // cnt_x reset to 0.
        LivingEntity target = null;
        if (entity instanceof Mob _ent) {
            target = _ent.m_5448_();
        }

        if (target instanceof LivingEntity) {
            // cnt_x counts calls made with a target. Starting from 0 the check first passes at 41;
            // after a pick it restarts at -20, so the next attempt needs 61 more calls, and only
            // if skill has returned to 0.
            entity.getPersistentData().m_128347_("cnt_x", (entity.getPersistentData().m_128459_("cnt_x") + 1));

            if (entity.getPersistentData().m_128459_("cnt_x") > 40 && entity.getPersistentData().m_128459_("skill") == 0) {
                entity.getPersistentData().m_128347_("cnt_x", -20);
                ResetCounterProcedure.execute(entity);

                if (LogicStartProcedure.execute(entity)) {
                    double distance = entity.m_20270_(target);
                    // Ratio of m_21223_ to m_21233_; it is only compared with 0.6 in the mid-range
                    // band.
                    double targetHealthPercent = target.m_21223_() / target.m_21233_();
                    double skillToUse = 0;
                    double cooldownTicks = 0;

                    double randomChance = RANDOM.nextDouble();

                    // Half of all picks choose 2815 regardless of distance; the distance bands
                    // only apply to the other half. Example: at distance 12 with the target at
                    // 80%, the odds are 50% 2815, 35% 2817 (0.5 × 0.7) and 15% 2818.
                    if (randomChance < 0.5) {
                        skillToUse = 2815;
                        cooldownTicks = 200;
                        LOGGER.debug("Angel AI: JACOB'S LADDER! Distance: {}", String.format("%.1f", distance));

                    } else if (distance < 8) {
                        skillToUse = 2816;
                        cooldownTicks = 100;
                        LOGGER.debug("Angel AI: Divine Smite (Close Range) Distance: {}", String.format("%.1f", distance));

                    } else if (distance < 20) {
                        if (targetHealthPercent > 0.6 && RANDOM.nextDouble() < 0.7) {
                            skillToUse = 2817;
                            cooldownTicks = 140;
                            LOGGER.debug("Angel AI: Holy Chain Bind (Control) Distance: {} HP: {}", String.format("%.1f", distance), String.format("%.0f%%", targetHealthPercent * 100));
                        } else {
                            skillToUse = 2818;
                            cooldownTicks = 160;
                            LOGGER.debug("Angel AI: Heaven's Rain (Mid Range) Distance: {}", String.format("%.1f", distance));
                        }

                    } else if (distance < 35) {
                        if (RANDOM.nextDouble() < 0.7) {
                            skillToUse = 2818;
                            cooldownTicks = 160;
                            LOGGER.debug("Angel AI: Heaven's Rain (Long Range) Distance: {}", String.format("%.1f", distance));
                        } else {
                            skillToUse = 2815;
                            cooldownTicks = 200;
                            LOGGER.debug("Angel AI: Jacob's Ladder (Long Range) Distance: {}", String.format("%.1f", distance));
                        }

                    } else {
                        skillToUse = 2815;
                        cooldownTicks = 200;
                        LOGGER.debug("Angel AI: JACOB'S LADDER (Very Long Range) Distance: {}", String.format("%.1f", distance));
                    }

                    // skill is stored as a double; while it is non-zero the check above makes no
                    // new pick.
                    entity.getPersistentData().m_128347_("skill", skillToUse);
                    LOGGER.debug("Angel AI: Skill ID {} | Cooldown {} ticks", skillToUse, cooldownTicks);

                    // COOLDOWN_TIME lasts cooldownTicks, which is 100 to 200 depending on the
                    // branch taken.
                    if (entity instanceof LivingEntity _livingEntity && !_livingEntity.m_9236_().m_5776_()) {
                        _livingEntity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) cooldownTicks, 0, false, false));
                    }
                    if (entity instanceof LivingEntity _livingEntity && !_livingEntity.m_9236_().m_5776_()) {
                        _livingEntity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                    }
                }
            }
        } else {
            // Losing the target resets the counter, so the 41-call wait starts over when a new
            // target appears.
            entity.getPersistentData().m_128347_("cnt_x", 0);
        }

        ci.cancel();
    }
}
