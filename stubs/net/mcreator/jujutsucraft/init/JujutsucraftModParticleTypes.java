// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModParticleTypes {
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "jujutsucraft");
    public static final RegistryObject<SimpleParticleType> PARTICLE_BIG_SMOKE = REGISTRY.register("particle_big_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_BLOOD_RED = REGISTRY.register("particle_blood_red", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_BROKEN_GLASS = REGISTRY.register("particle_broken_glass", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_CURSE_POWER_BLUE = REGISTRY.register("particle_curse_power_blue", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_CURSE_POWER_ORANGE = REGISTRY.register("particle_curse_power_orange", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_CURSE_POWER_RED = REGISTRY.register("particle_curse_power_red", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_CURSE_POWER_WHITE = REGISTRY.register("particle_curse_power_white", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_DISMANTLE_ITADORI = REGISTRY.register("particle_dismantle_itadori", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_FIRE_SPARK = REGISTRY.register("particle_fire_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME = REGISTRY.register("particle_flame", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_PURPLE = REGISTRY.register("particle_flame_purple", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_GRAVITY = REGISTRY.register("particle_gravity", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_MAGMA = REGISTRY.register("particle_magma", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_NANAMI_2 = REGISTRY.register("particle_nanami_2", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_SLASH = REGISTRY.register("particle_slash", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_SLASH_LARGE = REGISTRY.register("particle_slash_large", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_PURPLE = REGISTRY.register("particle_thunder_purple", () -> new SimpleParticleType(false));
}
