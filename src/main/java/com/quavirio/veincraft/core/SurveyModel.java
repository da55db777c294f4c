package com.quavirio.veincraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The analysis half of a vein survey: it groups the exported generator into {@linkplain Family ore
 * families}, and it measures what actually generated in a region ({@link Scan}). The caller reads the level
 * and hands this class only block ids and coordinates.
 *
 * <h2>What "measurement" means for a vein ore</h2>
 *
 * <p>An ore generates in <em>veins</em> - connected groups of blocks of one family. A survey therefore does
 * not only count the blocks: it also says how many veins those blocks formed, how big each one is, and how
 * far up and down they range.
 *
 * <p>"Blocks per attempt" is printed next to "attempts per chunk" so the measured yield of each attempt can
 * be read against the frequency the generator sets.
 */
public final class SurveyModel {

    /** Version of the JSON report. */
    public static final int FORMAT_VERSION = 1;

    /** How many neighbouring positions count as "touching" when positions are clustered into veins. */
    public static final int NEIGHBOURHOOD = 26;

    /**
     * The most ore positions a single {@link Scan} will hold by default. At the cap a survey stops recording
     * and the report says it was capped, so the number that is printed is never quietly an undercount
     * presented as a total.
     */
    public static final int MAX_POSITIONS = 12_000_000;

    /** The starting size of the position index: small, so an empty scan costs next to nothing. */
    private static final int INITIAL_SLOTS = 1 << 10;

    /**
     * The lower edge of the vein-size histogram buckets: 1, 2-3, 4-7, 8-15, 16-31, 32-63, 64+. The buckets
     * double so that both single blocks and large veins stay readable on one axis.
     */
    static final int[] HISTOGRAM_FLOOR = {1, 2, 4, 8, 16, 32, 64};

    /** Labels for {@link #HISTOGRAM_FLOOR}. */
    static final String[] HISTOGRAM_LABEL = {"1", "2-3", "4-7", "8-15", "16-31", "32-63", "64+"};

    // JSON keys read from a configured feature.
    private static final String CONFIG = "config";
    private static final String SIZE = "size";
    private static final String TARGETS = "targets";

    private final Map<String, Family> families;
    private final Map<String, String> familyOfBlock;
    private final List<String> notes;

    private SurveyModel(Map<String, Family> families, Map<String, String> familyOfBlock, List<String> notes) {
        // Sorted copies fix the order of families, and therefore the order rows are built in.
        this.families = Collections.unmodifiableMap(new TreeMap<>(families));
        this.familyOfBlock = Collections.unmodifiableMap(new TreeMap<>(familyOfBlock));
        this.notes = List.copyOf(notes);
    }

    /**
     * One ore family: the set of blocks that are generated together, because the target lists of configured
     * features that share a block are joined into one group.
     *
     * @param attemptsPerChunk the summed mean placement attempts per chunk of the family's placed features
     * @param nominalBlocksPerChunk the attempts per chunk of each placed feature weighted by its configured
     *     vein size, summed over the family
     * @param predictable false when the frequency of one of the family's placed features could not be read,
     *     so the summed numbers are a lower bound
     */
    public record Family(
            String key,
            List<String> blocks,
            List<String> configuredFeatures,
            List<String> placedFeatures,
            double attemptsPerChunk,
            double nominalBlocksPerChunk,
            boolean predictable) {
        public Family {
            Objects.requireNonNull(key, "key");
            // List.copyOf rejects a null list or a null element, so a Family never holds nulls.
            blocks = List.copyOf(blocks);
            configuredFeatures = List.copyOf(configuredFeatures);
            placedFeatures = List.copyOf(placedFeatures);
        }

        /** The key without a {@code minecraft:} namespace, for tables. */
        public String shortName() {
            return strip(key);
        }

        /** A case-insensitive "contains" over every id this family is known by; every term must match. */
        public boolean matches(String query) {
            // A null or blank query matches every family.
            if (query == null || query.isBlank()) return true;
            StringBuilder haystack = new StringBuilder(key);
            blocks.forEach(b -> haystack.append(' ').append(b));
            configuredFeatures.forEach(f -> haystack.append(' ').append(f));
            placedFeatures.forEach(f -> haystack.append(' ').append(f));
            String searched = haystack.toString().toLowerCase(Locale.ROOT);
            // Ids are joined with single spaces and terms hold no whitespace, so a term can only
            // match inside one id, as long as ids themselves contain no spaces.
            for (String term : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!searched.contains(term)) return false;
            }
            return true;
        }
    }

    /**
     * Builds the family map from parsed feature JSON.
     *
     * @param placedFeatures every placed feature of the generator, keyed by id
     * @param configuredFeatures every configured feature, keyed by id
     * @param placedInDimension the placed features the dimension actually places, or {@code null} for "all of
     *     them"
     */
    public static SurveyModel of(
            Map<String, JsonObject> placedFeatures,
            Map<String, JsonObject> configuredFeatures,
            Set<String> placedInDimension) {
        Objects.requireNonNull(placedFeatures, "placedFeatures");
        Objects.requireNonNull(configuredFeatures, "configuredFeatures");

        // A configured feature is measured when it carries a size and names its blocks through config.targets.
        Map<String, List<String>> targetsOf = new TreeMap<>();
        Map<String, Integer> sizeOf = new TreeMap<>();
        List<String> notes = new ArrayList<>();
        configuredFeatures.forEach((id, json) -> {
            if (!FeatureJsonPatcher.hasSize(json)) return;
            List<String> targets = targets(json);
            // Features with a size but no readable target are noted and kept out of every family,
            // so none of their blocks is tracked.
            if (targets.isEmpty()) {
                notes.add(id + " carries a vein size but names no target block, so it cannot be measured");
                return;
            }
            targetsOf.put(id, targets);
            sizeOf.put(id, size(json));
        });

        DisjointSet groups = new DisjointSet();
        // Every target is joined to the first one, so one configured feature's blocks share a set.
        // Features that share any block end up merged, even through a chain of other features.
        targetsOf.values().forEach(targets -> {
            String first = targets.get(0);
            groups.add(first);
            for (String target : targets) groups.union(first, target);
        });

        // Which configured features does this dimension place, and how often per chunk.
        Map<String, List<String>> placedUsing = new TreeMap<>();
        Map<String, OptionalDouble> meanOf = new TreeMap<>();
        // Copied into a sorted map so placed ids are visited in id order and the family lists come
        // out the same on every run.
        new TreeMap<>(placedFeatures).forEach((placedId, placed) -> {
            if (placedInDimension != null && !placedInDimension.contains(placedId)) return;
            String configured = reference(placed);
            // Placed features that point at an unmeasured or unresolvable configured feature are
            // left out of every family.
            if (configured == null || !targetsOf.containsKey(configured)) return;
            placedUsing.computeIfAbsent(configured, k -> new ArrayList<>()).add(placedId);
            meanOf.put(placedId, FeatureJsonPatcher.meanPerChunk(placed));
        });

        Map<String, List<String>> blocksOf = new TreeMap<>();
        Map<String, List<String>> configuredOf = new TreeMap<>();
        Map<String, List<String>> placedOf = new TreeMap<>();
        Map<String, double[]> totals = new TreeMap<>(); // {attempts/chunk, blocks/chunk}
        Map<String, Boolean> predictable = new TreeMap<>();
        Map<String, String> familyOfBlock = new TreeMap<>();
        targetsOf.forEach((configuredId, targets) -> {
            // Every union has already happened in the loop above, so the root read here is final
            // for all targets of this feature.
            String key = groups.root(targets.get(0));
            blocksOf.computeIfAbsent(key, k -> new ArrayList<>());
            for (String block : targets) {
                familyOfBlock.put(block, key);
                // A block targeted by several configured features is listed once per family.
                if (!blocksOf.get(key).contains(block)) blocksOf.get(key).add(block);
            }
            configuredOf.computeIfAbsent(key, k -> new ArrayList<>()).add(configuredId);
            totals.computeIfAbsent(key, k -> new double[2]);
            predictable.putIfAbsent(key, Boolean.TRUE);

            int veinSize = sizeOf.getOrDefault(configuredId, 0);
            for (String placedId : placedUsing.getOrDefault(configuredId, List.of())) {
                placedOf.computeIfAbsent(key, k -> new ArrayList<>()).add(placedId);
                OptionalDouble mean = meanOf.getOrDefault(placedId, OptionalDouble.empty());
                // One unreadable frequency marks the whole family unpredictable, and that feature
                // adds nothing to the sums, so both totals become lower bounds.
                if (mean.isEmpty()) {
                    predictable.put(key, Boolean.FALSE);
                } else {
                    totals.get(key)[0] += mean.getAsDouble();
                    // Attempts weighted by vein size. Example: means of 10 and 4 per chunk with
                    // size 9 give 14 attempts and 126 nominal blocks per chunk.
                    totals.get(key)[1] += mean.getAsDouble() * veinSize;
                }
            }
        });

        Map<String, Family> families = new TreeMap<>();
        blocksOf.forEach((key, blocks) -> {
            List<String> sortedBlocks = new ArrayList<>(new TreeSet<>(blocks));
            // A family whose configured features no placed feature in this dimension uses still
            // appears, with zero attempts.
            double[] total = totals.getOrDefault(key, new double[2]);
            families.put(
                    key,
                    new Family(
                            key,
                            sortedBlocks,
                            sorted(configuredOf.get(key)),
                            sorted(placedOf.get(key)),
                            total[0],
                            total[1],
                            predictable.getOrDefault(key, Boolean.TRUE)));
        });
        return new SurveyModel(families, familyOfBlock, notes);
    }

    /** The families, by key. Never contains a family with no resolvable blocks. */
    public Map<String, Family> families() {
        return families;
    }

    /** The family that {@code blockId} belongs to, or null if no measured configured feature targets it. */
    public String familyOf(String blockId) {
        return familyOfBlock.get(blockId);
    }

    /** Every block a vein scan should record - the union of all families' blocks. */
    public Set<String> trackedBlocks() {
        return familyOfBlock.keySet();
    }

    /** Known gaps in the model, carried into the report. */
    public List<String> notes() {
        return notes;
    }

    /**
     * Opens a survey that records a region, capped at {@link #MAX_POSITIONS} positions.
     *
     * @param dimension the dimension id, echoed into the report
     * @param centreX centre of the survey, in blocks
     * @param centreZ centre of the survey, in blocks
     * @param radius survey radius, in chunks
     * @param filter a family filter (see {@link Family#matches}), or null for none
     */
    public Scan scan(String dimension, int centreX, int centreZ, int radius, String filter) {
        return scan(dimension, centreX, centreZ, radius, filter, MAX_POSITIONS);
    }

    /** The same, with an explicit position cap. */
    public Scan scan(String dimension, int centreX, int centreZ, int radius, String filter, int maxPositions) {
        return new Scan(this, dimension, centreX, centreZ, radius, filter, maxPositions);
    }

    /**
     * A survey in progress. Ore positions are fed in as the caller walks the region, and clustered into veins
     * once, at {@link #finish}.
     *
     * <p>The positions are packed longs in a purpose-built open-addressing set per family rather than a set of
     * boxed positions.
     *
     * <p>It also has a ceiling. {@link #add} stops recording at {@code maxPositions} and sets {@link
     * #capped}; the totals the scan reports are then floors and say so.
     */
    public static final class Scan {
        private final SurveyModel model;
        private final String dimension;
        private final int centreX;
        private final int centreZ;
        private final int radius;
        private final String filter;
        private final Map<String, Positions> positions = new TreeMap<>();
        private final Map<String, Integer> byBlock = new TreeMap<>();
        private final Set<String> tracked;
        /** The ceiling this survey was opened with. */
        private final int maxPositions;

        private int chunks;
        private long total;
        private boolean capped;

        private Scan(SurveyModel model, String dimension, int centreX, int centreZ, int radius, String filter,
                int maxPositions) {
            this.maxPositions = maxPositions;
            this.model = model;
            this.dimension = dimension;
            this.centreX = centreX;
            this.centreZ = centreZ;
            this.radius = radius;
            this.filter = filter;
            Set<String> wanted = new TreeSet<>();
            // The filter is applied once, when the scan opens. Blocks of families that do not
            // match are never recorded.
            model.familyOfBlock.forEach((block, key) -> {
                Family family = model.families.get(key);
                if (family != null && family.matches(filter)) wanted.add(block);
            });
            this.tracked = Collections.unmodifiableSet(wanted);
        }

        /** The blocks worth scanning for, after the family filter - everything else is ignored cheaply. */
        public Set<String> trackedBlocks() {
            return tracked;
        }

        /** Records one ore block. Positions are stored packed; see {@link SurveyModel#pack}. */
        public void add(String blockId, int x, int y, int z) {
            String key = model.familyOfBlock.get(blockId);
            // Blocks that no family claims, or that the filter excluded, are dropped before the
            // cap check, so they never set capped.
            if (key == null || !tracked.contains(blockId)) return;
            // The cap is checked before looking for a duplicate, so once full, even a repeated
            // position marks the scan as capped.
            if (total >= maxPositions) {
                capped = true;
                return;
            }
            // The counts move only for a new position, so feeding the same chunk twice does not
            // inflate them.
            if (positions.computeIfAbsent(key, k -> new Positions()).add(pack(x, y, z))) {
                byBlock.merge(blockId, 1, Integer::sum);
                total++;
            }
        }

        /** Counts one scanned chunk, whether or not it contained any ore. */
        public void chunkScanned() {
            // Chunks are counted only through this call. Every per-chunk figure divides by this
            // count, and is 0 when it was never called.
            chunks++;
        }

        /**
         * Clusters every recorded position into veins and folds the result into one {@link Row} per family.
         *
         * @param elapsedMillis wall-clock time the region took, echoed into the report
         */
        public Result finish(long elapsedMillis) {
            List<Row> rows = new ArrayList<>();
            // Every family that matches the filter gets a row, even one with no blocks found.
            model.families.forEach((key, family) -> {
                if (!family.matches(filter)) return;
                Positions found = positions.get(key);
                Map<String, Integer> blocks = new TreeMap<>();
                for (String block : family.blocks()) {
                    int count = byBlock.getOrDefault(block, 0);
                    if (count > 0) blocks.put(block, count);
                }
                if (found == null) {
                    rows.add(new Row(
                            family, 0, 0, 0, 0, 0, new int[HISTOGRAM_FLOOR.length], blocks));
                    return;
                }
                rows.add(found.cluster(family, blocks));
            });
            // Most blocks first. Ties fall back to the family key, so the order is stable between
            // runs.
            rows.sort((a, b) -> {
                int byCount = Integer.compare(b.blocks(), a.blocks());
                return byCount != 0 ? byCount : a.family().key().compareTo(b.family().key());
            });

            List<String> reportNotes = new ArrayList<>(model.notes);
            reportNotes.add("a vein is a group of blocks of one family touching on a face, an edge or a corner,"
                    + " so two blobs generated overlapping read as one vein");
            reportNotes.add("tries/ch is exact - it is what the frequency knob sets. blks/try is MEASURED, because"
                    + " vanilla's vein size is not a block count: a blob is size spheres of radius ~size/32 strung"
                    + " over 2*size/8 blocks, so doubling the size much more than doubles the ore");
            long unpredictable = rows.stream().filter(r -> !r.family().predictable()).count();
            if (unpredictable > 0) {
                reportNotes.add(unpredictable + " famil" + (unpredictable == 1 ? "y" : "ies")
                        + " carry a frequency this build cannot state exactly, so their prediction is a lower bound");
            }
            if (capped) {
                reportNotes.add("stopped recording at " + maxPositions
                        + " blocks; every count below is a floor, not a total "
                        + "\u2014 survey a smaller radius or add a filter");
            }
            return new Result(FORMAT_VERSION, dimension, centreX, centreZ, radius, chunks, total, filter,
                    elapsedMillis, capped, rows, reportNotes);
        }
    }

    /**
     * One family's measured region.
     *
     * @param blocks blocks of this family found in the region
     * @param veins connected components among them
     * @param largestVein the biggest one
     * @param minY lowest block found (0 when none)
     * @param maxY highest block found (0 when none)
     * @param histogram veins per {@link #HISTOGRAM_FLOOR} bucket
     * @param byBlock the same blocks split per block id
     */
    public record Row(
            Family family,
            int blocks,
            int veins,
            int largestVein,
            int minY,
            int maxY,
            int[] histogram,
            Map<String, Integer> byBlock) {
        public Row {
            Objects.requireNonNull(family, "family");
            histogram = histogram.clone();
            // Map.copyOf rejects null keys and values.
            byBlock = Map.copyOf(byBlock);
        }

        /** Mean vein size, 0 when no vein was found. */
        public double meanVeinSize() {
            return veins == 0 ? 0.0 : blocks / (double) veins;
        }

        public double blocksPerChunk(int chunks) {
            return chunks == 0 ? 0.0 : blocks / (double) chunks;
        }

        /** NaN when there are no attempts to divide by. */
        public double blocksPerAttempt(int chunks) {
            // No attempts, for example when the dimension places none of the family's features,
            // gives NaN. The terminal then prints "-" and the JSON leaves the key out.
            double attempts = family.attemptsPerChunk() * chunks;
            return attempts <= 0 ? Double.NaN : blocks / attempts;
        }

        public double veinsPerAttempt(int chunks) {
            double attempts = family.attemptsPerChunk() * chunks;
            return attempts <= 0 ? Double.NaN : veins / attempts;
        }
    }

    /** The finished report: plain data, built once, emitted either as terminal lines or as JSON. */
    public record Result(
            int formatVersion,
            String dimension,
            int centreX,
            int centreZ,
            int radius,
            int chunks,
            long blocks,
            String filter,
            long elapsedMillis,
            boolean capped,
            List<Row> rows,
            List<String> notes) {
        public Result {
            rows = List.copyOf(rows);
            notes = List.copyOf(notes);
        }

        /**
         * The terminal report, one line per family plus a vein-size histogram. The caller gets plain strings
         * and owns printing them.
         *
         * @param maxRows at most this many family rows; the tail is summarized rather than scrolled off
         */
        public List<String> lines(int maxRows) {
            List<String> out = new ArrayList<>();
            out.add(String.format(
                    Locale.ROOT,
                    "survey %s centre %d,%d radius %d chunk%s (%d scanned) in %.1fs%s",
                    dimension,
                    centreX,
                    centreZ,
                    radius,
                    radius == 1 ? "" : "s",
                    chunks,
                    elapsedMillis / 1000.0,
                    filter != null && !filter.isBlank() ? " filter \"" + filter + "\"" : ""));
            out.add(String.format(
                    Locale.ROOT,
                    "%-24s %8s %8s %7s %6s %5s %12s %8s %8s",
                    "family",
                    "blocks",
                    "/chunk",
                    "veins",
                    "mean",
                    "max",
                    "Y range",
                    "tries/ch",
                    "blks/try"));
            boolean filtered = filter != null && !filter.isBlank();
            int printed = 0;
            int hidden = 0;
            for (Row row : rows) {
                // Rows with no blocks are shown only under a filter. Otherwise they count towards
                // hidden, just like rows past maxRows.
                if (printed < maxRows && (row.blocks() != 0 || filtered)) {
                    printed++;
                    out.add(String.format(
                            Locale.ROOT,
                            "%-24s %8d %8.2f %7d %6.2f %5d %12s %8.2f %8s",
                            row.family().shortName(),
                            row.blocks(),
                            row.blocksPerChunk(chunks),
                            row.veins(),
                            row.meanVeinSize(),
                            row.largestVein(),
                            row.blocks() == 0 ? "-" : row.minY() + ".." + row.maxY(),
                            row.family().attemptsPerChunk(),
                            Double.isNaN(row.blocksPerAttempt(chunks))
                                    ? "-"
                                    : String.format(Locale.ROOT, "%.2f", row.blocksPerAttempt(chunks))));
                } else {
                    hidden++;
                }
            }
            if (hidden > 0) {
                out.add(hidden + " more famil" + (hidden == 1 ? "y" : "ies") + " not shown; add a filter to see them");
            }
            // Histogram lines cover every row with blocks, including rows that were past maxRows
            // in the table.
            for (Row row : rows) {
                if (row.blocks() == 0) continue;
                out.add("  " + row.family().shortName() + " vein sizes  " + histogram(row));
            }
            out.add(String.format(Locale.ROOT, "%d blocks over %d chunks", blocks, chunks));
            notes.forEach(n -> out.add("note: " + n));
            return out;
        }

        private static String histogram(Row row) {
            StringBuilder entry = new StringBuilder();
            for (int i = 0; i < HISTOGRAM_LABEL.length; i++) {
                if (entry.length() > 0) entry.append("  ");
                entry.append(HISTOGRAM_LABEL[i]).append(':').append(row.histogram()[i]);
            }
            return entry.toString();
        }

        /** The same numbers as JSON. */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            // This key carries the format version.
            json.addProperty("veincraft_survey", formatVersion);
            json.addProperty("dimension", dimension);
            json.addProperty("centre_x", centreX);
            json.addProperty("centre_z", centreZ);
            json.addProperty("radius", radius);
            json.addProperty("chunks", chunks);
            json.addProperty("blocks", blocks);
            json.addProperty("elapsed_ms", elapsedMillis);
            json.addProperty("capped", capped);
            if (filter != null && !filter.isBlank()) json.addProperty("filter", filter);
            JsonArray families = new JsonArray();
            for (Row row : rows) {
                JsonObject entry = new JsonObject();
                entry.addProperty("family", row.family().key());
                entry.addProperty("blocks", row.blocks());
                entry.addProperty("veins", row.veins());
                entry.addProperty("mean_vein_size", row.meanVeinSize());
                entry.addProperty("largest_vein", row.largestVein());
                // The Y range is left out when nothing was found, so a 0 is not read as a real
                // height.
                if (row.blocks() > 0) {
                    entry.addProperty("min_y", row.minY());
                    entry.addProperty("max_y", row.maxY());
                }
                entry.addProperty("predicted_attempts_per_chunk", row.family().attemptsPerChunk());
                entry.addProperty("nominal_blocks_per_chunk", row.family().nominalBlocksPerChunk());
                finite(entry, "blocks_per_attempt", row.blocksPerAttempt(chunks));
                finite(entry, "veins_per_attempt", row.veinsPerAttempt(chunks));
                entry.addProperty("predictable", row.family().predictable());
                entry.add("histogram", histogramJson(row));
                entry.add("by_block", counts(row.byBlock()));
                entry.add("configured_features", strings(row.family().configuredFeatures()));
                entry.add("placed_features", strings(row.family().placedFeatures()));
                families.add(entry);
            }
            json.add("families", families);
            json.add("notes", strings(notes));
            return json;
        }

        /** Adds the value only when it is finite; JSON has no NaN. */
        private static void finite(JsonObject entry, String key, double value) {
            if (Double.isFinite(value)) entry.addProperty(key, value);
        }

        private static JsonObject histogramJson(Row row) {
            JsonObject buckets = new JsonObject();
            for (int i = 0; i < HISTOGRAM_LABEL.length; i++)
                buckets.addProperty(HISTOGRAM_LABEL[i], row.histogram()[i]);
            return buckets;
        }

        private static JsonObject counts(Map<String, Integer> values) {
            JsonObject object = new JsonObject();
            values.forEach(object::addProperty);
            return object;
        }

        private static JsonArray strings(List<String> values) {
            JsonArray array = new JsonArray();
            values.forEach(array::add);
            return array;
        }
    }

    /*
     * Position packing. 26 bits of x and z (about +-33 million blocks), 12 bits of y (-2048..2047); each axis
     * is read back with sign-extending shifts.
     */

    static long pack(int x, int y, int z) {
        // Layout: x in bits 38-63, z in bits 12-37, y in bits 0-11. Coordinates outside +-2^25 for
        // x and z, or outside -2048..2047 for y, wrap and can share a packed value with another
        // position.
        return (((long) x & 0x3FFFFFF) << 38) | (((long) z & 0x3FFFFFF) << 12) | ((long) y & 0xFFF);
    }

    static int unpackX(long packed) {
        // The arithmetic shift copies the top bit of the 26-bit field, so x = -5 comes back as -5.
        return (int) (packed >> 38);
    }

    static int unpackY(long packed) {
        // Moving y's 12 bits to the top and back sign-extends them. Example: y = -1 is stored as
        // 0xFFF and read back as -1.
        return (int) (packed << 52 >> 52);
    }

    static int unpackZ(long packed) {
        // The left shift puts z's top bit at bit 63, so the arithmetic right shift restores its
        // sign.
        return (int) (packed << 26 >> 38);
    }

    /**
     * A growable open-addressing set of packed positions: linear probing, a power-of-two table kept under
     * 75% full, and a separate used flag per slot so no packed position has to be reserved as "empty".
     */
    private static final class Positions {
        private long[] keys = new long[INITIAL_SLOTS];
        private boolean[] used = new boolean[INITIAL_SLOTS];
        private int size;

        /** @return true when the position was new */
        boolean add(long key) {
            // Grows before probing, so even a duplicate can trigger it. With 1024 slots the table
            // grows once it already holds 768 positions, which keeps it at most 75% full. The free
            // slots that leaves are what let the probe loops in slot and indexOf end.
            if ((size + 1) * 4 > keys.length * 3) grow();
            int slot = slot(key);
            // The slot is occupied only when it already holds this exact key, so a repeat is
            // reported as not new.
            if (used[slot]) return false;
            used[slot] = true;
            keys[slot] = key;
            size++;
            return true;
        }

        /** The slot holding {@code key}, or the empty slot where it would go. */
        private int slot(long key) {
            int mask = keys.length - 1;
            // Linear probe. It stops at the slot already holding key or at the first unused slot,
            // so a key is always found before any gap in its run.
            int slot = hash(key) & mask;
            while (used[slot] && keys[slot] != key) slot = slot + 1 & mask;
            return slot;
        }

        private int indexOf(long key) {
            int mask = keys.length - 1;
            int slot = hash(key) & mask;
            // Ends on the first unused slot, which always exists while the table is under 75%
            // full.
            while (used[slot]) {
                if (keys[slot] == key) return slot;
                slot = slot + 1 & mask;
            }
            return -1;
        }

        private void grow() {
            long[] oldKeys = keys;
            boolean[] oldUsed = used;
            // Doubling keeps the length a power of two, which the "& mask" indexing in slot and
            // indexOf relies on.
            keys = new long[oldKeys.length * 2];
            used = new boolean[oldKeys.length * 2];
            // Reset because each re-add below counts the position again. The doubled table has
            // room for all of them without growing.
            size = 0;
            for (int i = 0; i < oldKeys.length; i++) if (oldUsed[i]) add(oldKeys[i]);
        }

        /*
         * Multiplicative hash over the packed long, folding the high word down so the low bits (which are all
         * the table mask sees) depend on every axis.
         */
        private static int hash(long key) {
            // The multiplier is odd, so the product is a one-to-one map over longs and distinct
            // positions stay distinct before folding.
            long spread = key * -7046029254386353131L;
            // XORing the high half into the low half lets x, which sits in the top bits of the
            // packed long, reach the bits the table mask keeps.
            return (int) (spread >>> 32) ^ (int) spread;
        }

        /**
         * Flood-fills face/edge/corner neighbours out of every position and summarizes the components as one
         * {@link Row}. Iterative, on an explicit stack, so a large vein does not need a deep call stack.
         */
        Row cluster(Family family, Map<String, Integer> byBlock) {
            // Indexed by table slot, not by position, so it matches the keys array one to one.
            boolean[] visited = new boolean[keys.length];
            long[] stack = new long[Math.max(64, size)];
            int[] histogram = new int[HISTOGRAM_FLOOR.length];
            int veins = 0;
            int largest = 0;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int root = 0; root < keys.length; root++) {
                if (!used[root] || visited[root]) continue;
                // A position is marked when pushed rather than when popped, so it enters the stack
                // at most once. Each vein's size therefore counts each block exactly once.
                visited[root] = true;
                int stackSize = 0;
                stack[stackSize++] = keys[root];
                int veinSize = 0;
                while (stackSize > 0) {
                    long current = stack[--stackSize];
                    veinSize++;
                    int x = unpackX(current);
                    int y = unpackY(current);
                    int z = unpackZ(current);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                if (dx == 0 && dy == 0 && dz == 0) continue;
                                // All 26 neighbours are probed, including diagonals, so blocks
                                // touching only at a corner join one vein.
                                int neighbour = indexOf(pack(x + dx, y + dy, z + dz));
                                if (neighbour < 0 || visited[neighbour]) continue;
                                visited[neighbour] = true;
                                if (stackSize == stack.length) {
                                    long[] grown = new long[stack.length * 2];
                                    System.arraycopy(stack, 0, grown, 0, stack.length);
                                    stack = grown;
                                }
                                stack[stackSize++] = keys[neighbour];
                            }
                        }
                    }
                }
                veins++;
                largest = Math.max(largest, veinSize);
                histogram[bucket(veinSize)]++;
            }
            // Only positions present in the table are visited, so the block count is size and the
            // vein sizes add up to it. The sentinels become 0 when no position was visited, as Row
            // documents.
            return new Row(
                    family,
                    size,
                    veins,
                    largest,
                    minY == Integer.MAX_VALUE ? 0 : minY,
                    maxY == Integer.MIN_VALUE ? 0 : maxY,
                    histogram,
                    byBlock);
        }
    }

    /** The histogram bucket a vein of {@code size} blocks falls in. */
    static int bucket(int size) {
        // Picks the last floor not above size. Example: 5 goes to bucket 2 ("4-7"), 100 to bucket
        // 6 ("64+"), and 0 to bucket 0.
        int bucket = 0;
        for (int i = 0; i < HISTOGRAM_FLOOR.length; i++) if (size >= HISTOGRAM_FLOOR[i]) bucket = i;
        return bucket;
    }

    /** Union-find over block ids; the shortest id, then the alphabetically first, becomes the representative. */
    private static final class DisjointSet {
        private final Map<String, String> parent = new LinkedHashMap<>();

        void add(String id) {
            parent.putIfAbsent(id, id);
        }

        String root(String id) {
            add(id);
            String root = id;
            while (!root.equals(parent.get(root))) root = parent.get(root);
            String node = id;
            // Path compression: every id on the walked path now points straight at the root, so
            // later lookups are short.
            while (!node.equals(root)) {
                String next = parent.get(node);
                parent.put(node, root);
                node = next;
            }
            return root;
        }

        void union(String a, String b) {
            String rootA = root(a);
            String rootB = root(b);
            if (rootA.equals(rootB)) return;
            // The representative depends only on the ids and not on the order of unions, so the
            // family key is stable. Example: between minecraft:iron_ore and
            // minecraft:deepslate_iron_ore, the shorter minecraft:iron_ore becomes the key.
            if (better(rootA, rootB)) parent.put(rootB, rootA);
            else parent.put(rootA, rootB);
        }

        private static boolean better(String candidate, String incumbent) {
            if (candidate.length() != incumbent.length()) return candidate.length() < incumbent.length();
            // Equal roots have already returned in union, so ties here only ever compare different
            // ids.
            return candidate.compareTo(incumbent) <= 0;
        }
    }

    /** Reads {@code config.targets[].state.Name} out of a configured feature, in first-seen order. */
    private static List<String> targets(JsonObject configuredFeature) {
        List<String> blocks = new ArrayList<>();
        JsonElement config = configuredFeature.get(CONFIG);
        if (config == null || !config.isJsonObject()) return blocks;
        JsonElement targets = config.getAsJsonObject().get(TARGETS);
        if (targets == null || !targets.isJsonArray()) return blocks;
        for (JsonElement target : targets.getAsJsonArray()) {
            if (!target.isJsonObject()) continue;
            JsonElement state = target.getAsJsonObject().get("state");
            if (state == null || !state.isJsonObject()) continue;
            JsonElement name = state.getAsJsonObject().get("Name");
            // Names are deduplicated while first-seen order is kept, so targets.get(0) is the
            // first block listed.
            if (name != null && name.isJsonPrimitive() && !blocks.contains(name.getAsString())) {
                blocks.add(name.getAsString());
            }
        }
        return blocks;
    }

    /** Reads {@code config.size}, or 0 when it is missing or not a primitive. */
    private static int size(JsonObject configuredFeature) {
        JsonElement config = configuredFeature.get(CONFIG);
        if (config == null || !config.isJsonObject()) return 0;
        JsonElement size = config.getAsJsonObject().get(SIZE);
        // Gson parses a numeric string here and truncates a fractional number. A primitive that is
        // not numeric makes getAsInt throw.
        return size != null && size.isJsonPrimitive() ? size.getAsInt() : 0;
    }

    /** A placed feature's {@code feature} reference, or null when it is not a string id. */
    private static String reference(JsonObject placedFeature) {
        JsonElement feature = placedFeature == null ? null : placedFeature.get("feature");
        // An inline feature object, rather than a string id, yields null, and that placed feature
        // is skipped.
        return feature != null && feature.isJsonPrimitive() && feature.getAsJsonPrimitive().isString()
                ? feature.getAsString()
                : null;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorted and deduplicated. A family with no placed features gets an empty list.
        return ids == null ? List.of() : List.copyOf(new TreeSet<>(ids));
    }

    private static String strip(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }
}
