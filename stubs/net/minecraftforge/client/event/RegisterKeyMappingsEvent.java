// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: only the members this mod calls. Keeps the
// registered mappings (the options' key list).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered;

    public RegisterKeyMappingsEvent(List<KeyMapping> registered) { this.registered = registered; }

    public RegisterKeyMappingsEvent() { this(new ArrayList<>()); }

    public void register(KeyMapping key) { registered.add(key); }

    public List<KeyMapping> getRegistered() { return registered; }
}
