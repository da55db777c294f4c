/* Stand-in for Minecraft's RegistryAccess (stubs/): a frozen set of loaded registries. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {

    /**
     * A concrete class keyed by registry key, where Minecraft's RegistryAccess.Frozen is an
     * interface.
     */
    final class Frozen implements RegistryAccess {

        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        public Frozen(List<Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key(), registry));
        }

        /** Host side: one registry. */
        @SuppressWarnings("unchecked")
        public <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
            return (Registry<T>) registries.get(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(
                ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.ofNullable((HolderLookup.RegistryLookup<T>) registries.get(key));
        }
    }
}
