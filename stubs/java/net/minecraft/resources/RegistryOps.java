/*
 * Stand-in for Minecraft's RegistryOps (stubs/): a format bound to the registries. The stand-in
 * features keep their references as ids in their documents, so nothing is looked up through it.
 */
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {

    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public DynamicOps<T> format() {
        return delegate.format();
    }
}
