/*
 * Declares the mod's entity types in one deferred register and supplies attribute sets for five of
 * them. Each static RegistryObject holds a supplier that builds its EntityType only when the
 * register's entries are created, which happens after register(IEventBus) has attached REGISTRY to
 * the mod bus. The class annotation then lets Forge call registerAttributes on that same bus, by
 * which time .get() on the holders resolves. Renderer and attribute code read these holders, so
 * renaming or removing one must be followed everywhere it is resolved.
 */
package net.mcreator.jujutsufaith.init;

import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.entity.DismantleBarrageEntity;
import net.mcreator.jujutsufaith.entity.EntityDismantleEntity;
import net.mcreator.jujutsufaith.entity.GravityWellCoreEntity;
import net.mcreator.jujutsufaith.entity.LightOrbEntity;
import net.mcreator.jujutsufaith.entity.PurificationBeamEntity;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
    /**
     * Every name passed to register below becomes an id in the jujutsufaith namespace; for
     * example, gravity_well_core becomes jujutsufaith:gravity_well_core.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsufaith");

    /**
     * setShouldReceiveVelocityUpdates(true) makes Forge send this type's velocity to tracking
     * clients along with its position updates.
     */
    public static final RegistryObject<EntityType<GravityWellCoreEntity>> GRAVITY_WELL_CORE =
            REGISTRY.register("gravity_well_core", () -> EntityType.Builder.<GravityWellCoreEntity>m_20704_(GravityWellCoreEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("gravity_well_core"));

    public static final RegistryObject<EntityType<PurificationBeamEntity>> PURIFICATION_BEAM =
            REGISTRY.register("purification_beam", () -> EntityType.Builder.<PurificationBeamEntity>m_20704_(PurificationBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(128)
                    .m_20717_(3)
                    .m_20712_("purification_beam"));

    /**
     * ENTITY_DISMANTLE and DISMANTLE_BARRAGE go in MobCategory.MONSTER, while every other type
     * here uses MISC. setCustomClientFactory lets the client build the entity from Forge's spawn
     * packet through the given constructor reference.
     */
    public static final RegistryObject<EntityType<EntityDismantleEntity>> ENTITY_DISMANTLE =
            REGISTRY.register("entity_dismantle", () -> EntityType.Builder.<EntityDismantleEntity>m_20704_(EntityDismantleEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 0.6f)
                    .m_20702_(64)
                    .m_20717_(3)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(EntityDismantleEntity::new)
                    .m_20712_("entity_dismantle"));

    /**
     * This entry sets tracking range 64 and update interval 3 through Forge's named builder
     * methods. The order of the chain does not matter, so long as the final call that takes the id
     * and builds the type comes last.
     */
    public static final RegistryObject<EntityType<DismantleBarrageEntity>> DISMANTLE_BARRAGE =
            REGISTRY.register("dismantle_barrage", () -> EntityType.Builder.<DismantleBarrageEntity>m_20704_(DismantleBarrageEntity::new, MobCategory.MONSTER)
                    .setShouldReceiveVelocityUpdates(true)
                    .setTrackingRange(64)
                    .setUpdateInterval(3)
                    .setCustomClientFactory(DismantleBarrageEntity::new)
                    .m_20699_(0.6f, 0.6f)
                    .m_20712_("dismantle_barrage"));

    // ✅ Light Orb Entity
    public static final RegistryObject<EntityType<LightOrbEntity>> LIGHT_ORB =
            REGISTRY.register("light_orb.json", () -> EntityType.Builder.<LightOrbEntity>m_20704_(LightOrbEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(4)
                    .m_20717_(10)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("light_orb.json"));

    public static final RegistryObject<EntityType<BlockPhysicsEntity>> BLOCK_PHYSICS_ENTITY =
            REGISTRY.register("block_physics_entity", () -> EntityType.Builder.<BlockPhysicsEntity>m_20704_(BlockPhysicsEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("block_physics_entity"));

    public static final RegistryObject<EntityType<NaoyaAfterimageEntity>> NAOYA_AFTERIMAGE =
            REGISTRY.register("naoya_afterimage", () -> EntityType.Builder.<NaoyaAfterimageEntity>m_20704_(NaoyaAfterimageEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20719_()
                    .m_20712_("naoya_afterimage"));

    /**
     * Call this once with the mod event bus during mod construction. If it never runs, none of the
     * holders above are filled and .get() on them fails. The three messages print as soon as the
     * register is attached, not when the entries exist, and they name only three of the seven
     * types.
     */
    public static void register(IEventBus eventBus) {
        REGISTRY.register(eventBus);
        System.out.println("✅ Gravity Well Core Entity registered!");
        System.out.println("✅ Dismantle Barrage Entity registered!");
        System.out.println("✅ Light Orb Entity registered!");
    }

    /**
     * Living entity types need an attribute set before they can be spawned, so this pairs five
     * holders with built attribute maps. The event fires after registration, which is why .get()
     * is called directly.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GRAVITY_WELL_CORE.get(), GravityWellCoreEntity.createAttributes().m_22265_());
        System.out.println("✅ Gravity Well Core attributes registered!");

        event.put(ENTITY_DISMANTLE.get(), EntityDismantleEntity.createAttributes().m_22265_());
        System.out.println("✅ Entity Dismantle attributes registered!");

        event.put(DISMANTLE_BARRAGE.get(), DismantleBarrageEntity.createAttributes().m_22265_());
        System.out.println("✅ Dismantle Barrage attributes registered!");

        // Light Orb and Block Physics don't need custom attributes
        System.out.println("✅ Light Orb entity registered (no attributes needed for projectile)");
        System.out.println("✅ Block Physics Entity registered (no attributes needed)");

        // Rather than using a factory on the entity class, the afterimage's map is built here from
        // LivingEntity's base set with two values overridden, 20.0 and 0.0. Dropping this put
        // while the type stays registered leaves the type without attributes.
        event.put(NAOYA_AFTERIMAGE.get(),
                LivingEntity.m_21183_()
                        .m_22268_(Attributes.f_22276_, 20.0)
                        .m_22268_(Attributes.f_22279_, 0.0)
                        .m_22265_());
        System.out.println("✅ Naoya Afterimage attributes registered!");

    }


}
