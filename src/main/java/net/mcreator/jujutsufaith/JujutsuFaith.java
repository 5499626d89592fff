/*
 * Boots the mod: in the constructor it attaches the deferred registers and lifecycle listeners to
 * the mod event bus and the gameplay handler classes to the Forge bus, and later setup events fill
 * in shared static state. The common setup step detects two optional mods, resolves a cross-mod
 * effect, registers network packets and the advancement trigger, and logs what was registered.
 * Other code reads the public static flags and the cached effect, which keep their false or null
 * defaults until common setup has run.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsufaith.advancements.RCTAdvancementTrigger;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.events.RCTAdvancementHandler;
import net.mcreator.jujutsufaith.events.RCTXPHandler;
import net.mcreator.jujutsufaith.events.SukunaGradeSkillHandler;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.init.ModItems;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.mcreator.jujutsufaith.init.ModSounds;
import net.mcreator.jujutsufaith.init.ModTabs;
import net.mcreator.jujutsufaith.init.RCTGameRules;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.world.boss.BossArenaHandler;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("jujutsufaith")
@Mod.EventBusSubscriber(modid = JujutsuFaith.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsuFaith {
    public static final String MODID = "jujutsufaith";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public static int CLIENT_CRACK_TEXTURE_TYPE = 0;

    // ADAPTATION SYSTEM FLAGS
    public static boolean MINE_PIECE_LOADED = false;
    /**
     * Written only inside the common setup work, so any read before that sees false.
     */
    public static boolean PEHKUI_LOADED = false;

    // Cache the Armament Haki effect reference
    public static MobEffect ARMAMENT_HAKI_EFFECT = null;

    /**
     * Forge builds this once during mod loading, so all register and listener wiring must happen
     * here, before the registry and setup events it waits for are fired.
     */
    public JujutsuFaith() {
        LOGGER.info("========================================");
        LOGGER.info("   Sukuna Enhanced Mod Starting...");
        LOGGER.info("========================================");

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        // Deferred registers must be bound to the mod bus before registry events fire, or their
        // entries never reach the game registries.
        ModEntities.REGISTRY.register(modEventBus);
        ModSounds.REGISTRY.register(modEventBus);
        ModItems.REGISTRY.register(modEventBus);
        ModTabs.REGISTRY.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);

        // Capability registration, common setup and client setup are mod-bus lifecycle events, so
        // they go on modEventBus rather than the Forge bus.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);

        // Register game rules
        modEventBus.addListener(RCTGameRules::init);
        modEventBus.addListener(ModGameRules::init);

        // Passing Class objects subscribes only their static @SubscribeEvent methods; instance
        // methods on those classes would not receive events.
        forgeBus.register(RCTAdvancementHandler.class);
        forgeBus.register(RCTXPHandler.class);
        forgeBus.register(BossArenaHandler.class);
        forgeBus.register(SukunaGradeSkillHandler.class);

        LOGGER.info("✓ All handlers registered successfully");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the block to the main thread after parallel setup, so writing the
        // static fields and registering the trigger do not race with other mods.
        event.enqueueWork(() -> {
            LOGGER.info("Starting common setup...");

            // CHECK FOR MINE PIECE
            MINE_PIECE_LOADED = ModList.get().isLoaded("minepiece");

            // CHECK FOR PEHKUI
            PEHKUI_LOADED = ModList.get().isLoaded("pehkui");

            // Cache the Armament Haki effect once if Mine Piece is present
            if (MINE_PIECE_LOADED) {
                // Looks up "minepiece:armament_haki" by name; the null check below covers the mod
                // being present but no such effect being registered.
                ARMAMENT_HAKI_EFFECT = ForgeRegistries.MOB_EFFECTS.getValue(
                        new ResourceLocation("minepiece", "armament_haki")
                );

                if (ARMAMENT_HAKI_EFFECT != null) {
                    LOGGER.info("✓ Mine Piece detected! Armament Haki loaded for adaptation.");
                } else {
                    LOGGER.warn("⚠ Mine Piece loaded but Armament Haki effect not found.");
                }
            }

            if (PEHKUI_LOADED) {
                LOGGER.info("✓ Pehkui detected! Enhanced size scaling enabled.");
            } else {
                LOGGER.info("⚠ Pehkui not found. Using fallback size system.");
            }

            // Packets are registered here, after registries exist, and before any sync packet such
            // as the skill-tree one can be sent.
            PacketHandler.register();
            LOGGER.info("✓ Network packets registered");

            // Adds the singleton trigger to the vanilla criteria table so advancement JSON can
            // reference its ID; this runs once per launch.
            CriteriaTriggers.m_10595_(RCTAdvancementTrigger.INSTANCE);
            LOGGER.info("✓ RCT advancement trigger registered");

            LOGGER.info("Registered Items:");
            // Calling item.get() is valid here because deferred entries are filled in by the time
            // common setup runs.
            ModItems.REGISTRY.getEntries().forEach(item ->
                    LOGGER.info("  - {}: {}", item.getId(), item.get())
            );

            LOGGER.info("Registered Creative Tabs:");
            ModTabs.REGISTRY.getEntries().forEach(tab ->
                    LOGGER.info("  - {}: {}", tab.getId(), tab.get())
            );

            LOGGER.info("========================================");
            LOGGER.info("   Mahoraga Adaptation System Status:");
            LOGGER.info("   - Universal Adaptation: ENABLED");
            LOGGER.info("   - Infinity Tracking: FIXED");
            // Only this line depends on runtime state; the other status lines are fixed text.
            LOGGER.info("   - Size Scaling: " + (PEHKUI_LOADED ? "ENHANCED (Pehkui)" : "FALLBACK"));
            LOGGER.info("   - Max Size: 9.0x (NPCs) / 6.3x (Players)");
            LOGGER.info("========================================");

            LOGGER.info("✓ Common setup complete");
        });
    }

    private void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            LOGGER.info("✓ Client setup complete for {}", MODID);
        });
    }

    /**
     * Any exception is logged and rethrown as a RuntimeException, which aborts mod loading instead
     * of leaving the capabilities unregistered.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        try {
            event.register(RCTMasteryCapability.IRCTMastery.class);
            LOGGER.info("✓ RCTMastery capability registered successfully");

            event.register(DomainControlCapability.IDomainControl.class);
            LOGGER.info("✓ DomainControl capability registered successfully");
        } catch (Exception e) {
            LOGGER.error("!!! FAILED to register capabilities !!!", e);
            throw new RuntimeException("Critical failure: Could not register capabilities", e);
        }
    }

    /**
     * Builds an ID in this mod's namespace, for example rl("slash") gives jujutsufaith:slash.
     */
    public static ResourceLocation rl(String path) {
        return new ResourceLocation(MODID, path);
    }
}
