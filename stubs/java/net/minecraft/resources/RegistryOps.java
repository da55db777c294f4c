/* Stand-in for Minecraft's RegistryOps (stubs/): a format bound to the registries it refers into. */
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {

    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    @Override
    public DynamicOps<T> format() {
        return delegate.format();
    }

    public HolderLookup.Provider registries() {
        return registries;
    }
}
