// Stand-in host: the host's part of starting the mod, as Forge does it -- constructs the mods, registers their
// @Mod.EventBusSubscriber classes by bus and side, fires the mod lifecycle in Forge's order, starts the integrated server
// with one player, ticks it, and reads console lines as a server console does. Runs inside the transforming loader.
package standin;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

public final class Game {
    private static Game instance;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private Game(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Starts the game once (the same boot as the console start); later calls return the running game. */
    public static synchronized Game boot() {
        if (instance == null) instance = start();
        return instance;
    }

    private static Game start() {
        // The game's bootstrap: its built-in blocks, attributes and particle types are in their registries before mods load.
        for (Object builtIn : new Object[] {net.minecraft.world.level.block.Blocks.f_50016_, net.minecraft.world.entity.ai.attributes.Attributes.f_22276_,
                net.minecraft.core.particles.ParticleTypes.f_123747_}) Objects.requireNonNull(builtIn);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The mods, in dependency order: the one this mod extends first.
        construct("net.mcreator.jujutsucraft.JujutsucraftMod");
        construct("net.mcreator.jujutsufaith.JujutsuFaith");
        for (Class<?> c : modClasses()) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // The mod lifecycle, in Forge's order.
        for (ForgeRegistry<?> r : ForgeRegistries.all()) modBus.post(new RegisterEvent(r));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
        modBus.post(particles);
        // The client builds its entity renderers and particle providers from what the mods registered.
        net.minecraft.client.Minecraft.m_91087_().m_91290_().standinBuildRenderers(renderers.getProviders());
        net.minecraft.client.Minecraft.m_91087_().f_91061_.standinRegister(particles.getSpriteSets(), ForgeRegistries.PARTICLE_TYPES::getKey);
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.runEnqueuedWork();

        // The integrated server.
        MinecraftServer server = new MinecraftServer();
        Host.server = server;
        callIfPresent("standin.DataDimensions", "loadDimensions", server);
        postIfPresent("net.minecraftforge.event.server.ServerStartingEvent", server);
        postIfPresent("net.minecraftforge.event.RegisterCommandsEvent", server.m_129892_().m_82094_());
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, "Dev");
        // A new player is put at this fixed position, unlike the game, which places a joining
        // player at the world's spawn point.
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        server.m_6846_().m_11314_().add(player);
        overworld.m_7967_(player);
        Host.player = player;
        // The client of the integrated game: the same player, as its client-side twin in a client level.
        net.minecraft.client.multiplayer.ClientLevel clientLevel = new net.minecraft.client.multiplayer.ClientLevel(overworld.m_46472_(), server.m_129900_());
        net.minecraft.client.player.LocalPlayer local = new net.minecraft.client.player.LocalPlayer(clientLevel, "Dev");
        local.m_20084_(player.m_20148_());
        local.m_7678_(0.5, 64, 0.5, 0, 0);
        net.minecraft.client.Minecraft.m_91087_().standinJoin(local, clientLevel);
        player.standinSendToClient(); // what the server sends a player's client as it logs in
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        System.out.println("Dev joined the game");
        return new Game(server, player);
    }

    /** Runs n server ticks. */
    public void tick(int n) {
        // The server ticks only when this is called, on the caller's thread, unlike the game,
        // whose server ticks on its own thread about twenty times a second.
        for (int i = 0; i < n; i++) server.tick();
    }

    /** Runs one console line as the logged-in player (operator, as in a single-player world with cheats on). */
    public int command(String line) {
        CommandSource out = new CommandSource() {
            public void m_213846_(Component c) {
                player.m_213846_(c);
            }

            public boolean m_6999_() { return true; }

            public boolean m_7028_() { return true; }

            public boolean m_6102_() { return true; }
        };
        CommandSourceStack src = new CommandSourceStack(out, player.m_20182_(), Vec2.f_82462_, (ServerLevel) player.m_9236_(), 4,
                player.m_7755_().getString(), player.m_5446_(), server, player);
        return server.m_129892_().m_230957_(src, line);
    }

    public void stop() {
        player.m_9230_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Only the logout and stopping events are posted here: nothing halts or saves the server
        // and no ServerStoppedEvent follows, unlike Forge, which fires that after the server has
        // stopped.
        postIfPresent("net.minecraftforge.event.server.ServerStoppingEvent", server);
    }

    public static void main(String[] args) throws Exception {
        Game game = boot();
        game.tick(20);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // A line reading stop ends the loop before the command dispatcher sees it, so no
            // registered stop command runs; every other line gets 20 ticks after it instead of the
            // server ticking on its own.
            if (line.equals("stop")) break;
            game.command(line);
            game.tick(20);
        }
        game.stop();
        System.out.println("Stopping server");
    }

    private static void construct(String name) {
        try {
            Class.forName(name, true, Game.class.getClassLoader()).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // not part of this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + name, e.getCause() != null ? e.getCause() : e);
        }
    }

    private static Object newIfPresent(String name, Object... args) {
        try {
            Class<?> c = Class.forName(name, true, Game.class.getClassLoader());
            // The first public constructor with the same number of parameters is used, with no
            // check of their types; an event whose constructors take another count is silently not
            // posted, while Forge posts these events itself.
            for (var k : c.getConstructors()) if (k.getParameterCount() == args.length) return k.newInstance(args);
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static void postIfPresent(String event, Object arg) {
        Event e = (Event) newIfPresent(event, arg);
        if (e != null) MinecraftForge.EVENT_BUS.post(e);
    }

    private static void callIfPresent(String cls, String method, Object arg) {
        try {
            Class<?> c = Class.forName(cls, true, Game.class.getClassLoader());
            for (var m : c.getMethods()) if (m.getName().equals(method) && m.getParameterCount() == 1) m.invoke(null, arg);
        } catch (ClassNotFoundException e) {
            // not part of this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The mods' classes (never their mixins, which Mixin forbids loading directly), from the class-path folders. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = Game.class.getClassLoader().getResources("net/mcreator");
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                // Only class folders are scanned, so a mod packed in a jar is skipped, unlike
                // Forge, which scans mod jars; for a root ending in classes/net/mcreator, base is
                // the classes folder and net/mcreator/x/Y.class becomes net.mcreator.x.Y.
                if (!"file".equals(u.getProtocol())) continue;
                Path base = Paths.get(u.toURI()).getParent().getParent();
                List<String> names = new ArrayList<>();
                try (var files = Files.walk(Paths.get(u.toURI()))) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String n = base.relativize(p).toString().replace(File.separatorChar, '.');
                        names.add(n.substring(0, n.length() - 6));
                    });
                }
                Collections.sort(names);
                for (String n : names) {
                    if (n.startsWith("net.mcreator.jujutsufaith.mixins.") || n.endsWith("Test")) continue;
                    out.add(Class.forName(n, false, Game.class.getClassLoader()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return out;
    }
}
