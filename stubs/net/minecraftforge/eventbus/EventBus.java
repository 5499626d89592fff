// Stand-in for Forge's event bus implementation: real dispatch by event type, priority, cancelation and receiveCanceled.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, Class<?> generic) {
        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this(owner, type, priority, receiveCanceled, call, null);
        }

        boolean takes(Event e) {
            if (!type.isInstance(e)) return false;
            // Takes a generic event whose type is a subclass of the filter, where Forge needs the
            // exact class.
            return generic == null || !(e instanceof GenericEvent<?> g) || generic.isAssignableFrom(g.getGenericType());
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    // Lambdas added without a type: the event classes each one was found not to take.
    private final Map<Consumer<?>, Set<Class<?>>> refused = new IdentityHashMap<>();

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // Also takes non-public methods, through setAccessible, where Forge looks only at
            // public ones.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                // A @SubscribeEvent method without exactly one Event parameter is skipped
                // silently, where Forge throws.
                if (ann == null || Modifier.isStatic(m.getModifiers()) != isClass || m.getParameterCount() != 1) continue;
                if (!Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                Class<?> generic = null;
                if (m.getGenericParameterTypes()[0] instanceof ParameterizedType pt && pt.getActualTypeArguments()[0] instanceof Class<?> g) generic = g;
                listeners.add(new Listener(target, m.getParameterTypes()[0], ann.priority(), ann.receiveCanceled(), e -> invoke(m, receiver, e), generic));
            }
            if (isClass) break;
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        registered.remove(target);
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Keeps no event type, so the lambda is tried on each posted event; Forge works the type
        // out when the listener is added.
        listeners.add(new Listener(consumer, null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, type, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (EventPriority p : EventPriority.values()) {
            for (Listener l : listeners) {
                if (l.priority != p) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                if (l.type != null) {
                    if (l.takes(event)) l.call.accept(event);
                } else {
                    callUntyped(l, event);
                }
            }
        }
        return event.isCanceled();
    }

    // A listener added as a bare lambda carries no event type; the lambda's own cast tells whether it takes this event.
    private void callUntyped(Listener l, Event event) {
        Set<Class<?>> no;
        synchronized (this) {
            no = refused.computeIfAbsent((Consumer<?>) l.owner, k -> new HashSet<>());
        }
        if (no.contains(event.getClass())) return;
        try {
            l.call.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            // A ClassCastException whose top frame is in this class marks the event class as
            // refused for this lambda; any other is rethrown.
            if (st.length > 0 && st[0].getClassName().equals(EventBus.class.getName())) {
                synchronized (this) {
                    no.add(event.getClass());
                }
                return;
            }
            throw e;
        }
    }
}
