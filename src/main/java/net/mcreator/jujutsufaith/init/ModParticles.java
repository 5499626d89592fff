/*
 * Registers six particle types in the jujutsufaith namespace, each a SimpleParticleType with no
 * extra parameters. The true argument asks the client to show these particles even when its
 * particle setting would otherwise cut them back. This class has no register method of its own, so
 * PARTICLE_TYPES has to be attached to the mod event bus from outside before any holder resolves.
 */
package net.mcreator.jujutsufaith.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "jujutsufaith");

    public static final RegistryObject<SimpleParticleType> BLOOD =
            PARTICLE_TYPES.register("blood", () -> new SimpleParticleType(true));

    /**
     * This shares its name with the LIGHT_ORB entity, but the two live in different registries, so
     * their ids do not clash.
     */
    public static final RegistryObject<SimpleParticleType> LIGHT_ORB =
            PARTICLE_TYPES.register("light_orb", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> HOLY_LIGHT =
            PARTICLE_TYPES.register("holy_light", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> LASER_BEAM =
            PARTICLE_TYPES.register("laser_beam", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> RADIANT_SPARK =
            PARTICLE_TYPES.register("radiant_spark", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> DIVINE_GLOW =
            PARTICLE_TYPES.register("divine_glow", () -> new SimpleParticleType(true));
}
