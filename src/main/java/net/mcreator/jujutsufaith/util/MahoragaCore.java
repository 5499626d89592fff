/*
 * Keeps Mahoraga adaptation progress on a helmet ItemStack and derives resistances, wheel turns
 * and adaptation gain from it. Reads and writes go through one nested compound under LEDGER_KEY
 * that holds one double per key. The LivingEntity overloads forward to whatever the owner wears in
 * the head slot. Resistance and unlock queries read that ledger, while getWheelTurns reads
 * skill205 from the stack's own tag instead. isEnvironmentalDamage, isDomainAttack and
 * isInfinityAttack classify a DamageSource, and calculateAdaptationGain uses the domain check plus
 * tag checks to scale how much a hit adds.
 */
package net.mcreator.jujutsufaith.util;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Helper for Mahoraga feature-progression state and stateless formulas.
 *
 * Design notes:
 * - The persistent state lives in the MahoragaAdaptations compound tag on the helmet.
 * - Per-technique adaptation is stored in flat keys such as Adapt_LIMITLESS.
 * - Wheel turns are derived from the skill205 value on the helmet.
 * - The 4-turn breakthrough and World Slash are exposed through query helpers.
 */
public final class MahoragaCore {
    /**
     * Name of the nested compound on the helmet's tag; every ledger key below lives inside it, not
     * at the tag's root.
     */
    public static final String LEDGER_KEY = "MahoragaAdaptations";
    public static final String ADAPT_PREFIX = "Adapt_";
    public static final String INFINITY_KEY = "Adapt_Infinity";
    public static final String ENVIRONMENTAL_KEY = "Environmental";

    /**
     * Ledger value at which a technique counts as fully adapted; techniqueResistance divides by it
     * and isInfinityFullyAdapted compares against it.
     */
    public static final double TECH_MAX = 1000.0D;
    public static final double ENV_MAX = 1000.0D;
    /**
     * Upper bound on environmental resistance, so a maxed Environmental entry gives 0.8 rather
     * than full immunity.
     */
    public static final double ENV_RESIST_CAP = 0.80D;

    private MahoragaCore() {
    }

    /**
     * True only for a non-empty stack of one of the two Mahoraga helmet items; any other item is
     * rejected even if it carries a ledger.
     */
    public static boolean isMahoragaHelmet(ItemStack helmet) {
        return helmet != null
                && !helmet.m_41619_()
                && (helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                || helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get());
    }

    public static CompoundTag getLedger(ItemStack helmet) {
        // A null or empty stack yields a detached empty compound, so reads return 0 and writes to
        // the result are lost.
        if (helmet == null || helmet.m_41619_()) {
            return new CompoundTag();
        }
        return helmet.m_41784_().m_128469_(LEDGER_KEY);
    }

    public static CompoundTag getLedger(LivingEntity owner) {
        if (owner == null) {
            return new CompoundTag();
        }
        return getLedger(owner.m_6844_(EquipmentSlot.HEAD));
    }

    public static double get(ItemStack helmet, String key) {
        // Missing keys read as 0, so an unseen technique starts with no adaptation.
        return getLedger(helmet).m_128459_(key);
    }

    public static double get(LivingEntity owner, String key) {
        return getLedger(owner).m_128459_(key);
    }

    public static void set(ItemStack helmet, String key, double value) {
        if (helmet == null || helmet.m_41619_()) {
            return;
        }
        CompoundTag ledger = helmet.m_41784_().m_128469_(LEDGER_KEY);
        ledger.m_128347_(key, value);
        // The compound read above may be a new one not yet stored when the ledger is absent, so it
        // is put back under LEDGER_KEY for the write to persist.
        helmet.m_41784_().m_128365_(LEDGER_KEY, ledger);
    }

    public static void set(LivingEntity owner, String key, double value) {
        if (owner == null) {
            return;
        }
        set(owner.m_6844_(EquipmentSlot.HEAD), key, value);
    }

    public static double add(ItemStack helmet, String key, double amount) {
        double current = get(helmet, key);
        // The sum is not clamped and can exceed TECH_MAX or drop below 0 with a negative amount;
        // the resistance helpers cap the ratio at 1.
        double next = current + amount;
        set(helmet, key, next);
        return next;
    }

    public static double techniqueResistance(ItemStack helmet, String techName) {
        // Ratio of the Adapt_<techName> entry to TECH_MAX, capped at 1; e.g. 250 gives 0.25 and
        // 1500 gives 1.0.
        return Math.min(get(helmet, ADAPT_PREFIX + techName) / TECH_MAX, 1.0D);
    }

    public static double environmentalResistance(ItemStack helmet) {
        // Scales the capped ratio by ENV_RESIST_CAP; e.g. 500 gives 0.5 × 0.8 = 0.4, and 1000 or
        // more gives 0.8.
        return Math.min(get(helmet, ENVIRONMENTAL_KEY) / ENV_MAX, 1.0D) * ENV_RESIST_CAP;
    }

    public static boolean isEnvironmentalDamage(DamageSource source) {
        if (source == null) {
            return false;
        }
        // True if the source has any of five damage-type tags; two of these tags also raise the
        // gain in calculateAdaptationGain.
        return source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)
                || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_)
                || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268581_)
                || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)
                || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268731_);
    }

    public static boolean isDomainAttack(DamageSource source) {
        if (source == null) {
            return false;
        }
        String msg = source.m_19385_();
        if (msg == null) {
            return false;
        }
        // Substring match on the lower-cased message id, so any id containing one of these
        // fragments, such as one with "shrine" in it, counts as a domain hit.
        msg = msg.toLowerCase();
        return msg.contains("domain")
                || msg.contains("shrine")
                || msg.contains("void")
                || msg.contains("unlimited")
                || msg.contains("malevolent")
                || msg.contains("sure_hit")
                || msg.contains("surehit")
                || msg.contains("barrier");
    }

    public static boolean isInfinityAttack(DamageSource source, Entity attacker) {
        // An attacker whose persistent data has the boolean "infinity" set counts before the
        // source is examined, even when the source is null.
        if (attacker != null && attacker.getPersistentData().m_128471_("infinity")) {
            return true;
        }
        if (source == null) {
            return false;
        }
        String msg = source.m_19385_();
        if (msg == null) {
            return false;
        }
        msg = msg.toLowerCase();
        // Same substring rule as isDomainAttack; for instance, any id containing "blue" or "red"
        // anywhere matches.
        return msg.contains("infinity")
                || msg.contains("blue")
                || msg.contains("red")
                || msg.contains("purple")
                || msg.contains("hollow")
                || msg.contains("limitless");
    }

    public static int getWheelTurns(ItemStack helmet, int turnInterval) {
        if (helmet == null || helmet.m_41619_()) {
            return 0;
        }
        // Turns come from skill205 on the stack's own tag, not from the ledger compound.
        double adaptation = helmet.m_41784_().m_128459_("skill205");
        // The interval is at least 25; e.g. skill205 = 130 with turnInterval 10 uses 25 and gives
        // 5 turns, truncated from 5.2.
        int interval = Math.max(25, turnInterval);
        return (int)(adaptation / interval);
    }

    public static boolean isBreakthrough(int turns) {
        // Every fourth turn is a breakthrough: 4, 8 and 12 qualify, while 0 and 6 do not.
        return turns > 0 && turns % 4 == 0;
    }

    public static boolean isInfinityFullyAdapted(ItemStack helmet) {
        return get(helmet, INFINITY_KEY) >= TECH_MAX;
    }

    public static boolean shouldUnlockWorldSlash(ItemStack helmet, int turns) {
        // Needs at least four turns, not a multiple of four, plus Adapt_Infinity at or above
        // TECH_MAX.
        return turns >= 4 && isInfinityFullyAdapted(helmet);
    }

    public static double calculateAdaptationGain(float damage, DamageSource source, double speedMultiplier) {
        double baseGain = damage * 0.3D;
        // Speed is floored at 0.05; e.g. 10 damage at speed 0 gives 10 × 0.3 × 0.05 = 0.15.
        baseGain *= Math.max(speedMultiplier, 0.05D);

        // Only the first matching branch applies, so a domain hit that also carries one of the
        // tags is doubled and not multiplied again.
        if (isDomainAttack(source)) {
            baseGain *= 2.0D;
        } else if (source != null && source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
            baseGain *= 1.5D;
        } else if (source != null && source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)) {
            baseGain *= 1.5D;
        } else if (source != null && source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)) {
            baseGain *= 1.3D;
        }

        // The result is capped at 5; e.g. a 10-damage domain hit at speed 1 gives 3 × 2 = 6, which
        // is returned as 5.
        return Math.min(baseGain, 5.0D);
    }
}
