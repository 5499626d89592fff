// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: the damage-type keys this mod names, by their field names.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Key ids are the field names themselves rather than the game's ids, and the stub DamageSources
 * never makes a source with one of these keys.
 */
public class DamageTypes {
    static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final ResourceKey<DamageType> f_268450_ = key("f_268450_");
    public static final ResourceKey<DamageType> f_268482_ = key("f_268482_");
    public static final ResourceKey<DamageType> f_268493_ = key("f_268493_");
    public static final ResourceKey<DamageType> f_268515_ = key("f_268515_");
    public static final ResourceKey<DamageType> f_268530_ = key("f_268530_");
    public static final ResourceKey<DamageType> f_268565_ = key("f_268565_");
    public static final ResourceKey<DamageType> f_268631_ = key("f_268631_");
    public static final ResourceKey<DamageType> f_268641_ = key("f_268641_");
    public static final ResourceKey<DamageType> f_268659_ = key("f_268659_");
    public static final ResourceKey<DamageType> f_268671_ = key("f_268671_");
    public static final ResourceKey<DamageType> f_268684_ = key("f_268684_");
    public static final ResourceKey<DamageType> f_268714_ = key("f_268714_");
    public static final ResourceKey<DamageType> f_268722_ = key("f_268722_");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
