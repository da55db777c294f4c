/*
 * Stand-in for Forge's mod loading (stubs/), host side: constructs the @Mod class and registers
 * the named @Mod.EventBusSubscriber classes on the Forge bus, as the game does at start.
 */
package net.minecraftforge.fml;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {

    private ModLoader() {
    }

    public static Object load(Class<?> modClass, Class<?>... subscribers) {
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not a @Mod class");
        }
        Object mod;
        try {
            mod = modClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("the mod failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber marker = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (marker == null) {
                throw new IllegalArgumentException(subscriber + " is not an @Mod.EventBusSubscriber");
            }
            if (marker.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                MinecraftForge.EVENT_BUS.register(subscriber);
            }
        }
        return mod;
    }
}
