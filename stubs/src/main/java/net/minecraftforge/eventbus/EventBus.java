// Part of the stand-in host: a plain replacement for Forge's event bus implementation, written from the mod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A synchronous event bus. A listener receives an event when the event is an instance of the
 * listener's event type, so listeners of a superclass see every subclass. Listeners run in
 * priority order (HIGHEST first), in registration order within one priority.
 *
 * Listeners added with {@code addListener(Consumer)} have no type the JVM can tell us: a lambda or
 * method reference is compiled to a hidden class whose {@code accept(Object)} casts its argument
 * to the handler's parameter type. Such a listener is kept untyped; an event is handed to it and a
 * ClassCastException thrown by that very cast (the top visible frame is {@link #deliverUntyped})
 * means "not my type": the answer is cached per event class and the event goes on. A
 * ClassCastException thrown inside the handler body has the handler on top of its stack and is
 * rethrown as usual. The overloads taking an explicit Class avoid the probing altogether.
 */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : allMethods(type)) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            // Forge registers only the static methods for a Class and only instance ones for an object.
            if (isStatic != isClass) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but its parameter is not a single Event");
            }
            m.setAccessible(true);
            @SuppressWarnings("unchecked")
            Class<? extends Event> eventType = (Class<? extends Event>) params[0];
            Object owner = isStatic ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), eventType, e -> invoke(m, owner, e)));
            found++;
        }
        if (found == 0) {
            // Forge accepts this silently too; a note helps when a registration does nothing.
            System.err.println("[EventBus " + name + "] no @SubscribeEvent methods found on " + type.getName());
        }
    }

    private static List<Method> allMethods(Class<?> type) {
        List<Method> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                out.add(m);
            }
        }
        return out;
    }

    private static void invoke(Method m, Object owner, Event e) {
        try {
            m.invoke(owner, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException("Listener " + m + " threw", cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Consumer<Event> c = (Consumer<Event>) consumer;
        Listener l = new Listener(EventPriority.NORMAL, false, null, null);
        l.call = e -> deliverUntyped(l, c, e);
        add(l);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, (Consumer<Event>) consumer));
    }

    private void deliverUntyped(Listener l, Consumer<Event> c, Event e) {
        Boolean known = l.accepts.get(e.getClass());
        if (Boolean.FALSE.equals(known)) {
            return;
        }
        try {
            c.accept(e);
            l.accepts.put(e.getClass(), Boolean.TRUE);
        } catch (ClassCastException ex) {
            if (known == null && isBridgeCast(ex)) {
                l.accepts.put(e.getClass(), Boolean.FALSE);
                return;
            }
            throw ex;
        }
    }

    /** True when the cast failed in the lambda's own accept(Object), not inside the handler. */
    private static boolean isBridgeCast(ClassCastException ex) {
        StackTraceElement[] st = ex.getStackTrace();
        int i = 0;
        // With -XX:+ShowHiddenFrames the lambda's frame is visible; skip it.
        if (st.length > 0 && st[0].getClassName().contains("$$Lambda")) {
            i = 1;
        }
        return st.length > i && st[i].getClassName().equals(EventBus.class.getName())
                && st[i].getMethodName().equals("deliverUntyped");
    }

    private void add(Listener l) {
        // Keep the list sorted by priority; equal priorities keep registration order.
        synchronized (listeners) {
            int idx = listeners.size();
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i).priority.ordinal() > l.priority.ordinal()) {
                    idx = i;
                    break;
                }
            }
            listeners.add(idx, l);
        }
    }

    @Override
    public boolean post(Event event) {
        EventPriority previous = event.getPhase();
        try {
            for (Listener l : listeners) {
                if (l.type != null && !l.type.isInstance(event)) {
                    continue;
                }
                if (event.isCanceled() && !l.receiveCanceled) {
                    continue;
                }
                event.setPhase(l.priority);
                l.call.accept(event);
            }
        } finally {
            event.setPhase(previous);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.call = call;
        }
    }
}
