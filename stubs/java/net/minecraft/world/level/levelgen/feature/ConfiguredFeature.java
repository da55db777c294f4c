/* Stand-in for Minecraft's ConfiguredFeature (stubs/): holds its JSON document; the codec copies it. */
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonDocumentCodec;

public record ConfiguredFeature(JsonObject document) {

    public static final Codec<ConfiguredFeature> f_65373_ =
            new JsonDocumentCodec<>(ConfiguredFeature::new, ConfiguredFeature::document);
}
