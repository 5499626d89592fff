// Stand-in for Forge's net.minecraftforge.eventbus.api.GenericEvent: an event with a type parameter that listeners filter on.
package net.minecraftforge.eventbus.api;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Class<T> getGenericType() {
        return type;
    }
}
