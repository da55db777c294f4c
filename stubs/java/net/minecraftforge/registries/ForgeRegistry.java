/*
 * Stand-in for a Forge registry (stubs/): ids to values and back, a default value for an unknown
 * id, and the tags read from data.
 */
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public final class ForgeRegistry<V> {

    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new HashMap<>();
    private final Map<TagKey<V>, List<V>> tags = new HashMap<>();
    private final ResourceLocation defaultId;

    ForgeRegistry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /** Host side: adds a value under an id; an id already held keeps its value. */
    public V register(ResourceLocation id, V value) {
        V existing = byId.putIfAbsent(id, value);
        if (existing != null) {
            return existing;
        }
        ids.put(value, id);
        return value;
    }

    /** Host side: binds a tag to its members. */
    public void bindTag(TagKey<V> key, List<V> members) {
        tags.put(key, List.copyOf(members));
    }

    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    public V getValue(ResourceLocation id) {
        V value = byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public ITagManager<V> tags() {
        return key -> {
            List<V> members = tags.get(key);
            return new ITag<V>() {
                @Override
                public boolean isBound() {
                    return members != null;
                }

                @Override
                public boolean isEmpty() {
                    return members == null || members.isEmpty();
                }

                @Override
                public Iterator<V> iterator() {
                    return members == null ? List.<V>of().iterator() : members.iterator();
                }
            };
        };
    }
}
