/* Stand-in for Minecraft's Registry (stubs/): values by id, in registration order. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> implements HolderLookup.RegistryLookup<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Host side: adds a value. */
    public void register(ResourceLocation id, T value) {
        holders.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
    }

    /** Host side: the holder of an id, if registered. */
    public Optional<Holder.Reference<T>> holder(ResourceLocation id) {
        return Optional.ofNullable(holders.get(id));
    }

    public Stream<Holder.Reference<T>> m_203611_() {
        return holders.values().stream();
    }

    @Override
    public Stream<Holder.Reference<T>> m_214062_() {
        return m_203611_();
    }
}
