/* Stand-in for Minecraft's PlacedFeature (stubs/): holds its JSON document; the codec copies it. */
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonDocumentCodec;

public record PlacedFeature(JsonObject document) {

    public static final Codec<PlacedFeature> f_191772_ =
            new JsonDocumentCodec<>(PlacedFeature::new, PlacedFeature::document);
}
