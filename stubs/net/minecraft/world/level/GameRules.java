// Stand-in for Minecraft's net.minecraft.world.level.GameRules: registered rule keys and each server's values.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import java.util.*;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46132_ = m_46189_("doMobGriefing", Category.MOBS, BooleanValue.m_46250_(true)); // RULE_MOBGRIEFING
    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public enum Category { PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) { // register
        Key<T> key = new Key<>(name, category);
        if (TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) { // getRule
        // Values are created here on first request from the rule's default, while the game's
        // GameRules creates a value for every registered rule when it is constructed.
        return (T) values.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); } // getBoolean
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); } // getInt

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() { return id; } // getId
        public Category m_46333_() { return category; } // getCategory

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_(); // serialize

        public abstract void deserialize(String s);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean v) {
            value = v;
        }

        public static Type<BooleanValue> m_46250_(boolean def) { // create
            return new Type<>(() -> new BooleanValue(def));
        }

        public boolean m_46223_() { return value; } // get

        /**
         * The server is ignored here, while the game's set also runs the rule's change callback
         * for that server.
         */
        public void m_46246_(boolean v, MinecraftServer server) { value = v; } // set

        public String m_5831_() { return Boolean.toString(value); }

        public void deserialize(String s) { value = Boolean.parseBoolean(s); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int v) {
            value = v;
        }

        public static Type<IntegerValue> m_46312_(int def) { // create
            return new Type<>(() -> new IntegerValue(def));
        }

        public int m_46288_() { return value; } // get

        /**
         * The server is ignored here, and no change callback runs, unlike the game.
         */
        public void m_151489_(int v, MinecraftServer server) { value = v; } // set

        public String m_5831_() { return Integer.toString(value); }

        /**
         * Text that is not a number throws here, while the game's integer rule parses it as 0.
         */
        public void deserialize(String s) { value = Integer.parseInt(s); }
    }

    /** Sets a rule by name from text, as the /gamerule command does; false if no rule has that name. */
    public boolean setByName(String name, String text) {
        for (Key<?> k : TYPES.keySet()) {
            if (k.m_46328_().equals(name)) {
                getAny(k).deserialize(text);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Value<?> getAny(Key<?> k) {
        return m_46170_((Key) k);
    }
}
