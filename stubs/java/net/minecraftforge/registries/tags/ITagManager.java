/* Stand-in for Forge's ITagManager (stubs/): looks a tag up by its key. */
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {

    ITag<V> getTag(TagKey<V> key);
}
