// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members this mod calls. One client of the integrated
// game: its local player and level, the open screen (setScreen lays it out through Screen.init), a window of fixed size,
// the game renderer's post effect, queued client tasks, and helpers for the host to press keys, run client ticks and
// render a frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    public LocalPlayer f_91074_; // player
    public ClientLevel f_91073_; // level
    public final Font f_91062_ = new Font(); // font
    public Screen f_91080_; // screen
    public final Options f_91066_ = new Options(); // options
    public final GameRenderer f_91063_ = new GameRenderer(); // gameRenderer
    public final ParticleEngine f_91061_ = new ParticleEngine(); // particleEngine
    private final Window window = new Window(1920, 1080, 3);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft m_91087_() { return instance; } // getInstance

    /**
     * True with any pausing screen; vanilla also needs an unpublished singleplayer game.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); } // isPaused (a pausing screen is open)

    public Window m_91268_() { return window; } // getWindow

    /**
     * Always the player; vanilla returns the camera entity, which spectating changes.
     */
    public Entity m_91288_() { return f_91074_; } // getCameraEntity

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; } // getEntityRenderDispatcher

    /**
     * Null just closes here; vanilla turns null into the title screen without a level, or the
     * death screen for a dead player.
     */
    public void m_91152_(Screen screen) { // setScreen
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * Always queued here; vanilla runs submit and execute at once on the client thread unless
     * blocking.
     */
    public <V> CompletableFuture<V> m_18691_(Supplier<V> task) { // submit (runs on a later client pass)
        CompletableFuture<V> f = new CompletableFuture<>();
        synchronized (tasks) {
            tasks.add(() -> {
                try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); }
            });
        }
        return f;
    }

    public void m_6937_(Runnable task) { // execute
        synchronized (tasks) { tasks.add(task); }
    }

    // ── Host side (the launcher and tests drive the client through these) ──

    /** Joins the client to a world: its local player and level. */
    public void standinJoin(LocalPlayer player, ClientLevel level) {
        this.f_91074_ = player;
        this.f_91073_ = level;
    }

    /** Leaves the world: closes any screen and drops player and level. */
    public void standinLeave() {
        m_91152_(null);
        this.f_91074_ = null;
        this.f_91073_ = null;
    }

    /** Runs the queued client tasks (what the client thread does between frames). */
    public void standinRunTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }

    /** One client tick: ClientTickEvent START, queued tasks, the open screen's tick, ClientTickEvent END. */
    public void standinTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        standinRunTasks();
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * A key goes down and up again, as the keyboard handler does it: with a screen open the screen gets keyPressed,
     * otherwise every key mapping bound to the key is clicked and held; then InputEvent.Key fires (press), the
     * mappings are released and InputEvent.Key fires again (release).
     */
    public void standinPressKey(int key) {
        standinKeyDown(key);
        standinKeyUp(key);
    }

    public void standinKeyDown(int key) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(key, 0, 0);
        } else {
            InputConstants.Key k = InputConstants.Type.KEYSYM.m_84895_(key);
            KeyMapping.m_90835_(k);
            KeyMapping.m_90837_(k, true);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
    }

    public void standinKeyUp(int key) {
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(key), false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, 0));
    }

    /** One frame: the in-game HUD (RenderGuiOverlayEvent.Post, once a layer), then the open screen; returns what was drawn. */
    public GuiGraphics standinRender() {
        GuiGraphics graphics = new GuiGraphics();
        for (VanillaGuiOverlay layer : VanillaGuiOverlay.values())
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, 1.0f, layer.type()));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, -1, -1, 1.0f);
        return graphics;
    }

    /** Types a character into the open screen. */
    public void standinType(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** Clicks (press and release, left button) at gui-scaled coordinates on the open screen. */
    public boolean standinClick(double x, double y) {
        if (f_91080_ == null) return false;
        boolean r = f_91080_.m_6375_(x, y, 0);
        if (f_91080_ != null) f_91080_.m_6348_(x, y, 0);
        return r;
    }
}
