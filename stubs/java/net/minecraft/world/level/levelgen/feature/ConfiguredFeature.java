/* Stand-in for Minecraft's ConfiguredFeature (stubs/): holds its JSON document; the codec copies it. */
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonDocumentCodec;

public final class ConfiguredFeature {

    public static final Codec<ConfiguredFeature> f_65373_ =
            new JsonDocumentCodec<>(ConfiguredFeature::new, ConfiguredFeature::document);

    private final JsonObject document;

    public ConfiguredFeature(JsonObject document) {
        this.document = document;
    }

    /** Host side: the document as loaded. */
    public JsonObject document() {
        return document;
    }
}
