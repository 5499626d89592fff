// Stand-in for Forge's net.minecraftforge.event.level.LevelEvent: only the members this mod calls.
package net.minecraftforge.event.level;

public class LevelEvent {
    /**
     * Unlike Forge's, this Unload is not an Event, so it cannot be posted.
     */
    public static class Unload {
    }
}
