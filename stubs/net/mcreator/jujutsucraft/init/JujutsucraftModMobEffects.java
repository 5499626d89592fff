// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects: only the members this mod calls.
// The domain effect runs the domain expiry procedure when it ends.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.potion.EffectInfinityMobEffect;
import net.mcreator.jujutsucraft.potion.PhysicalGiftedEffectMobEffect;
import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsucraft");
    public static final RegistryObject<MobEffect> ATTACKING = REGISTRY.register("attacking", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x71E41C) {
    });
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = REGISTRY.register("cooldown_time", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x873834) {
    });
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = REGISTRY.register("cooldown_time_combat", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xA26069) {
    });
    public static final RegistryObject<MobEffect> CURSED_POISON = REGISTRY.register("cursed_poison", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xED1D11) {
    });
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = REGISTRY.register("cursed_technique", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x6617C0) {
    });
    public static final RegistryObject<MobEffect> DEATH_PAINTING_BLOOD = REGISTRY.register("death_painting_blood", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xCA93C4) {
    });
    public static final RegistryObject<MobEffect> DEEP_CONCENTRATION = REGISTRY.register("deep_concentration", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x63DBA5) {
    });
    public static final RegistryObject<MobEffect> DOMAIN_AMPLIFICATION = REGISTRY.register("domain_amplification", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x202BEC) {
    });
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = REGISTRY.register("domain_expansion", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xB5BA7A) {
        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            DomainExpansionEffectExpiresProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
    });
    public static final RegistryObject<MobEffect> FATIGUE = REGISTRY.register("fatigue", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x407FD4) {
    });
    public static final RegistryObject<MobEffect> GUARD = REGISTRY.register("guard", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xDB9CCA) {
    });
    public static final RegistryObject<MobEffect> HIGH_SPEED = REGISTRY.register("high_speed", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xD3CE83) {
    });
    public static final RegistryObject<MobEffect> NEUTRALIZATION = REGISTRY.register("neutralization", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5B93B8) {
    });
    public static final RegistryObject<MobEffect> PROJECTION_SORCERY = REGISTRY.register("projection_sorcery", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xBD2C99) {
    });
    public static final RegistryObject<MobEffect> REVERSE_CURSED_TECHNIQUE = REGISTRY.register("reverse_cursed_technique", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x0DC3F7) {
    });
    public static final RegistryObject<MobEffect> SIX_EYES = REGISTRY.register("six_eyes", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x04CFAD) {
    });
    public static final RegistryObject<MobEffect> STAR_RAGE = REGISTRY.register("star_rage", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x559E9B) {
    });
    public static final RegistryObject<MobEffect> STUN = REGISTRY.register("stun", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x603262) {
    });
    public static final RegistryObject<MobEffect> SUKUNA_EFFECT = REGISTRY.register("sukuna_effect", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x1EEF05) {
    });
    public static final RegistryObject<MobEffect> UNSTABLE = REGISTRY.register("unstable", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x7C833A) {
    });
    public static final RegistryObject<MobEffect> ZONE = REGISTRY.register("zone", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x25BABF) {
    });
    public static final RegistryObject<MobEffect> INFINITY_EFFECT = REGISTRY.register("infinity_effect", EffectInfinityMobEffect::new);
    public static final RegistryObject<MobEffect> PHYSICAL_GIFTED_EFFECT = REGISTRY.register("physical_gifted_effect", PhysicalGiftedEffectMobEffect::new);

    // Looked up only by id ("jujutsucraft:jackpot", "jujutsucraft:brain_damage"), so registered without a field.
    static {
        REGISTRY.register("jackpot", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE8C547) {
        });
        REGISTRY.register("brain_damage", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8E3B46) {
        });
    }
}
