// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.JujutsucraftMod: only the members this mod calls.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.command.JjcHealCommand;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.ChannelBuilder.named(new ResourceLocation(MODID, MODID))
            .networkProtocolVersion(() -> "1").clientAcceptedVersions("1"::equals).serverAcceptedVersions("1"::equals).simpleChannel();

    static {
        PACKET_HANDLER.registerMessage(0, SetupAnimationsProcedure.JujutsucraftModAnimationMessage.class,
                SetupAnimationsProcedure.JujutsucraftModAnimationMessage::buffer, SetupAnimationsProcedure.JujutsucraftModAnimationMessage::new,
                SetupAnimationsProcedure.JujutsucraftModAnimationMessage::handler);
    }

    private static final java.util.Collection<Map.Entry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();
    private static final java.util.Set<IEventBus> attached = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** As the loader constructs the mod: attaches every register and subscriber. */
    public JujutsucraftMod() {
        init(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /** Attaches the registers to the mod bus and the Forge-bus handlers, once per bus. */
    public static synchronized void init(IEventBus modBus) {
        if (!attached.add(modBus)) return;
        JujutsucraftModAttributes.REGISTRY.register(modBus);
        JujutsucraftModMobEffects.REGISTRY.register(modBus);
        JujutsucraftModParticleTypes.REGISTRY.register(modBus);
        JujutsucraftModItems.REGISTRY.register(modBus);
        JujutsucraftModEntities.REGISTRY.register(modBus);
        modBus.register(JujutsucraftModEntities.class);
        MinecraftForge.EVENT_BUS.register(JujutsucraftModVariables.EventBusVariableHandlers.class);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, JujutsucraftMod::tick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class, e -> JjcHealCommand.register(e.getDispatcher()));
    }

    /** Runs the action on the server thread after the given number of server ticks. */
    public static void queueServerWork(int tick, Runnable action) {
        // Here any thread may queue work; the real mod class queues only when called on a server
        // thread and otherwise drops the action.
        workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
    }

    private static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        List<Map.Entry<Runnable, Integer>> actions = new ArrayList<>();
        workQueue.forEach(work -> {
            work.setValue(work.getValue() - 1);
            if (work.getValue() <= 0) actions.add(work);
        });
        actions.forEach(e -> e.getKey().run());
        workQueue.removeAll(actions);
    }
}
