package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Domain Management Logic.
 * 
 * Counts down SukunaKeepAlive each server tick; while it is active, holds
 * cnt_life2 back and clears a pending Break.
 */
@Mixin(value = DomainExpansionEntityEntity.class, remap = false)
public abstract class DomainExpansionEntityMixin extends PathfinderMob {

    protected DomainExpansionEntityMixin(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Runs after the entity tick returns, so these writes override values the base tick just set.
     */
    @Inject(method = "m_6075_", at = @At("RETURN"))
    public void overrideDomainLogic(CallbackInfo ci) {
        // Only the server side changes keep-alive state.
        if (!this.m_9236_().f_46443_) {
            // SukunaKeepAlive countdown
            double keepAlive = this.getPersistentData().m_128459_("SukunaKeepAlive");
            // Each tick consumes one unit; e.g. a value of 100 keeps the domain held for 100
            // ticks.
            if (keepAlive > 0) {
                this.getPersistentData().m_128347_("SukunaKeepAlive", keepAlive - 1);

                // Prevent cnt_life2 from completing while SukunaKeepAlive is active
                if (this.getPersistentData().m_128459_("cnt_life2") > 60) {
                    // Pulls cnt_life2 back to 20 whenever it passes 60, so it can only advance
                    // between 20 and 61 while kept alive.
                    this.getPersistentData().m_128347_("cnt_life2", 20);
                }

                // Keep domain alive if it was breaking
                if (this.getPersistentData().m_128471_("Break")) {
                    // Clearing Break and cnt_break together undoes any break started during the
                    // keep-alive window.
                    this.getPersistentData().m_128379_("Break", false);
                    this.getPersistentData().m_128347_("cnt_break", 0);
                }
            }
        }
    }

}
