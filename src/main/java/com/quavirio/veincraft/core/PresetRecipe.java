package com.quavirio.veincraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.Function;

/**
 * A preset: one adjust applied to valuable ore and one to filler, plus whether depth moves.
 */
public record PresetRecipe(
        String id,
        Adjust valuable,
        Adjust filler,
        Depth depth,
        /** The kinds this preset moves on the depth axis. */
        Set<OreClassifier.Kind> depthKinds) {

    /**
     * One axis for one kind of feature.
     *
     * @param frequency multiplies count or chance (
     *        {@link VeinSettings.FrequencyEdit#scale}); {@code 1.0} means untouched
     * @param sizeFactor multiplies the vein's own size ({@code null} = untouched); never set
     *        together with {@code sizeAbsolute}
     * @param sizeAbsolute replaces the size with a fixed block count
     */
    public record Adjust(double frequency, Double sizeFactor, Integer sizeAbsolute) {

        public Adjust {
            // Written as a negated comparison so that NaN, for which every comparison is false, is
            // rejected too.
            if (!(frequency >= 0.0)) {
                throw new IllegalArgumentException("frequency factor must be >= 0, was " + frequency);
            }
            if (sizeFactor != null && sizeAbsolute != null) {
                throw new IllegalArgumentException("a size is either a factor or an absolute, not both");
            }
            // The same negated form rejects a NaN factor. sizeAbsolute gets no range check here;
            // it goes through ConfiguredEdit.clampSize in materialise.
            if (sizeFactor != null && !(sizeFactor >= 0.0)) {
                throw new IllegalArgumentException("size factor must be >= 0, was " + sizeFactor);
            }
        }

        /** An adjust that touches nothing. */
        public static Adjust none() {
            return new Adjust(1.0, null, null);
        }

        /** Frequency only, leaving size as authored. */
        public static Adjust frequency(double factor) {
            return new Adjust(factor, null, null);
        }

        /** Both axes: a multiply on frequency and a factor on size. */
        public static Adjust of(double frequency, double sizeFactor) {
            return new Adjust(frequency, sizeFactor, null);
        }

        /** Frequency and a fixed size in blocks. */
        public static Adjust withSize(double frequency, int size) {
            return new Adjust(frequency, null, size);
        }

        /** Whether this adjusts count or chance at all. */
        public boolean touchesFrequency() {
            // The comparison is exact: only 1.0 counts as untouched, and any other value, however
            // close, is treated as an edit.
            return frequency != 1.0;
        }

        /** Whether this adjusts the vein's size at all. */
        public boolean touchesSize() {
            return sizeFactor != null || sizeAbsolute != null;
        }

        /** Whether applying this can change a document at all. */
        public boolean isNothing() {
            return !touchesFrequency() && !touchesSize();
        }

        /** The requested vein size in blocks, before vanilla's ceiling is applied. */
        public int requestedSize(int vanillaSize) {
            // An absolute size wins outright and ignores the vanilla value.
            if (sizeAbsolute != null) {
                return sizeAbsolute;
            }
            if (sizeFactor == null) {
                return vanillaSize;
            }
            // Rounds half up. For example, 9 × 1.5 = 13.5 gives 14, and 10 × 0.75 = 7.5 gives 8.
            // The result can still exceed vanilla's ceiling; the caller clamps it.
            return (int) Math.round(vanillaSize * sizeFactor);
        }
    }

    /**
     * Which slice of the dimension's vertical range a preset leaves the entry in.
     */
    public enum Depth {
        /** Leave the height range alone. */
        UNCHANGED,
        /** The dimension's whole height, from its floor to its top. */
        FULL,
        /** The bottom quarter of whatever dimension this is (at least one block). */
        BOTTOM_QUARTER;

        /** The {min, max} band for this dimension, or {@code null} when depth is not touched. */
        public int[] range(LevelHeight level) {
            return switch (this) {
                case UNCHANGED -> null;
                case FULL -> new int[] { level.minY(), level.maxY() };
                case BOTTOM_QUARTER -> {
                    // For example, minY -64 and height 384 give a quarter of 96, so the band is
                    // -64 to 31. A height under 4 gives a quarter of 0, raised to 1, so the band
                    // is just minY.
                    int top = level.minY() + Math.max(1, level.height() / 4) - 1;
                    yield new int[] { level.minY(), top };
                }
            };
        }
    }

    public PresetRecipe {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(valuable, "valuable");
        Objects.requireNonNull(filler, "filler");
        Objects.requireNonNull(depth, "depth");
        // Set.copyOf makes the set immutable. It throws on a null set or a null element, so
        // depthKinds can never be null.
        depthKinds = Set.copyOf(depthKinds);
    }

    /** A recipe that touches valuable ore only. */
    public static PresetRecipe ores(String id, Adjust valuable) {
        return new PresetRecipe(id, valuable, Adjust.none(), Depth.UNCHANGED, Set.of());
    }

    /** A recipe that touches both valuable ore and filler. */
    public static PresetRecipe both(String id, Adjust valuable, Adjust filler) {
        return new PresetRecipe(id, valuable, filler, Depth.UNCHANGED, Set.of());
    }

    /** A copy that also moves depth, over valuable ore. */
    public PresetRecipe withDepth(Depth depth) {
        // The depth kinds are always replaced with VALUABLE alone, whatever the original held.
        return new PresetRecipe(id, valuable, filler, depth, Set.of(OreClassifier.Kind.VALUABLE));
    }

    /** The lang key for this preset's name. */
    public String nameKey() {
        // The id goes into the key as written. Only toString lowercases it.
        return "preset.veincraft." + id;
    }

    /** The lang key for this preset's description. */
    public String descriptionKey() {
        return "preset.veincraft." + id + ".desc";
    }

    /** The adjust this preset applies to a kind of row, which may be nothing at all. */
    public Adjust adjust(OreClassifier.Kind kind) {
        return switch (kind) {
            case VALUABLE -> valuable;
            case FILLER -> filler;
            // Rows that are not veins are never adjusted. The switch has no default, so a new Kind
            // will not compile until it is handled here.
            case NOT_A_VEIN -> Adjust.none();
        };
    }

    /** Whether this recipe moves depth for a kind. */
    public boolean movesDepth(OreClassifier.Kind kind) {
        // Needs both a depth other than UNCHANGED and the kind listed. ores() and both() leave
        // depthKinds empty, so they never move depth on their own.
        return depth != Depth.UNCHANGED && depthKinds.contains(kind);
    }

    /**
     * Every placed feature of a kind this recipe adjusts or moves.
     *
     * <p>Not "what it will change": an adjust can still write nothing once patching runs;
     * {@link #materialise} decides that.
     */
    public List<String> declaredRows(OreClassifier classifier) {
        // Keeps the order kinds are visited in, and lists once an id that appears under two kinds.
        Set<String> rows = new LinkedHashSet<>();
        for (OreClassifier.Kind kind : OreClassifier.Kind.values()) {
            if (!adjust(kind).isNothing() || movesDepth(kind)) {
                rows.addAll(classifier.placedIds(kind));
            }
        }
        return List.copyOf(rows);
    }

    /**
     * Computes what applying this preset to this world would change, as a new settings value.
     * The given feature documents are only read.
     *
     * @param levelFor the height range each placed feature generates in
     */
    public Result materialise(FeatureCatalogue catalogue,
                              Map<String, JsonObject> placedFeatures,
                              Map<String, JsonObject> configuredFeatures,
                              OreClassifier classifier,
                              Function<String, LevelHeight> levelFor) {
        Objects.requireNonNull(catalogue, "catalogue");
        Objects.requireNonNull(placedFeatures, "placedFeatures");
        Objects.requireNonNull(configuredFeatures, "configuredFeatures");
        Objects.requireNonNull(classifier, "classifier");
        Objects.requireNonNull(levelFor, "levelFor");

        // A fresh settings value on every call. The inputs are never written to.
        VeinSettings settings = new VeinSettings();
        List<String> placedEdited = new ArrayList<>();
        List<String> configuredEdited = new ArrayList<>();
        List<String> clamped = new ArrayList<>();
        List<String> shared = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        // Placed features: frequency and height range.
        for (FeatureCatalogue.Row row : catalogue.rows()) {
            OreClassifier.Kind kind = classifier.kind(row);
            Adjust adjust = adjust(kind);
            boolean moveDepth = movesDepth(kind);
            // Skipped before the snapshot lookup, so rows this recipe leaves alone produce no
            // notes.
            if (adjust.isNothing() && !moveDepth) {
                continue;
            }

            JsonObject vanilla = placedFeatures.get(row.placedId());
            if (vanilla == null) {
                notes.add(row.placedId() + ": not in the snapshot; not edited");
                continue;
            }
            // levelFor must answer for every placed id this recipe touches. A null aborts the
            // whole run rather than skipping one row.
            LevelHeight level = Objects.requireNonNull(levelFor.apply(row.placedId()),
                    "levelFor returned null for " + row.placedId());

            VeinSettings.PlacedEdit edit = VeinSettings.PlacedEdit.none();

            if (adjust.touchesFrequency()) {
                edit = edit.withFrequency(VeinSettings.FrequencyEdit.scale(adjust.frequency()));
                // The clamp note is added before the change check below, so it stays even if this
                // row is then skipped as unchanged.
                frequencyClamp(row.placedId(), vanilla, adjust.frequency()).ifPresent(clamped::add);
            }

            if (moveDepth) {
                // Never null here, because moveDepth already implies a depth other than UNCHANGED.
                int[] range = depth.range(level);
                if (row.hasHeight()) {
                    edit = edit.withMinY(range[0]).withMaxY(range[1]);
                } else {

                    notes.add(row.placedId() + ": no editable height range; depth left alone");
                }
            }

            // Only rows whose document actually changes are recorded.
            if (edit.isEmpty() || !FeatureJsonPatcher.patchPlaced(vanilla, edit, level).isChanged()) {
                continue;
            }

            settings.setPlaced(row.placedId(), edit);
            placedEdited.add(row.placedId());
        }

        // Configured features: vein size, skipped where it would stay at its current value.
        Map<String, List<String>> sharing = catalogue.shared();
        // Only these two kinds are looped over, because NOT_A_VEIN is never given a size.
        for (OreClassifier.Kind kind : new OreClassifier.Kind[] {
                OreClassifier.Kind.VALUABLE, OreClassifier.Kind.FILLER }) {
            Adjust adjust = adjust(kind);
            if (!adjust.touchesSize()) {
                continue;
            }
            for (String configuredId : classifier.configuredIds(kind)) {
                JsonObject vanilla = configuredFeatures.get(configuredId);
                // A missing document and a document without a size get the same note.
                if (vanilla == null || !FeatureJsonPatcher.hasSize(vanilla)) {
                    notes.add(configuredId + ": no vein size in the snapshot; not edited");
                    continue;
                }

                // hasSize has already confirmed config.size exists, so this read assumes it is an
                // integer.
                int was = vanilla.getAsJsonObject("config").get("size").getAsInt();
                int requested = adjust.requestedSize(was);
                int size = VeinSettings.ConfiguredEdit.clampSize(requested);
                if (size != requested) {
                    clamped.add(configuredId + ": vein size " + requested
                            + " reaches vanilla's limit of 64");
                }
                // This compares the clamped size, so a size already at the ceiling gets its clamp
                // note but no edit.
                if (size == was) {
                    continue;
                }

                settings.setConfigured(configuredId,
                        VeinSettings.ConfiguredEdit.none().withSize(size));
                configuredEdited.add(configuredId);
                // Recorded as shared only when the catalogue lists other rows sharing this
                // configured feature.
                if (sharing.containsKey(configuredId)) {
                    shared.add(configuredId);
                }
            }
        }

        // Sorting by natural order keeps the results the same whatever order the catalogue
        // iterates in. Notes are left in the order they were found.
        placedEdited.sort(null);
        configuredEdited.sort(null);
        clamped.sort(null);
        shared.sort(null);
        return new Result(this, settings, placedEdited, configuredEdited, clamped, shared, notes);
    }

    /**
     * A note when scaling this feature's count or chance reaches vanilla's limit, or empty.
     *
     * <p>A count is limited to 256 attempts per chunk; a chance cannot go below one attempt in
     * every chunk.
     */
    private static Optional<String> frequencyClamp(String placedId, JsonObject vanilla, double factor) {
        JsonArray placement = vanilla.getAsJsonArray("placement");
        // A document with no placement list has no modifier to compare against.
        if (placement == null) {
            return Optional.empty();
        }
        FrequencyModel.Chain chain = FrequencyModel.read(placement);
        int index = chain.targetIndex();
        if (index < 0) {
            // No existing count or chance modifier, so there is no value to exceed.
            return Optional.empty();
        }
        JsonObject modifier = placement.get(index).getAsJsonObject();

        if (chain.kind() == FrequencyModel.Kind.COUNT) {
            OptionalDouble largest = FrequencyModel.maxCount(modifier.get("count"));
            if (largest.isEmpty()) {
                return Optional.empty();
            }
            // The largest count is used, so a ranged count is judged by its top value. For
            // example, a count of 20 scaled by 16 asks for 320, which is over 256 and gets a note.
            long requested = Math.round(largest.getAsDouble() * factor);
            if (requested > FrequencyModel.MAX_COUNT) {
                return Optional.of(placedId + ": " + requested
                        + " attempts per chunk reaches vanilla's limit of 256");
            }
            return Optional.empty();
        }

        // Any chain that is not COUNT is read as a chance of one in N chunks. Scaling the
        // frequency divides N: chance 2 with factor 3 gives about 0.67, which rounds to 1 and gets
        // no note, while factor 6 gives about 0.33, which rounds to 0 and gets a note. A factor of
        // 0 is excluded before the division.
        int chance = modifier.get("chance").getAsInt();
        if (factor > 0.0 && Math.round(chance / factor) < FrequencyModel.MIN_CHANCE) {
            return Optional.of(placedId + ": already at vanilla's limit of one attempt in every chunk");
        }
        return Optional.empty();
    }

    /** The id in lower case. */
    @Override
    public String toString() {
        return id.toLowerCase(Locale.ROOT);
    }

    /**
     * Everything applying this recipe produced: the patch to add, and what the screen says
     * about it.
     */
    public record Result(
            PresetRecipe recipe,
            VeinSettings settings,
            List<String> placedEdited,
            List<String> configuredEdited,
            List<String> clamped,
            List<String> sharedConfigured,
            List<String> notes) {

        public Result {
            // These copies stop later changes to the caller's lists from reaching the result.
            // List.copyOf also throws on null elements.
            placedEdited = List.copyOf(placedEdited);
            configuredEdited = List.copyOf(configuredEdited);
            clamped = List.copyOf(clamped);
            sharedConfigured = List.copyOf(sharedConfigured);
            notes = List.copyOf(notes);
        }
    }
}
