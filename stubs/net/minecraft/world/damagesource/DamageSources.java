// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the level's damage-source factory.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Keys built here never equal DamageTypes keys, so is(ResourceKey) fails where the game's would
 * match.
 */
public class DamageSources {
    private static Holder<DamageType> type(String name) {
        return new Holder.Reference<>(ResourceKey.m_135785_(DamageTypes.REGISTRY, new ResourceLocation(name)), new DamageType(name));
    }

    public DamageSource m_269264_() { return new DamageSource(type("generic")); } // generic
    public DamageSource m_269425_() { return new DamageSource(type("magic")); } // magic
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(type("indirectMagic"), direct, causing); } // indirectMagic
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(type("mob"), mob); } // mobAttack
    public DamageSource m_269075_(Player player) { return new DamageSource(type("player"), player); } // playerAttack
}
