// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only the members this mod calls. Game mode, abilities,
// chat and action-bar messages (kept, and printed), and Forge's player tick events.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.util.*;

/**
 * Hurt never checks abilities invulnerable here; Minecraft's player ignores damage then unless the
 * source bypasses invulnerability.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    protected GameType gameType = GameType.SURVIVAL;
    private final List<String> received = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() { // createAttributes
        // No luck attribute here, unlike Minecraft's player.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); } // getName

    public Abilities m_150110_() { return abilities; } // getAbilities
    public boolean m_7500_() { return gameType == GameType.CREATIVE; } // isCreative
    public void m_6885_() { } // onUpdateAbilities (sends the abilities to the client)
    public boolean m_5833_() { return gameType == GameType.SPECTATOR; } // isSpectator

    public void m_213846_(Component message) { // sendSystemMessage
        received.add(message.getString());
        System.out.println("[" + name + " chat] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) { // displayClientMessage
        received.add(message.getString());
        System.out.println("[" + name + (actionBar ? " action bar] " : " chat] ") + message.getString());
    }

    /** What this player was told, oldest first (the host's own record, for the console and the tests). */
    public List<String> receivedMessages() {
        return received;
    }

    @Override
    public void m_8119_() { // tick
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_8107_() {
        if (!m_5833_()) super.m_8107_();
    }

    public static class Abilities {
        public boolean f_35934_; // invulnerable
        public boolean f_35935_; // flying
        public boolean f_35936_; // mayfly
        public boolean f_35937_; // instabuild
    }
}
