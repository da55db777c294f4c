package com.quavirio.veincraft.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Turns a set of features into a Minecraft datapack and writes it, and removes
 * one again.
 *
 * <p>It owns nothing about what a feature does: it receives ready JSON and knows
 * only how to name it, arrange it and put it on disk, in
 * {@code minecraft:placed_feature} and {@code minecraft:configured_feature}.
 *
 * <p>A manifest stands behind every pack (schema in {@link #MANIFEST}). Removal
 * deletes what the manifest names and nothing else, prunes the directories the
 * pack emptied, and refuses a non-empty directory that carries no manifest at all.
 */
public final class DatapackWriter {

    /** Pack format written into {@code pack.mcmeta}. */
    public static final int PACK_FORMAT = 15;

    /**
     * The manifest every pack carries, written last and owning every other file.
     * <pre>
     * {
     *   "version": 1,
     *   "generator": "veincraft",
     *   "files": ["pack.mcmeta", "data/gems/worldgen/placed_feature/starr_gem.json", ...]
     * }
     * </pre>
     */
    public static final String MANIFEST = "veincraft.manifest.json";

    /** Schema version written into {@link #MANIFEST}. */
    public static final int MANIFEST_VERSION = 1;

    /** The two element kinds a feature can produce a file for. */
    public static final String PLACED_FEATURE = "placed_feature";

    public static final String CONFIGURED_FEATURE = "configured_feature";

    private static final String PACK_MCMETA = "pack.mcmeta";

    /** Legal characters for a namespace and a path. */
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");

    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private DatapackWriter() {
    }

    /**
     * What to write. The maps are keyed by feature id so a caller can never emit
     * two files for one feature.
     *
     * @param description written into {@code pack.mcmeta}
     */
    public record Pack(String description,
                       Map<String, JsonObject> placedFeatures,
                       Map<String, JsonObject> configuredFeatures) {

        public Pack {
            Objects.requireNonNull(description, "description");
            // Map.copyOf takes a snapshot, so later changes to the caller's maps do not reach the
            // pack. It throws on a null map, key or value.
            placedFeatures = Map.copyOf(placedFeatures);
            configuredFeatures = Map.copyOf(configuredFeatures);
        }

        /** A pack with no features: describes the pack being removed. */
        public static Pack empty(String description) {
            return new Pack(description, Map.of(), Map.of());
        }

        /** Whether there is nothing to write, so the pack should be removed instead. */
        public boolean isEmpty() {
            return placedFeatures.isEmpty() && configuredFeatures.isEmpty();
        }

        /** Features this pack holds, not counting {@code pack.mcmeta}. */
        public int size() {
            return placedFeatures.size() + configuredFeatures.size();
        }
    }

    /**
     * What happened.
     *
     * @param root the directory written
     * @param written pack-relative paths, in path order
     * @param removed pack-relative paths that existed and were deleted
     */
    public record Result(Path root, List<String> written, List<String> removed) {

        public Result {
            written = List.copyOf(written);
            removed = List.copyOf(removed);
        }
    }

    /**
     * Writes the pack at {@code root}, creating it if it does not exist.
     *
     * <p>Only files the previous write named are deleted before this one lands, so
     * the writer never clobbers a file it did not put there.
     *
     * @param root a directory to own, or one that does not yet exist
     * @throws IOException if the path cannot be read or written
     * @throws IllegalStateException if {@code root} exists and is not a pack
     */
    public static Result write(Path root, Pack pack) throws IOException {
        Objects.requireNonNull(root, "root");
        Objects.requireNonNull(pack, "pack");

        // A TreeMap keeps paths sorted, which gives both the written list and the manifest their
        // path order.
        Map<String, String> files = new TreeMap<>();
        // pack.mcmeta goes in the same map as the features, so the manifest lists it and remove
        // deletes it too.
        files.put(PACK_MCMETA, render(packMcmeta(pack.description())));
        for (var entry : pack.placedFeatures().entrySet()) {
            // relativePath validates each id and throws before clearPrevious runs, so a pack with
            // a bad id leaves the previous pack on disk untouched.
            // "stone" and "minecraft:stone" name one file, so the second is refused, not lost.
            if (files.put(relativePath(PLACED_FEATURE, entry.getKey()), render(entry.getValue())) != null) {
                throw new IllegalArgumentException("feature id \"" + entry.getKey() + "\" names a file another id names");
            }
        }
        for (var entry : pack.configuredFeatures().entrySet()) {
            if (files.put(relativePath(CONFIGURED_FEATURE, entry.getKey()), render(entry.getValue())) != null) {
                throw new IllegalArgumentException("feature id \"" + entry.getKey() + "\" names a file another id names");
            }
        }

        // Paths the new write will produce are kept, so they are overwritten in place and not
        // reported as removed; only files the new pack no longer names go. This also deletes the
        // old manifest, which the final write replaces.
        List<String> removed = clearPrevious(root, files.keySet());

        // createDirectories does nothing when root exists and creates it when it does not;
        // clearPrevious never deletes root itself.
        Files.createDirectories(root);
        for (var entry : files.entrySet()) {
            Path target = resolve(root, entry.getKey());
            Files.createDirectories(target.getParent());
            Files.writeString(target, entry.getValue(), StandardCharsets.UTF_8);
        }

        // The manifest comes last: a crash between the files and this line leaves a
        // pack this build will refuse to overwrite rather than one it half-trusts.
        Files.writeString(root.resolve(MANIFEST), render(manifest(files.keySet())), StandardCharsets.UTF_8);

        return new Result(root, List.copyOf(files.keySet()), removed);
    }

    /**
     * Writes the pack at {@code root}, or removes what is there when the pack is
     * empty.
     */
    public static Result install(Path root, Pack pack) throws IOException {
        Objects.requireNonNull(root, "root");
        Objects.requireNonNull(pack, "pack");
        if (pack.isEmpty()) {
            // An empty pack writes nothing, so written is empty and removed lists what the old
            // manifest named.
            return new Result(root, List.of(), remove(root));
        }
        return write(root, pack);
    }

    /**
     * Removes this writer's files from {@code root} and returns what went.
     *
     * <p>It deletes exactly what the manifest names, prunes the directories it
     * empties, and deletes {@code root} itself when nothing is left in it. A path
     * that does not exist is not an error: the pack is already gone.
     *
     * @return {@code root}-relative paths removed, empty when there was nothing there
     * @throws IOException          if the files cannot be read or deleted
     * @throws IllegalStateException if {@code root} is not a directory, or is a
     *                              non-empty directory without a readable manifest
     */
    public static List<String> remove(Path root) throws IOException {
        Objects.requireNonNull(root, "root");
        if (!Files.exists(root)) {
            return List.of();
        }
        // With nothing kept, every file the manifest names is deleted. A root that is a file
        // throws from clearPrevious.
        List<String> removed = clearPrevious(root, Set.of());
        // root itself goes only when nothing is left in it; a file the manifest did not name keeps
        // it in place.
        if (isEmptyDirectory(root)) {
            Files.delete(root);
        }
        return removed;
    }

    /** Whether {@code root} carries the manifest of a pack this build wrote. */
    public static boolean isVeinCraftPack(Path root) {
        // Only the manifest's presence as a regular file is checked, not its contents.
        return root != null && Files.isRegularFile(root.resolve(MANIFEST));
    }

    // --- Paths and ids ----------------------------------------------------

    /** The pack-relative path one feature is written to. */
    public static String relativePath(String kind, String id) {
        ResourceId resource = ResourceId.parse(id);
        // For example, "gems:ores/ruby" as a placed feature becomes
        // data/gems/worldgen/placed_feature/ores/ruby.json, and "stone" becomes
        // data/minecraft/worldgen/placed_feature/stone.json.
        return "data/" + resource.namespace() + "/worldgen/" + kind + "/" + resource.path() + ".json";
    }

    /**
     * A feature id split into namespace and path, before anything is written.
     *
     * <p>Validation lives here because an id is joined to a directory, so
     * {@code ../} in it would reach outside the pack.
     */
    public record ResourceId(String namespace, String path) {

        /**
         * Parses {@code namespace:path}, defaulting the namespace to
         * {@code minecraft}.
         *
         * @throws IllegalArgumentException if either half would not survive the
         *                                  trip to a path
         */
        public static ResourceId parse(String id) {
            Objects.requireNonNull(id, "id");
            int colon = id.indexOf(':');
            String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
            String path = colon < 0 ? id : id.substring(colon + 1);

            // "a:b:c" fails here. A leading colon gives an empty namespace, which the pattern
            // below rejects.
            if (colon >= 0 && id.indexOf(':', colon + 1) >= 0) {
                throw new IllegalArgumentException(
                        "feature id \"" + id + "\" has more than one colon");
            }
            if (!NAMESPACE.matcher(namespace).matches()) {
                throw new IllegalArgumentException(
                        "feature id \"" + id + "\" has a namespace outside [a-z0-9_.-]");
            }
            if (namespace.equals(".") || namespace.equals("..")) {
                throw new IllegalArgumentException(
                        "feature id \"" + id + "\" has a \"" + namespace
                                + "\" namespace, which would escape the data directory");
            }
            if (!PATH.matcher(path).matches()) {
                throw new IllegalArgumentException(
                        "feature id \"" + id + "\" has a path outside [a-z0-9_./-]");
            }
            // The -1 limit keeps trailing empty strings, so "ores/", "/ores" and "ores//ruby" all
            // reach the empty-segment check.
            for (String segment : path.split("/", -1)) {
                if (segment.isEmpty()) {
                    throw new IllegalArgumentException(
                            "feature id \"" + id + "\" has an empty path segment");
                }
                // Matched whole, so an ordinary dotted segment stays legal.
                if (segment.equals(".") || segment.equals("..")) {
                    throw new IllegalArgumentException(
                            "feature id \"" + id + "\" has a \"" + segment
                                    + "\" path segment, which would escape the pack directory");
                }
            }
            return new ResourceId(namespace, path);
        }

        @Override
        public String toString() {
            return namespace + ":" + path;
        }
    }

    // --- Previous write ----------------------------------------------------

    /**
     * Deletes what the previous write's manifest names, except {@code keep}, then
     * the manifest itself, and prunes emptied directories. A non-empty directory
     * without a manifest is refused.
     */
    private static List<String> clearPrevious(Path root, Set<String> keep) throws IOException {
        if (!Files.exists(root)) {
            return List.of();
        }
        if (!Files.isDirectory(root)) {
            throw new IllegalStateException(root + " exists and is not a directory");
        }
        Path manifest = root.resolve(MANIFEST);
        if (!Files.isRegularFile(manifest)) {
            // An empty directory without a manifest is taken over. Any other directory without one
            // is refused rather than risk deleting files this writer did not put there.
            if (isEmptyDirectory(root)) {
                return List.of();
            }
            throw new IllegalStateException(root + " is not empty and has no " + MANIFEST
                    + ", so VeinCraft did not write it. Choose an empty directory, or remove that one by hand.");
        }

        List<String> removed = new ArrayList<>();
        for (String relative : readManifest(manifest)) {
            if (keep.contains(relative)) {
                continue;
            }
            // A listed file that was already deleted by hand is skipped and left out of removed.
            if (Files.deleteIfExists(resolve(root, relative))) {
                removed.add(relative);
            }
        }
        // The manifest goes only after its files, so if a deletion throws it stays behind and a
        // retry can still find the remaining files.
        Files.delete(manifest);
        pruneEmptyDirectories(root);
        return removed;
    }

    /** The paths a manifest names, refusing one that would escape the directory. */
    private static List<String> readManifest(Path manifest) throws IOException {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(Files.readString(manifest, StandardCharsets.UTF_8));
        } catch (JsonSyntaxException e) {
            throw new IllegalStateException(manifest + " is not valid JSON, so the files the last write produced"
                    + " cannot be identified. Remove the pack directory by hand.", e);
        }
        if (parsed.isJsonObject() && parsed.getAsJsonObject().has("files")
                && parsed.getAsJsonObject().get("files").isJsonArray()) {
            List<String> files = new ArrayList<>();
            for (JsonElement element : parsed.getAsJsonObject().getAsJsonArray("files")) {
                if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                    throw new IllegalStateException(manifest + " lists a non-string file name");
                }
                String relative = element.getAsString();
                // A backslash is a separator on Windows and would hide a ".." segment from the
                // check below.
                if (relative.contains("\\") || relative.startsWith("/") || relative.contains("//")) {
                    throw new IllegalStateException(manifest + " lists a malformed path \"" + relative + "\"");
                }
                for (String segment : relative.split("/", -1)) {
                    if (segment.equals("..") || segment.equals(".") || segment.isEmpty()) {
                        throw new IllegalStateException(manifest
                                + " lists a path that escapes the pack: \"" + relative + "\"");
                    }
                }
                files.add(relative);
            }
            return files;
        }
        throw new IllegalStateException(manifest + " has no \"files\" array; it was not written by this build."
                + " Remove the pack directory by hand.");
    }

    /** Deletes any directory under the pack left empty, deepest first, never touching {@code root} itself. */
    private static void pruneEmptyDirectories(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorting by name count, longest first, deletes a child before its parent, so a parent
            // emptied only by that deletion goes too.
            List<Path> deepestFirst = walk
                    .filter(Files::isDirectory)
                    .filter(path -> !path.equals(root))
                    .sorted(Comparator.comparingInt(Path::getNameCount).reversed())
                    .toList();
            for (Path directory : deepestFirst) {
                // Any empty directory under root goes, whether or not this writer made it; one
                // still holding a file the manifest did not name stays.
                if (isEmptyDirectory(directory)) {
                    Files.delete(directory);
                }
            }
        }
    }

    private static boolean isEmptyDirectory(Path directory) throws IOException {
        try (Stream<Path> entries = Files.list(directory)) {
            // findAny stops at the first entry, so a large directory is not listed in full.
            return entries.findAny().isEmpty();
        }
    }

    /** Resolves a pack-relative path against the root using the system separator. */
    private static Path resolve(Path root, String relative) {
        Path resolved = root;
        for (String segment : relative.split("/")) {
            resolved = resolved.resolve(segment);
        }
        return resolved;
    }

    // --- JSON ---------------------------------------------------------------

    private static JsonObject packMcmeta(String description) {
        JsonObject meta = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", PACK_FORMAT);
        pack.addProperty("description", description);
        meta.add("pack", pack);
        return meta;
    }

    private static JsonObject manifest(Set<String> files) {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", MANIFEST_VERSION);
        manifest.addProperty("generator", "veincraft");
        JsonArray array = new JsonArray();
        files.forEach(array::add);
        manifest.add("files", array);
        return manifest;
    }

    private static String render(JsonObject json) {
        return GSON.toJson(json) + "\n";
    }
}
