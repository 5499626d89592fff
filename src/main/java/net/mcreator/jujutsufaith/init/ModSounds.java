/*
 * Registers the mod's sound events, each identified by a jujutsufaith ResourceLocation whose path
 * repeats its register name. Callers play a sound by resolving one of these holders. That works
 * only after register(IEventBus) has attached REGISTRY to the mod bus and the entries exist. Each
 * path must also match a key in the mod's sounds.json before any audio plays.
 */
package net.mcreator.jujutsufaith.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutsufaith");

    public static final RegistryObject<SoundEvent> GRAVITY_WELL_ACTIVATE =
            REGISTRY.register("gravity_well_activate",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "gravity_well_activate")));

    /**
     * The build sounds are numbered 1 to 3, but the registry creates no order or link between
     * them, so any sequencing is up to the caller.
     */
    public static final RegistryObject<SoundEvent> GRAVITY_WELL_BUILD_1 =
            REGISTRY.register("gravity_well_build_1",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "gravity_well_build_1")));

    public static final RegistryObject<SoundEvent> GRAVITY_WELL_BUILD_2 =
            REGISTRY.register("gravity_well_build_2",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "gravity_well_build_2")));

    public static final RegistryObject<SoundEvent> GRAVITY_WELL_BUILD_3 =
            REGISTRY.register("gravity_well_build_3",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "gravity_well_build_3")));


    /**
     * The id here is jujutsufaith:redteleport, with no underscore, unlike the field name, so the
     * sounds.json key must be spelled the same way.
     */
    public static final RegistryObject<SoundEvent> RED_TELEPORT =
            REGISTRY.register("redteleport",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "redteleport"))
            );
    public static final RegistryObject<SoundEvent> NANAMI_SPEECH =
            REGISTRY.register("nanami_speech",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "nanami_speech")));

    /**
     * The short and long Sukuna taunts are six separate events, and each needs its own sounds.json
     * entry.
     */
    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_SHORT_1 =
            REGISTRY.register("sukuna_taunt_short_1",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_short_1")));

    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_SHORT_2 =
            REGISTRY.register("sukuna_taunt_short_2",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_short_2")));

    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_SHORT_3 =
            REGISTRY.register("sukuna_taunt_short_3",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_short_3")));

    // Long versions
    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_LONG_1 =
            REGISTRY.register("sukuna_taunt_long_1",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_long_1")));

    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_LONG_2 =
            REGISTRY.register("sukuna_taunt_long_2",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_long_2")));

    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_LONG_3 =
            REGISTRY.register("sukuna_taunt_long_3",
                    () -> SoundEvent.m_262824_(new ResourceLocation("jujutsufaith", "sukuna_taunt_long_3")));

    public static final RegistryObject<SoundEvent> MALEVOLENT_SLASH =
            REGISTRY.register("malevolent_slash",
                    () -> SoundEvent.m_262824_(
                            new ResourceLocation("jujutsufaith", "malevolent_slash")));

    /**
     * Call this once with the mod event bus during mod construction; before that, get() on any
     * holder here fails.
     */
    public static void register(IEventBus eventBus) {
        REGISTRY.register(eventBus);
    }
}
