// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a sound id (the sound engine is the client's).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent m_262824_(ResourceLocation location) { // createVariableRangeEvent
        return new SoundEvent(location);
    }

    /**
     * The range is ignored; the game's event keeps it.
     */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { // createFixedRangeEvent
        return new SoundEvent(location);
    }

    public ResourceLocation m_11660_() { return location; } // getLocation

    @Override
    public String toString() {
        return location.toString();
    }
}
