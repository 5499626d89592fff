// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSoundPacket: only the members this mod calls. A sound
// at a point for one client to play.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x, y, z;
    private final float volume, pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        // Exact coordinates; the game stores them in eighths of a block.
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public Holder<SoundEvent> m_263229_() { return sound; } // getSound
    public SoundSource m_132112_() { return source; } // getSource
    public float m_132115_() { return volume; } // getVolume
    public float m_132116_() { return pitch; } // getPitch
}
