/* Stand-in for DataFixerUpper's DynamicOps (stubs/): names the format a codec reads and writes. */
package com.mojang.serialization;

public interface DynamicOps<T> {

    /** The ops this one wraps, or itself; the stand-in codecs only speak JSON. */
    default DynamicOps<T> format() {
        return this;
    }
}
