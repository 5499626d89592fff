package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MIXIN: Force black hole at Yuki HP <= 20%.
 *
 * Injects both HEAD and TAIL of AITsukumoYukiProcedure.execute():
 *
 * HEAD: Checks HP <= 20% → sets "jf_bh_pending" flag. Guards against
 * already-used black hole (blackhole_used) and already-active instances
 * (jf_bh_active).
 *
 * TAIL: If "jf_bh_pending" is set and the black hole is not yet used → forces
 * skill 910, marks the black hole used and active, and applies the cursed
 * technique and cooldown effects.
 */
@org.spongepowered.asm.mixin.Mixin(value =
        net.mcreator.jujutsucraft.procedures.AITsukumoYukiProcedure.class, remap
                = false)
public class YukiBlackholeGuaranteedMixin {

    /**
     * Debug-level only; nothing is logged at normal levels.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("YukiAI");

    // Health fraction at or below which the black hole is forced.
    private static final double BLACKHOLE_HP_THRESHOLD = 0.2;

    /**
     * HEAD: detect HP <= 20% → mark black hole as pending.
     * Also skip if black hole was already used or is currently active.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "execute", at =
            @org.spongepowered.asm.mixin.injection.At("HEAD"), remap = false)
    private static void markPendingBlackhole(net.minecraft.world.level.LevelAccessor world, double x, double y,
            double z, net.minecraft.world.entity.Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Runs for whatever entity the procedure is given; only the living ones are checked.
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity yuki))
            return;
        if (yuki.m_9236_().m_5776_())
            return;

        // Guard: black hole already cast → skip
        if (yuki.getPersistentData().m_128471_("blackhole_used"))
            return;

        // Guard: black hole is currently active for this Yuki
        // (jf_bh_active is set when the black hole is forced at TAIL)
        if (yuki.getPersistentData().m_128471_("jf_bh_active"))
            return;

        // Example: 8 of 40 HP gives 0.2, which qualifies; 0 HP is excluded so a dead entity never
        // forces the cast.
        float healthPercent = yuki.m_21223_() / yuki.m_21233_();
        if (healthPercent <= BLACKHOLE_HP_THRESHOLD && healthPercent > 0) {
            // The flag is only ever set here and cleared at TAIL; if a guard blocks TAIL it stays
            // set.
            yuki.getPersistentData().m_128379_("jf_bh_pending", true);
        }
    }

    /**
     * TAIL: if pending → force skill 910.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "execute", at =
            @org.spongepowered.asm.mixin.injection.At("TAIL"), remap = false)
    private static void applyForcedBlackhole(net.minecraft.world.level.LevelAccessor world, double x, double y,
            double z, net.minecraft.world.entity.Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity yuki))
            return;
        if (yuki.m_9236_().m_5776_())
            return;
        if (!yuki.getPersistentData().m_128471_("jf_bh_pending"))
            return;

        // Double-check: black hole not yet used
        if (yuki.getPersistentData().m_128471_("blackhole_used"))
            return;

        // FORCE black hole
        yuki.getPersistentData().m_128379_("jf_bh_pending", false);
        // blackhole_used blocks any further forced cast until clearOwnerState resets it when the
        // hole is removed.
        yuki.getPersistentData().m_128379_("blackhole_used", true);
        yuki.getPersistentData().m_128379_("jf_bh_active", true);
        // Overrides any skill the procedure chose this tick, since this runs after its body.
        yuki.getPersistentData().m_128347_("skill", 910.0);

        // Always true here because client calls returned earlier.
        if (!yuki.m_9236_().m_5776_()) {
            // The cursed technique effect lasts effectively forever, with particles and icon
            // hidden, until something else removes it.
            yuki.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
            // 20 ticks, one second, of cooldown.
            yuki.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
        }

        // Health is reread here, after the procedure ran, so it may differ from the value checked
        // at HEAD.
        LOGGER.debug("Yuki AI: BLACK HOLE FORCED at {}% HP",
                String.format("%.1f", yuki.m_21223_() / yuki.m_21233_() * 100));
    }

}
