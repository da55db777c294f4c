/*
 * Stand-in codec (stubs/) for game objects that only hold their JSON document: encoding gives a
 * copy of the document, parsing wraps a copy of one. It speaks JsonOps alone.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

public final class JsonDocumentCodec<A> implements Codec<A> {

    private final Function<JsonObject, A> wrap;
    private final Function<A, JsonObject> document;

    public JsonDocumentCodec(Function<JsonObject, A> wrap, Function<A, JsonObject> document) {
        this.wrap = wrap;
        this.document = document;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        if (ops.format() != JsonOps.INSTANCE) {
            return DataResult.error("this codec writes JSON only");
        }
        return DataResult.success((T) document.apply(input).deepCopy());
    }

    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        if (ops.format() != JsonOps.INSTANCE) {
            return DataResult.error("this codec reads JSON only");
        }
        if (!(input instanceof JsonElement element) || !element.isJsonObject()) {
            return DataResult.error("not a JSON object: " + input);
        }
        return DataResult.success(wrap.apply(element.getAsJsonObject().deepCopy()));
    }
}
