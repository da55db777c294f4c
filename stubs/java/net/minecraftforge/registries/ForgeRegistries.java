/*
 * Stand-in for Forge's ForgeRegistries (stubs/): the block registry, holding air, stone,
 * deepslate, netherrack and every block the stand-in vanilla data names, with the forge:ores tag
 * read from data/forge/tags/blocks/ores.json.
 */
package net.minecraftforge.registries;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.Tags;

public final class ForgeRegistries {

    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "air"));

    static {
        for (String base : List.of("air", "stone", "deepslate", "netherrack")) {
            BLOCKS.register(new ResourceLocation("minecraft", base), new Block());
        }
        // Forge fills this registry by registration; this stub builds it from the vanilla pack's
        // feature files and the ores tag.
        List<Path> vanilla = List.of(RegistryDataLoader.vanillaPack());
        RegistryDataLoader.read(vanilla, "worldgen/configured_feature").values()
                .forEach(document -> blockNames(document, BLOCKS));
        List<Block> ores = new ArrayList<>();
        // Entries are taken as block ids; Forge also resolves #-prefixed entries as nested tags.
        JsonElement tag = RegistryDataLoader.read(vanilla, "tags/blocks").get(Tags.Blocks.ORES.location());
        if (tag != null) {
            tag.getAsJsonObject().getAsJsonArray("values").forEach(value ->
                    ores.add(BLOCKS.register(new ResourceLocation(value.getAsString()), new Block())));
        }
        BLOCKS.bindTag(Tags.Blocks.ORES, ores);
    }

    private ForgeRegistries() {
    }

    /** Registers every block state "Name" found in a document. */
    private static void blockNames(JsonElement element, ForgeRegistry<Block> blocks) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> blockNames(child, blocks));
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("Name") && entry.getValue().isJsonPrimitive()) {
                    blocks.register(new ResourceLocation(entry.getValue().getAsString()), new Block());
                } else {
                    blockNames(entry.getValue(), blocks);
                }
            }
        }
    }
}
