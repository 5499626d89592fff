/*
 * Per-player skill tree for cursed energy, attached as a Forge capability and saved as NBT. It
 * stores three levels clamped to 0–6, efficiency, reinforcement and regeneration, plus an assigned
 * flag and an assigned maximum. Each level is turned into a multiplier on read. Provider creates
 * one tree per attached object and handles its saving and loading. sync pushes the full NBT to the
 * owning client as a packet, and only on the server.
 */
package net.mcreator.jujutsufaith.capability;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.network.CESkillTreeSyncPacket;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class CESkillTreeCapability {

    /**
     * Resolved through a capability token; Provider compares against this exact object to decide
     * whether to expose the tree.
     */
    public static final Capability<ICESkillTree> INSTANCE =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Six ascending thresholds per track, one for each level from 1 to 6.
     */
    public static final int[] REINFORCEMENT_GATES = {10, 25, 40, 55, 70, 85};
    public static final int[] REGEN_GATES = {15, 30, 45, 60, 75, 90};
    public static final String[] EFFICIENCY_NAMES = {
            "Raw Talent", "Flow Control", "Precise Output", "Refined Circuit", "Near-Perfect", "Limitless Mastery"
    };

    // 7.5% per level (45% max)
    public static final float EFFICIENCY_PER_LEVEL = 0.075F;

    // 6.67% per level (40% max)
    public static final float REINFORCEMENT_PER_LEVEL = 0.0667F;

    /**
     * Additive bonus, not a reduction: level 6 gives 6 × 0.20 = 1.2.
     */
    public static final float REGEN_PER_LEVEL = 0.20F;

    /**
     * Contract shared by the stored tree and the sync packet path; the serialize and load methods
     * must use the same NBT keys.
     */
    public interface ICESkillTree {
        int getCEEfficiencyLevel();
        void setCEEfficiencyLevel(int level);
        float getEfficiencyMultiplier();

        int getCEReinforcementLevel();
        void setCEReinforcementLevel(int level);
        float getReinforcementMultiplier();

        int getCERegenLevel();
        void setCERegenLevel(int level);
        float getRegenBonusMultiplier();

        boolean isCEAssigned();
        void setCEAssigned(boolean assigned);

        float getAssignedCEMax();
        void setAssignedCEMax(float max);

        CompoundTag serializeNBT();
        void deserializeNBT(CompoundTag nbt);

        void sync(Player player);
    }

    /**
     * A new tree starts with all levels at 0, not assigned and a maximum of 0.
     */
    public static class CESkillTree implements ICESkillTree {
        private int ceEfficiencyLevel = 0;
        private int ceReinforcementLevel = 0;
        private int ceRegenLevel = 0;
        private boolean ceAssigned = false;
        private float assignedCEMax = 0.0F;

        @Override public int getCEEfficiencyLevel() { return ceEfficiencyLevel; }
        /**
         * Clamps into 0–6, for example 9 becomes 6 and -2 becomes 0; it logs only when the stored
         * value actually changes.
         */
        @Override public void setCEEfficiencyLevel(int level) {
            int oldLevel = this.ceEfficiencyLevel;
            this.ceEfficiencyLevel = Math.max(0, Math.min(6, level));

            if (oldLevel != this.ceEfficiencyLevel) {
                JujutsuFaith.LOGGER.debug("CE Efficiency changed: {} -> {}", oldLevel, ceEfficiencyLevel);
            }
        }
        /**
         * Cost factor that falls with level: 0 gives 1.0 and 6 gives 1 − 0.45 = 0.55.
         */
        @Override public float getEfficiencyMultiplier() { return 1.0F - (ceEfficiencyLevel * EFFICIENCY_PER_LEVEL); }

        @Override public int getCEReinforcementLevel() { return ceReinforcementLevel; }
        @Override public void setCEReinforcementLevel(int level) {
            int oldLevel = this.ceReinforcementLevel;
            this.ceReinforcementLevel = Math.max(0, Math.min(6, level));

            if (oldLevel != this.ceReinforcementLevel) {
                JujutsuFaith.LOGGER.debug("CE Reinforcement changed: {} -> {}", oldLevel, ceReinforcementLevel);
            }
        }
        /**
         * Level 6 gives 1 − 0.4002 ≈ 0.5998, so the factor never reaches exactly 0.6.
         */
        @Override public float getReinforcementMultiplier() { return 1.0F - (ceReinforcementLevel * REINFORCEMENT_PER_LEVEL); }

        @Override public int getCERegenLevel() { return ceRegenLevel; }
        @Override public void setCERegenLevel(int level) {
            int oldLevel = this.ceRegenLevel;
            this.ceRegenLevel = Math.max(0, Math.min(6, level));

            if (oldLevel != this.ceRegenLevel) {
                JujutsuFaith.LOGGER.debug("CE Regen changed: {} -> {}", oldLevel, ceRegenLevel);
            }
        }
        /**
         * Grows linearly from 0: level 3 gives about 0.6.
         */
        @Override public float getRegenBonusMultiplier() { return ceRegenLevel * REGEN_PER_LEVEL; }

        @Override public boolean isCEAssigned() { return ceAssigned; }
        @Override public void setCEAssigned(boolean assigned) { this.ceAssigned = assigned; }

        @Override public float getAssignedCEMax() { return assignedCEMax; }
        /**
         * No clamp here, so negative or very large values are stored as given.
         */
        @Override public void setAssignedCEMax(float max) { this.assignedCEMax = max; }

        @Override
        public CompoundTag serializeNBT() {
            // These key names must match the ones read in deserializeNBT, or saved values come
            // back as defaults.
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("ce_efficiency_level", ceEfficiencyLevel);
            tag.m_128405_("ce_reinforcement_level", ceReinforcementLevel);
            tag.m_128405_("ce_regen_level", ceRegenLevel);
            tag.m_128379_("ce_assigned", ceAssigned);
            tag.m_128350_("assigned_ce_max", assignedCEMax);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            try {
                // Fields are set directly rather than through the clamping setters, so an
                // out-of-range stored level stays out of range; a missing key keeps the field's
                // current value.
                if (nbt.m_128441_("ce_efficiency_level")) ceEfficiencyLevel = nbt.m_128451_("ce_efficiency_level");
                if (nbt.m_128441_("ce_reinforcement_level")) ceReinforcementLevel = nbt.m_128451_("ce_reinforcement_level");
                if (nbt.m_128441_("ce_regen_level")) ceRegenLevel = nbt.m_128451_("ce_regen_level");
                if (nbt.m_128441_("ce_assigned")) ceAssigned = nbt.m_128471_("ce_assigned");
                if (nbt.m_128441_("assigned_ce_max")) assignedCEMax = nbt.m_128457_("assigned_ce_max");
            } catch (Exception e) {
                // Only the message is logged; any field read before the failure keeps its new
                // value.
                JujutsuFaith.LOGGER.error("[CESkillTree] Deserialization error: {}", e.getMessage());
            }
        }

        @Override
        public void sync(Player player) {
            // Sends only for a ServerPlayer whose level's m_5776_() is false; on any other call
            // the method does nothing.
            if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
                PacketHandler.sendToPlayer(
                        new CESkillTreeSyncPacket(serializeNBT()), sp
                );
                JujutsuFaith.LOGGER.debug("[CESkillTree] Synced to client: Eff={}, Rein={}, Regen={}",
                        ceEfficiencyLevel, ceReinforcementLevel, ceRegenLevel);
            }
        }
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {
        /**
         * The supplier runs at most once, on first resolution, so each Provider owns one tree for
         * its lifetime.
         */
        private final LazyOptional<ICESkillTree> instance = LazyOptional.of(CESkillTree::new);

        @Override
        @Nonnull
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Identity comparison: any other capability gets an empty optional.
            return cap == INSTANCE ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            // orElseThrow fails only if the optional has been invalidated; otherwise it saves the
            // live tree.
            return instance.orElseThrow(RuntimeException::new).serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            instance.orElseThrow(RuntimeException::new).deserializeNBT(nbt);
        }
    }
}
