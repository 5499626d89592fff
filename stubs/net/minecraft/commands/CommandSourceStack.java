// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where, with which permission.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, rotation, level, permission, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission, String textName,
                               Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81329_(Entity e) { // withEntity
        return new CommandSourceStack(source, position, rotation, level, permission, e.m_7755_().getString(), e.m_5446_(), server, e, silent);
    }

    public CommandSourceStack m_81324_() { // withSuppressedOutput
        return new CommandSourceStack(source, position, rotation, level, permission, textName, displayName, server, entity, true);
    }

    public CommandSourceStack m_81358_(int p) { // withPermission
        return new CommandSourceStack(source, position, rotation, level, p, textName, displayName, server, entity, silent);
    }

    public boolean m_6761_(int level) { return permission >= level; } // hasPermission
    public Vec3 m_81371_() { return position; } // getPosition
    public ServerLevel m_81372_() { return level; } // getLevel
    public MinecraftServer m_81377_() { return server; } // getServer
    public Entity m_81373_() { return entity; } // getEntity
    public String m_81368_() { return textName; } // getTextName
    public Component m_81357_() { return displayName; } // getDisplayName

    public ServerPlayer m_81375_() throws com.mojang.brigadier.exceptions.CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer p) return p;
        throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("A player is required to run this command here")).create();
    }

    public ServerPlayer m_230896_() { // getPlayer
        return entity instanceof ServerPlayer p ? p : null;
    }

    /**
     * informAdmins is ignored in this stub, where Minecraft also sends the message on to operators
     * when it is true.
     */
    public void m_288197_(java.util.function.Supplier<Component> message, boolean informAdmins) { // sendSuccess
        if (!silent && source.m_6999_()) source.m_213846_(message.get());
    }

    /**
     * The message is flattened to plain text with a colour code in front, where Minecraft keeps
     * the component and styles it red.
     */
    public void m_81352_(Component message) { // sendFailure
        if (!silent && source.m_7028_()) source.m_213846_(Component.m_237113_("§c" + message.getString()));
    }
}
