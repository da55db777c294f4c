/* Stand-in for Minecraft's ResourceLocation (stubs/): a namespace:path id. */
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class ResourceLocation implements Comparable<ResourceLocation> {

    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses {@code namespace:path}; without a colon the namespace is minecraft. */
    public ResourceLocation(String id) {
        // A leading colon leaves an empty namespace, which fails the check, whereas Minecraft uses
        // minecraft for it.
        this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')),
                id.substring(id.indexOf(':') + 1));
    }

    /** The id, or null when it is not a valid one. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Orders by the whole namespace:path text, where Minecraft compares the path first and
        // then the namespace.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
