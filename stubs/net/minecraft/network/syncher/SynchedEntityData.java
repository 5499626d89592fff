// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synched values (one process, so
// both sides read the same store).
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { // defineId
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) {
                id = n;
                break;
            }
        }
        NEXT_ID.put(owner, id + 1);
        // The added 1000 per level of class depth makes these ids unlike the game's small ids,
        // which throw once they pass 254; this stub checks no cap.
        return new EntityDataAccessor<>(id + 1000 * depth(owner), serializer);
    }

    private static int depth(Class<?> c) {
        int d = 0;
        for (; c != null; c = c.getSuperclass()) d++;
        return d;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { // get
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id " + key.id() + " for " + entity.getClass().getName());
        return (T) values.get(key.id());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { // set
        Object old = values.put(key.id(), value);
        if (!java.util.Objects.equals(old, value)) entity.m_7350_(key);
    }
}
