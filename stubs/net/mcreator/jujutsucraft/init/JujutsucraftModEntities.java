// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModEntities: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.entity.BlackHoleEntity;
import net.mcreator.jujutsucraft.entity.BloodBallEntity;
import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.mcreator.jujutsucraft.entity.DagonEntity;
import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;
import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.entity.EntityCrackEntity;
import net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity;
import net.mcreator.jujutsucraft.entity.EntityProjectionSorceryEntity;
import net.mcreator.jujutsucraft.entity.FlameArrowEntity;
import net.mcreator.jujutsucraft.entity.FushiguroMegumiEntity;
import net.mcreator.jujutsucraft.entity.FushiguroMegumiSukunaEntity;
import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.HanamiEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShinjukuEntity;
import net.mcreator.jujutsucraft.entity.JogoEntity;
import net.mcreator.jujutsucraft.entity.KenjakuEntity;
import net.mcreator.jujutsucraft.entity.MahitoEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.entity.PurpleEntity;
import net.mcreator.jujutsucraft.entity.RedEntity;
import net.mcreator.jujutsucraft.entity.RockFragmentEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.entity.TakakoUroEntity;
import net.mcreator.jujutsucraft.entity.TodoAoiEntity;
import net.mcreator.jujutsucraft.entity.ZeninNaobitoEntity;
import net.mcreator.jujutsucraft.entity.ZeninNaoyaEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsucraft");
    /**
     * Each builder here sets only category and size; MCreator's generated types also set tracking
     * range, update interval and a client factory, so these types fall back to the vanilla builder
     * defaults.
     */
    public static final RegistryObject<EntityType<BloodBallEntity>> BLOOD_BALL = register("blood_ball", EntityType.Builder.<BloodBallEntity>m_20704_(BloodBallEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final RegistryObject<EntityType<BlueEntity>> BLUE = register("blue", EntityType.Builder.<BlueEntity>m_20704_(BlueEntity::new, MobCategory.MISC).m_20699_(1F, 1F));
    public static final RegistryObject<EntityType<DagonEntity>> DAGON = register("dagon", EntityType.Builder.<DagonEntity>m_20704_(DagonEntity::new, MobCategory.MONSTER).m_20699_(1.2F, 2.4F));
    public static final RegistryObject<EntityType<EntityCrackEntity>> ENTITY_CRACK = register("entity_crack", EntityType.Builder.<EntityCrackEntity>m_20704_(EntityCrackEntity::new, MobCategory.MISC).m_20699_(1F, 0.2F));
    public static final RegistryObject<EntityType<EntityProjectionSorceryEntity>> ENTITY_PROJECTION_SORCERY = register("entity_projection_sorcery", EntityType.Builder.<EntityProjectionSorceryEntity>m_20704_(EntityProjectionSorceryEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<GojoSatoruEntity>> GOJO_SATORU = register("gojo_satoru", EntityType.Builder.<GojoSatoruEntity>m_20704_(GojoSatoruEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<JogoEntity>> JOGO = register("jogo", EntityType.Builder.<JogoEntity>m_20704_(JogoEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<MahitoEntity>> MAHITO = register("mahito", EntityType.Builder.<MahitoEntity>m_20704_(MahitoEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ProjectileSlashEntity>> PROJECTILE_SLASH = register("projectile_slash", EntityType.Builder.<ProjectileSlashEntity>m_20704_(ProjectileSlashEntity::new, MobCategory.MISC).m_20699_(1F, 0.3F));
    public static final RegistryObject<EntityType<PurpleEntity>> PURPLE = register("purple", EntityType.Builder.<PurpleEntity>m_20704_(PurpleEntity::new, MobCategory.MISC).m_20699_(1F, 1F));
    public static final RegistryObject<EntityType<RedEntity>> RED = register("red", EntityType.Builder.<RedEntity>m_20704_(RedEntity::new, MobCategory.MISC).m_20699_(1F, 1F));
    public static final RegistryObject<EntityType<RockFragmentEntity>> ROCK_FRAGMENT = register("rock_fragment", EntityType.Builder.<RockFragmentEntity>m_20704_(RockFragmentEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final RegistryObject<EntityType<SukunaEntity>> SUKUNA = register("sukuna", EntityType.Builder.<SukunaEntity>m_20704_(SukunaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<SukunaFushiguroEntity>> SUKUNA_FUSHIGURO = register("sukuna_fushiguro", EntityType.Builder.<SukunaFushiguroEntity>m_20704_(SukunaFushiguroEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<SukunaPerfectEntity>> SUKUNA_PERFECT = register("sukuna_perfect", EntityType.Builder.<SukunaPerfectEntity>m_20704_(SukunaPerfectEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ZeninNaobitoEntity>> ZENIN_NAOBITO = register("zenin_naobito", EntityType.Builder.<ZeninNaobitoEntity>m_20704_(ZeninNaobitoEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ZeninNaoyaEntity>> ZENIN_NAOYA = register("zenin_naoya", EntityType.Builder.<ZeninNaoyaEntity>m_20704_(ZeninNaoyaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<FushiguroMegumiEntity>> FUSHIGURO_MEGUMI = register("fushiguro_megumi", EntityType.Builder.<FushiguroMegumiEntity>m_20704_(FushiguroMegumiEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity>> EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA = register("eight_handled_sword_divergent_sila_divine_general_mahoraga", EntityType.Builder.<EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity>m_20704_(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity::new, MobCategory.MONSTER).m_20699_(1.2F, 3.6F));
    public static final RegistryObject<EntityType<OkkotsuYutaCullingGameEntity>> OKKOTSU_YUTA_CULLING_GAME = register("okkotsu_yuta_culling_game", EntityType.Builder.<OkkotsuYutaCullingGameEntity>m_20704_(OkkotsuYutaCullingGameEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<HanamiEntity>> HANAMI = register("hanami", EntityType.Builder.<HanamiEntity>m_20704_(HanamiEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.2F));
    // Named by id ("jujutsucraft:kenjaku", "jujutsucraft:itadori_yuji_shinjuku", ...) in the mod's NPC AI handlers, its
    // Sukuna kill check and its buff commands' selectors (@e[type=jujutsucraft:takako_uro]).
    public static final RegistryObject<EntityType<KenjakuEntity>> KENJAKU = register("kenjaku", EntityType.Builder.<KenjakuEntity>m_20704_(KenjakuEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ItadoriYujiShinjukuEntity>> ITADORI_YUJI_SHINJUKU = register("itadori_yuji_shinjuku", EntityType.Builder.<ItadoriYujiShinjukuEntity>m_20704_(ItadoriYujiShinjukuEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ItadoriYujiShibuyaEntity>> ITADORI_YUJI_SHIBUYA = register("itadori_yuji_shibuya", EntityType.Builder.<ItadoriYujiShibuyaEntity>m_20704_(ItadoriYujiShibuyaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<ItadoriYujiEntity>> ITADORI_YUJI = register("itadori_yuji", EntityType.Builder.<ItadoriYujiEntity>m_20704_(ItadoriYujiEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<TodoAoiEntity>> TODO_AOI = register("todo_aoi", EntityType.Builder.<TodoAoiEntity>m_20704_(TodoAoiEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<TakakoUroEntity>> TAKAKO_URO = register("takako_uro", EntityType.Builder.<TakakoUroEntity>m_20704_(TakakoUroEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<FushiguroMegumiSukunaEntity>> FUSHIGURO_MEGUMI_SUKUNA = register("fushiguro_megumi_sukuna", EntityType.Builder.<FushiguroMegumiSukunaEntity>m_20704_(FushiguroMegumiSukunaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<BlackHoleEntity>> BLACK_HOLE = register("black_hole", EntityType.Builder.<BlackHoleEntity>m_20704_(BlackHoleEntity::new, MobCategory.MISC).m_20699_(1F, 1F));
    public static final RegistryObject<EntityType<DomainExpansionEntityEntity>> DOMAIN_EXPANSION_ENTITY = register("domain_expansion_entity", EntityType.Builder.<DomainExpansionEntityEntity>m_20704_(DomainExpansionEntityEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final RegistryObject<EntityType<EntityMalevolentShrineEntity>> ENTITY_MALEVOLENT_SHRINE = register("entity_malevolent_shrine", EntityType.Builder.<EntityMalevolentShrineEntity>m_20704_(EntityMalevolentShrineEntity::new, MobCategory.MISC).m_20699_(2F, 4F));
    public static final RegistryObject<EntityType<FlameArrowEntity>> FLAME_ARROW = register("flame_arrow", EntityType.Builder.<FlameArrowEntity>m_20704_(FlameArrowEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
        return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
    }

    /** Monster defaults plus JujutsuCraft's own attributes (animation state, size). */
    private static AttributeSupplier.Builder jujutsucraftAttributes() {
        return Monster.m_33035_()
                .m_22266_(JujutsucraftModAttributes.ANIMATION_1.get())
                .m_22266_(JujutsucraftModAttributes.ANIMATION_2.get())
                .m_22266_(JujutsucraftModAttributes.SIZE.get());
    }

    /**
     * Every living type here gets the same vanilla monster attributes plus the three JujutsuCraft
     * ones, while MCreator's generated registry puts each entity class's own attribute builder, so
     * health, damage and speed here need not match the real mod.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(BLOOD_BALL.get(), jujutsucraftAttributes().m_22265_());
        event.put(BLUE.get(), jujutsucraftAttributes().m_22265_());
        event.put(DAGON.get(), jujutsucraftAttributes().m_22265_());
        event.put(ENTITY_CRACK.get(), jujutsucraftAttributes().m_22265_());
        event.put(ENTITY_PROJECTION_SORCERY.get(), jujutsucraftAttributes().m_22265_());
        event.put(GOJO_SATORU.get(), jujutsucraftAttributes().m_22265_());
        event.put(JOGO.get(), jujutsucraftAttributes().m_22265_());
        event.put(MAHITO.get(), jujutsucraftAttributes().m_22265_());
        event.put(PROJECTILE_SLASH.get(), jujutsucraftAttributes().m_22265_());
        event.put(PURPLE.get(), jujutsucraftAttributes().m_22265_());
        event.put(RED.get(), jujutsucraftAttributes().m_22265_());
        event.put(ROCK_FRAGMENT.get(), jujutsucraftAttributes().m_22265_());
        event.put(SUKUNA.get(), jujutsucraftAttributes().m_22265_());
        event.put(SUKUNA_FUSHIGURO.get(), jujutsucraftAttributes().m_22265_());
        event.put(SUKUNA_PERFECT.get(), jujutsucraftAttributes().m_22265_());
        event.put(ZENIN_NAOBITO.get(), jujutsucraftAttributes().m_22265_());
        event.put(ZENIN_NAOYA.get(), jujutsucraftAttributes().m_22265_());
        event.put(FUSHIGURO_MEGUMI.get(), jujutsucraftAttributes().m_22265_());
        event.put(EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get(), jujutsucraftAttributes().m_22265_());
        event.put(OKKOTSU_YUTA_CULLING_GAME.get(), jujutsucraftAttributes().m_22265_());
        event.put(HANAMI.get(), jujutsucraftAttributes().m_22265_());
        event.put(KENJAKU.get(), jujutsucraftAttributes().m_22265_());
        event.put(ITADORI_YUJI_SHINJUKU.get(), jujutsucraftAttributes().m_22265_());
        event.put(ITADORI_YUJI_SHIBUYA.get(), jujutsucraftAttributes().m_22265_());
        event.put(ITADORI_YUJI.get(), jujutsucraftAttributes().m_22265_());
        event.put(TODO_AOI.get(), jujutsucraftAttributes().m_22265_());
        event.put(TAKAKO_URO.get(), jujutsucraftAttributes().m_22265_());
        event.put(FUSHIGURO_MEGUMI_SUKUNA.get(), jujutsucraftAttributes().m_22265_());
        event.put(BLACK_HOLE.get(), jujutsucraftAttributes().m_22265_());
        event.put(DOMAIN_EXPANSION_ENTITY.get(), jujutsucraftAttributes().m_22265_());
        event.put(ENTITY_MALEVOLENT_SHRINE.get(), jujutsucraftAttributes().m_22265_());
    }
}
