/*
 * Registered on the mod event bus, it handles common setup by queueing ModConfig.loadConfig
 * through enqueueWork, so the load runs as deferred setup work rather than inside the event
 * handler itself.
 */
package net.mcreator.jujutsufaith.config;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ConfigInitializer {
	
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            System.out.println("[Sukuna Enhanced] Loading configuration...");
            ModConfig.loadConfig();
        });
    }
}
