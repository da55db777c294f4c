/*
 * Stand-in for Minecraft's loading of the worldgen registries from data (stubs/), host side. The
 * registries are read from folders laid out as data packs: first the stand-in's own vanilla data
 * (vanilla/ on the class path), then each selected pack on top, a pack's file replacing the same id.
 */
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class RegistryDataLoader {

    private RegistryDataLoader() {
    }

    /** The stand-in vanilla data set. */
    public static Path vanillaPack() {
        return classpathFolders("vanilla").get(0);
    }

    /** The registries of the vanilla data with the given pack folders on top. */
    public static RegistryAccess.Frozen load(List<Path> packs) {
        List<Path> roots = new ArrayList<>();
        roots.add(vanillaPack());
        roots.addAll(packs);

        Registry<DimensionType> types = new Registry<>(Registries.DIMENSION_TYPE);
        // Only min_y and height are read from a dimension type, though Minecraft's dimension types
        // carry many more fields.
        read(roots, "dimension_type").forEach((id, json) ->
                types.register(id, new DimensionType(json.get("min_y").getAsInt(), json.get("height").getAsInt())));
        Registry<ConfiguredFeature> configured = new Registry<>(Registries.f_256911_);
        read(roots, "worldgen/configured_feature").forEach((id, json) -> configured.register(id, new ConfiguredFeature(json)));
        Registry<PlacedFeature> placed = new Registry<>(Registries.f_256988_);
        read(roots, "worldgen/placed_feature").forEach((id, json) -> placed.register(id, new PlacedFeature(json)));

        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        read(roots, "worldgen/biome").forEach((id, json) -> {
            List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
            for (JsonElement step : json.getAsJsonArray("features")) {
                List<Holder<PlacedFeature>> features = new ArrayList<>();
                // Each entry must be a placed feature id. A tag (#...) or an inline feature
                // object, both of which Minecraft's biome data accepts, fails here.
                step.getAsJsonArray().forEach(feature -> features.add(lookup(placed, feature, id)));
                steps.add(HolderSet.direct(features));
            }
            biomes.register(id, new Biome(new BiomeGenerationSettings(steps)));
        });

        Registry<LevelStem> stems = new Registry<>(Registries.f_256862_);
        read(roots, "dimension").forEach((id, json) -> {
            JsonObject generator = json.getAsJsonObject("generator");
            JsonObject settings = generator.getAsJsonObject("settings");
            Set<Holder<Biome>> possible = new LinkedHashSet<>();
            // The biome source is read as a flat list of biome ids. An entry that is an object
            // with climate parameters, as in Minecraft's multi_noise source, fails here.
            generator.getAsJsonObject("biome_source").getAsJsonArray("biomes")
                    .forEach(biome -> possible.add(lookup(biomes, biome, id)));
            stems.register(id, new LevelStem(lookup(types, json.get("type"), id),
                    new ChunkGenerator(new BiomeSource(possible),
                            settings.get("min_y").getAsInt(), settings.get("height").getAsInt())));
        });
        return new RegistryAccess.Frozen(List.of(types, configured, placed, biomes, stems));
    }

    private static <T> Holder<T> lookup(Registry<T> registry, JsonElement id, ResourceLocation user) {
        return registry.holder(new ResourceLocation(id.getAsString())).orElseThrow(() -> new IllegalStateException(
                user + " names " + id.getAsString() + ", which is not in " + registry.key().m_135782_()));
    }

    /** Every {@code data/<namespace>/<folder>/<path>.json} of the packs by id, a later pack winning. */
    public static Map<ResourceLocation, JsonObject> read(List<Path> packs, String folder) {
        Map<ResourceLocation, JsonObject> documents = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path root = namespace.resolve(folder);
                    if (!Files.isDirectory(root)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                            String path = root.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = new ResourceLocation(namespace.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - ".json".length()));
                            documents.put(id, JsonParser.parseString(
                                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return documents;
    }

    /** Every class path root's folder of this name, as a path (inside a jar too). */
    public static List<Path> classpathFolders(String name) {
        List<Path> folders = new ArrayList<>();
        try {
            for (URL url : Collections.list(RegistryDataLoader.class.getClassLoader().getResources(name))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException alreadyOpen) {
                        // opened by an earlier call
                    }
                }
                folders.add(Path.of(uri));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        if (folders.isEmpty()) {
            throw new IllegalStateException(name + " is not on the class path");
        }
        return folders;
    }
}
