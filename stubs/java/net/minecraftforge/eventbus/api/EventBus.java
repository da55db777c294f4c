/*
 * Stand-in for Forge's event bus (stubs/): register(Class) takes the static @SubscribeEvent methods
 * of a subscriber class; post(event) calls those whose parameter type the event is.
 */
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class EventBus {

    private final List<Method> handlers = new ArrayList<>();

    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1 && !handlers.contains(method)) {
                method.setAccessible(true);
                handlers.add(method);
            }
        }
    }

    /**
     * Runs handlers in registration order; Forge orders them by priority, and its post returns
     * whether the event was cancelled.
     */
    public void post(Object event) {
        for (Method handler : List.copyOf(handlers)) {
            if (!handler.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
