package com.quavirio.veincraft.client;

import com.quavirio.veincraft.core.FeatureCatalogue;
import com.quavirio.veincraft.core.FeatureView;
import com.quavirio.veincraft.core.LevelHeight;
import com.quavirio.veincraft.core.OreClassifier;
import com.quavirio.veincraft.core.VeinSettings;
import com.quavirio.veincraft.datapack.RegistrySnapshot;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

import org.slf4j.Logger;

/**
 * Holds the data an editor session works from, derived from the create-world screen's registries.
 *
 * <p>Built on first open and rebuilt when the screen or its {@link RegistryAccess} changes. Once the
 * pack has been installed, a changed {@code RegistryAccess} comes from the worldgen reload, so the
 * existing vanilla snapshot is kept as the baseline instead of being rebuilt.
 */
public final class VeinCraftSession {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String MARK = "VEIN1.M5";

    public static final String M8_MARK = "VEIN1.M8";

    public static final String M10_MARK = "VEIN1.M10";

    private final RegistryAccess.Frozen registries;
    private final RegistrySnapshot snapshot;
    private final FeatureCatalogue catalogue;
    private final RegistrySnapshot.FeatureLevels levels;
    private final OreClassifier classifier;
    private final long buildMillis;

    private VeinCraftSession(RegistryAccess.Frozen registries, RegistrySnapshot snapshot,
                             FeatureCatalogue catalogue, RegistrySnapshot.FeatureLevels levels,
                             OreClassifier classifier, long buildMillis) {
        this.registries = registries;
        this.snapshot = snapshot;
        this.catalogue = catalogue;
        this.levels = levels;
        this.classifier = classifier;
        this.buildMillis = buildMillis;
    }

    /**
     * Static state: one session for one screen at a time. The weak reference does not keep a
     * discarded screen from being collected.
     */
    private static VeinCraftSession current;
    private static WeakReference<CreateWorldScreen> owner =
            new WeakReference<>(null);

    /**
     * Returns the session for {@code screen}, building it if needed.
     */
    public static VeinCraftSession of(CreateWorldScreen screen) {
        Objects.requireNonNull(screen, "screen");
        // A different or collected screen starts over, clearing the previous screen's edits and
        // installed-pack record.
        if (owner.get() != screen) {
            forget();
            owner = new WeakReference<>(screen);
        }
        RegistryAccess.Frozen registries = screen.m_267748_().m_267573_().m_246480_();
        // Identity check: the same frozen registries mean nothing was reloaded, so the cached
        // session is reused.
        if (current != null && current.registries == registries) {
            return current;
        }
        // After an install, any registry change is taken as the pack's reload. Keeping the old
        // session means edits stay measured against vanilla values, not against data the pack
        // already changed.
        if (current != null && installedPackRoot != null) {
            // The registries changed because of the pack's worldgen reload; keep the vanilla baseline.
            LOGGER.info("{} worldgen was reloaded with the VeinCraft pack; keeping the vanilla"
                    + " snapshot as the baseline for edits", MARK);
            return current;
        }

        // Timing covers the snapshot, the catalogue, the levels and the classifier.
        long startedAt = System.nanoTime();
        RegistrySnapshot snapshot = RegistrySnapshot.of(registries);
        FeatureCatalogue catalogue = FeatureCatalogue.of(
                snapshot.placedFeatures(), snapshot.configuredFeatures());
        RegistrySnapshot.FeatureLevels levels = readLevels(screen, snapshot);
        OreClassifier classifier = OreClassifier.of(
                catalogue, snapshot.configuredFeatures(), oreTagBlocks());
        // Integer division truncates; 12_500_000 ns elapsed gives 12 ms.
        long millis = (System.nanoTime() - startedAt) / 1_000_000;

        // Replaces the cached session even for the same screen when its registries changed and no
        // pack is installed.
        current = new VeinCraftSession(registries, snapshot, catalogue, levels, classifier, millis);
        LOGGER.info("{} ore/filler split by {}: {}", M10_MARK,
                classifier.signal(), classifier.summary());
        LOGGER.info("{} session built in {} ms: {} placed, {} configured, {} shared, tiers"
                        + " ores={} underground={} all={}; {}",
                MARK, millis,
                snapshot.placedFeatures().size(),
                snapshot.configuredFeatures().size(),
                snapshot.sharedConfiguredFeatures().size(),
                catalogue.count(FeatureCatalogue.Tier.ORES),
                catalogue.count(FeatureCatalogue.Tier.UNDERGROUND),
                catalogue.count(FeatureCatalogue.Tier.ALL),
                levels.summary());
        return current;
    }

    /**
     * Reads the feature levels from the selected dimensions, falling back to the full registry if
     * they cannot be read.
     */
    private static RegistrySnapshot.FeatureLevels readLevels(CreateWorldScreen screen, RegistrySnapshot snapshot) {
        try {
            return snapshot.levels(screen.m_267748_().m_267573_().f_243796_().f_243948_());
        } catch (RuntimeException failure) {
            LOGGER.warn("{} could not read the selected dimensions; falling back to the registry",
                    MARK, failure);
            // This fallback read is not inside the try, so an exception here propagates out of
            // of().
            return snapshot.levels(screen.m_267748_().m_267573_().m_246480_());
        }
    }

    /**
     * Resolves the blocks in the {@code forge:ores} tag.
     *
     * <p>Returns the empty set if the tag is unbound, empty or cannot be read here.
     */
    private static Set<String> oreTagBlocks() {
        try {
            ITagManager<Block> tags = ForgeRegistries.BLOCKS.tags();
            // A missing tag manager is treated like an unusable tag.
            ITag<Block> tag = tags == null ? null : tags.getTag(Tags.Blocks.ORES);
            // The empty set makes the classifier go by block names alone, as the log line states.
            if (tag == null || !tag.isBound() || tag.isEmpty()) {
                LOGGER.info("{} forge:ores is NOT usable on the create-world screen (bound={}); classifying"
                        + " by block name alone", M10_MARK, tag != null && tag.isBound());
                return Set.of();
            }
            Set<String> blocks = new TreeSet<>();
            // Keys are stored as strings such as "minecraft:diamond_ore"; the TreeSet keeps them
            // sorted and free of duplicates.
            tag.forEach(block -> blocks.add(String.valueOf(ForgeRegistries.BLOCKS.getKey(block))));
            LOGGER.info("{} forge:ores IS bound on the create-world screen: {} block(s),"
                            + " diamond_ore present={}", M10_MARK, blocks.size(),
                    blocks.contains("minecraft:diamond_ore"));
            return blocks;
        } catch (RuntimeException | LinkageError problem) {
            LOGGER.info("{} forge:ores could not be read here ({}); classifying by block name alone",
                    M10_MARK, problem.toString());
            return Set.of();
        }
    }

    // ------------------------------------------------------------------ accessors

    /**
     * The edits made for the world being created; cleared by {@link #forget()}.
     */
    private static final VeinSettings SETTINGS = new VeinSettings();

    /**
     * The directory {@link PackInstall} last installed the pack into, or {@code null} if none.
     */
    private static Path installedPackRoot;

    /**
     * The same instance serves every session; only forget() resets it, so edits survive a session
     * rebuild for the same screen.
     */
    public static VeinSettings settings() {
        return SETTINGS;
    }

    /**
     * Drops the session, resets all edits and forgets the installed pack's directory.
     */
    public static void forget() {
        SETTINGS.resetAll();
        current = null;
        owner = new WeakReference<>(null);
        // With this cleared, the next registry change rebuilds the snapshot instead of keeping the
        // old baseline.
        installedPackRoot = null;
    }

    /** The tree {@link PackInstall} last wrote, if there is one. */
    static Path installedPackRoot() {
        return installedPackRoot;
    }

    /**
     * Set only from this package; null records that the pack was removed.
     */
    static void installedPackRoot(Path root) {
        installedPackRoot = root;
    }

    public RegistrySnapshot snapshot() {
        return snapshot;
    }

    public FeatureCatalogue catalogue() {
        return catalogue;
    }

    public RegistrySnapshot.FeatureLevels levels() {
        return levels;
    }

    /** The ore/filler classification. */
    public OreClassifier classifier() {
        return classifier;
    }

    /**
     * The level lookup in the shape the pack builder takes.
     */
    public Function<String, LevelHeight> levelFor() {
        return this::level;
    }

    /** How long building the session took, in milliseconds. */
    public long buildMillis() {
        return buildMillis;
    }

    /** The level height for a placed feature. */
    public LevelHeight level(String placedId) {
        return levels.level(placedId);
    }

    /** The full view for one feature, with its edits applied. */
    public FeatureView view(FeatureCatalogue.Row row) {
        // A configured source and edit are looked up only when the row has a configured id;
        // otherwise both are null.
        return FeatureView.of(
                row.placedId(),
                snapshot.placedFeatures().get(row.placedId()),
                row.configuredId() == null ? null : snapshot.configuredFeatures().get(row.configuredId()),
                SETTINGS.placed(row.placedId()).orElse(null),
                row.configuredId() == null ? null : SETTINGS.configured(row.configuredId()).orElse(null),
                level(row.placedId()));
    }

    /**
     * The view for one feature without any edits.
     */
    public FeatureView vanillaView(FeatureCatalogue.Row row) {
        return FeatureView.of(
                row.placedId(),
                snapshot.placedFeatures().get(row.placedId()),
                row.configuredId() == null ? null : snapshot.configuredFeatures().get(row.configuredId()),
                null, null, level(row.placedId()));
    }

    /** Whether this feature currently carries an edit, so the editor can mark it. */
    public boolean isEdited(FeatureCatalogue.Row row) {
        // && binds tighter than ||: the row is edited if it has a placed edit, or if it has a
        // configured id that carries an edit.
        return SETTINGS.placed(row.placedId()).isPresent()
                || row.configuredId() != null
                && SETTINGS.configured(row.configuredId()).isPresent();
    }
}
