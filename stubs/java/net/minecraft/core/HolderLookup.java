/* Stand-in for Minecraft's HolderLookup (stubs/): registries looked up by their keys. */
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {

    interface RegistryLookup<T> {

        Stream<Holder.Reference<T>> m_214062_();
    }

    interface Provider {

        <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>m_254861_(key)
                    .orElseThrow(() -> new IllegalStateException("Registry " + key.m_135782_() + " not found"));
        }
    }
}
