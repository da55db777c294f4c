/* Stand-in for Forge's ITag (stubs/): the members of one tag. */
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {

    boolean isBound();

    boolean isEmpty();
}
