// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Ids match the game's tags, yet this stub's DamageSource puts no source in any tag.
 */
public class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ = create("is_fire"); // IS_FIRE
    public static final TagKey<DamageType> f_268415_ = create("is_explosion"); // IS_EXPLOSION
    public static final TagKey<DamageType> f_268549_ = create("is_fall"); // IS_FALL
    public static final TagKey<DamageType> f_268581_ = create("is_drowning"); // IS_DROWNING
    public static final TagKey<DamageType> f_268731_ = create("is_freezing"); // IS_FREEZING
    public static final TagKey<DamageType> f_268524_ = create("is_projectile"); // IS_PROJECTILE

    private static TagKey<DamageType> create(String path) {
        return TagKey.m_203882_("damage_type", new ResourceLocation("minecraft", path));
    }
}
