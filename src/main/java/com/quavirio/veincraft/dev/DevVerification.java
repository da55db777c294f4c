package com.quavirio.veincraft.dev;

import com.quavirio.veincraft.VeinCraft;
import com.quavirio.veincraft.core.FeatureCatalogue;
import com.quavirio.veincraft.core.LevelHeight;
import com.quavirio.veincraft.core.VeinSettings;
import com.quavirio.veincraft.datapack.DatapackWriter;
import com.quavirio.veincraft.datapack.PackBuilder;
import com.quavirio.veincraft.datapack.RegistrySnapshot;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Developer checks run once the server has started.
 *
 * <p>When the report property is set, a report is written covering:
 *
 * <ol>
 *   <li>how many placed and configured features are registered, and which configured features
 *       back more than one placed feature;
 *   <li>whether DIRECT_CODEC round-trips every feature;
 *   <li>whether the live registry matches an export;
 *   <li>which dimension each feature generates in;
 *   <li>the feature catalogue's tiers and rows;
 *   <li>the diamond pack chosen by {@code VEINCRAFT_PACK_MODE}; and
 *   <li>where that pack was written, if a pack directory is given.
 * </ol>
 *
 * <p>When the survey radius is set, the {@code survey} command is run over the same server.
 * When {@code VEINCRAFT_DEV_HALT} is {@code 1}, the server is stopped afterwards.
 *
 * <p>Nothing here runs unless a system property or environment variable asks for it.
 */
@Mod.EventBusSubscriber(modid = VeinCraft.MODID)
public final class DevVerification {

    /** Where the report goes. Unset, none is written. */
    public static final String REPORT_PROPERTY = "veincraft.dev.report";

    /** Where the pack built at section 6 is written. Unset too, that part is skipped. */
    public static final String PACK_PROPERTY = "veincraft.dev.pack";

    /** The export folder to compare against. Unset, that part is skipped. */
    public static final String EXPORT_PROPERTY = "veincraft.dev.export";

    /** Same as the pack property above, and checked before it. */
    public static final String PACK_DIR_ENV = "VEINCRAFT_PACK_DIR";

    /** The survey radius; any non-blank value runs the survey command. */
    public static final String SURVEY_RADIUS_ENV = "VEINCRAFT_SURVEY_RADIUS";

    /** Optional filter appended to the survey command. */
    public static final String SURVEY_FILTER_ENV = "VEINCRAFT_SURVEY_FILTER";

    /** Set to 1, stops the server once the checks are done. */
    public static final String HALT_ENV = "VEINCRAFT_DEV_HALT";

    /** Chooses the diamond pack checked at section 6: m3, m7f, m7s, or m7. */
    public static final String PACK_MODE_ENV = "VEINCRAFT_PACK_MODE";

    /**
     * These prefixes mark every log line from this class so they can be searched for. Survey lines
     * use M7_MARK; report and halt lines use MARK.
     */
    public static final String MARK = "VEIN1.M3";
    public static final String M7_MARK = "VEIN1.M7";

    /**
     * These ids are checked in section 4 to show which dimension each nether feature lands in.
     */
    private static final List<String> NETHER_ORE_ROWS = List.of(
            "minecraft:ore_ancient_debris_large", "minecraft:ore_debris_small",
            "minecraft:ore_blackstone",
            "minecraft:ore_gold_deltas", "minecraft:ore_gold_nether",
            "minecraft:ore_gravel_nether", "minecraft:ore_magma",
            "minecraft:ore_quartz_deltas", "minecraft:ore_quartz_nether",
            "minecraft:ore_soul_sand");

    private static final Logger LOGGER = LogUtils.getLogger();

    private DevVerification() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        String report = System.getProperty(REPORT_PROPERTY);
        String surveyRadius = System.getenv(SURVEY_RADIUS_ENV);
        boolean survey = surveyRadius != null && !surveyRadius.isBlank();
        // Nothing runs unless a report or a survey was asked for. The halt check sits below this
        // return, so setting VEINCRAFT_DEV_HALT alone never stops the server.
        if ((report == null || report.isBlank()) && !survey) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (report != null && !report.isBlank()) {
            // A failing report is only logged, so the survey and the halt below still run. Since
            // the file is written last, any failure in a section leaves no report file at all, not
            // a partial one.
            try {
                run(server, Path.of(report));
            } catch (Exception failure) {
                LOGGER.error("{} verification failed", MARK, failure);
            }
        }
        if (survey) {
            String filter = System.getenv(SURVEY_FILTER_ENV);
            // The radius is trimmed and spliced into the command unchecked, and the filter is
            // added only when non-blank. For example, radius " 64 " with filter "diamond" gives
            // "veincraft survey 64 diamond".
            String command = "veincraft survey " + surveyRadius.trim()
                    + (filter != null && !filter.isBlank() ? " " + filter.trim() : "");
            LOGGER.info("{} running /{}", M7_MARK, command);
            try {
                int result = server.m_129892_()
                        .m_230957_(server.m_129893_(), command);
                LOGGER.info("{} /{} returned {}", M7_MARK, command, result);
            } catch (Exception failure) {
                LOGGER.error("{} survey failed", M7_MARK, failure);
            }
        }
        // Only the exact value "1" halts; "true" or " 1" do not. It runs after the report and
        // survey, whether or not either of them failed.
        if ("1".equals(System.getenv(HALT_ENV))) {
            LOGGER.info("{} {} is set, stopping the server", MARK, HALT_ENV);
            server.m_7570_(false);
        }
    }

    private static void run(MinecraftServer server, Path report) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add("VeinCraft M3 verification");
        lines.add("side: " + (server.m_6982_() ? "dedicated server" : "integrated server"));
        lines.add("world: " + server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize());
        lines.add("");

        RegistrySnapshot snapshot = RegistrySnapshot.of(server.m_206579_());
        lines.add("=== 1. snapshot ===");
        lines.add("placed_feature     " + snapshot.placedFeatures().size());
        lines.add("configured_feature " + snapshot.configuredFeatures().size());
        Map<String, List<String>> shared = snapshot.sharedConfiguredFeatures();
        lines.add("configured features backing more than one placed feature: " + shared.size());
        shared.forEach((configured, placed) -> lines.add("  " + configured + " <- " + placed));
        lines.add("");

        RegistrySnapshot.RoundTrip roundTrip = snapshot.roundTrip(server.m_206579_());
        lines.add("=== 2. DIRECT_CODEC round trip (encode -> decode -> encode) ===");
        lines.add(roundTrip.summary());
        roundTrip.failures().forEach(failure -> lines.add("  " + failure));
        lines.add("");
        LOGGER.info("{} {}", MARK, roundTrip.summary());

        String export = System.getProperty(EXPORT_PROPERTY);
        lines.add("=== 3. live registry vs the M1 export ===");
        if (export == null || export.isBlank()) {
            lines.add("skipped: " + EXPORT_PROPERTY + " is not set");
        } else {
            // The export can yield several checks, and each one is listed and logged on its own.
            for (RegistrySnapshot.ExportCheck check : snapshot.compareToExport(Path.of(export))) {
                lines.add(check.summary());
                check.differing().forEach(id -> lines.add("  differs     : " + id));
                check.equivalent().forEach(id -> lines.add("  equivalent  : " + id));
                check.onlyLive().forEach(id -> lines.add("  only live   : " + id));
                check.onlyExport().forEach(id -> lines.add("  only export : " + id));
                check.details().forEach(detail -> lines.add("  " + detail));
                LOGGER.info("{} {}", MARK, check.summary());
                if (!check.differing().isEmpty()) {
                    LOGGER.info("{} {} differing: {}", MARK, check.kind(), check.differing());
                }
            }
        }
        lines.add("");

        RegistrySnapshot.FeatureLevels levels = snapshot.levels(server.m_206579_());
        lines.add("=== 4. which dimension each feature generates in (open item 5) ===");
        lines.add(levels.summary());
        levels.dimensions().forEach((id, level) ->
                lines.add("  dimension " + id + " Y " + level.minY() + ".." + level.maxY()));
        levels.census().forEach((id, count) -> lines.add("  " + id + ": " + count + " features"));
        levels.ambiguous().forEach(id -> lines.add("  ambiguous  : " + id));
        levels.unresolved().forEach(id -> lines.add("  unresolved : " + id));
        // A nether row whose id is not among the placed features is skipped silently rather than
        // reported.
        for (String id : NETHER_ORE_ROWS) {
            if (snapshot.placedFeatures().containsKey(id)) {
                LevelHeight level = levels.level(id);
                lines.add("  nether check " + id + " -> " + levels.dimensionName(id)
                        + " Y " + level.minY() + ".." + level.maxY());
            }
        }
        lines.add("");

        FeatureCatalogue catalogue = FeatureCatalogue.of(
                snapshot.placedFeatures(), snapshot.configuredFeatures());
        lines.add("=== 5. the M5 list (open item 3) ===");
        for (FeatureCatalogue.Tier tier : FeatureCatalogue.Tier.values()) {
            lines.add("  tier " + tier + ": " + catalogue.count(tier) + " rows");
        }
        lines.add("  rows whose vein size is shared: " + catalogue.shared().size());
        lines.add("  search \"diamond\" in ALL: "
                + catalogue.filter(FeatureCatalogue.Tier.ALL, "diamond").stream()
                        .map(FeatureCatalogue.Row::shortName).toList());
        lines.add("  non-minecraft rows: " + catalogue.rows().stream()
                .map(FeatureCatalogue.Row::placedId)
                .filter(id -> !id.startsWith("minecraft:")).toList());
        lines.add("");

        String mode = mode();
        // The levels from section 4 feed the pack build, so section 4 must stay ahead of this
        // call.
        PackBuilder.Build build = PackBuilder.build(
                snapshot.source(), settingsFor(mode), description(mode), levels.levelFor());
        lines.add("=== 6. the demo pack (mode " + mode + ") ===");
        lines.add("placed_feature overrides     " + build.pack().placedFeatures().size()
                + " " + build.pack().placedFeatures().keySet());
        lines.add("configured_feature overrides " + build.pack().configuredFeatures().size()
                + " " + build.pack().configuredFeatures().keySet());
        build.changes().forEach(change -> lines.add("  changed " + change));
        build.notes().forEach(note -> lines.add("  note    " + note));
        lines.add("");

        // The environment variable wins over the system property, and a blank variable falls
        // through to the property.
        String pack = System.getenv(PACK_DIR_ENV);
        if (pack == null || pack.isBlank()) {
            pack = System.getProperty(PACK_PROPERTY);
        }
        lines.add("=== 7. written ===");
        if (pack == null || pack.isBlank()) {
            lines.add("skipped: neither " + PACK_DIR_ENV + " nor " + PACK_PROPERTY + " is set");
        } else {
            Path root = Path.of(pack);
            DatapackWriter.Result written = DatapackWriter.write(root, build.pack());
            lines.add("root " + written.root().toAbsolutePath().normalize());
            written.written().forEach(file -> lines.add("  wrote   " + file));
            written.removed().forEach(file -> lines.add("  removed " + file));
            LOGGER.info("{} wrote {} files to {}", MARK, written.written().size(),
                    written.root().toAbsolutePath().normalize());
        }

        // The absolute path gives a bare file name a parent. Creating that parent first lets the
        // report go into a folder that does not exist yet.
        Files.createDirectories(report.toAbsolutePath().getParent());
        // Lines are joined with \n and end with a newline, in UTF-8 whatever the platform default.
        Files.writeString(report, String.join("\n", lines) + "\n", StandardCharsets.UTF_8);
        LOGGER.info("{} report {}", MARK, report.toAbsolutePath().normalize());
    }

    // ---- demo pack ----------------------------------------------------------------------

    private static String mode() {
        String mode = System.getenv(PACK_MODE_ENV);
        // Unset or blank means m3. The value is trimmed and lower-cased, so " M7 " selects m7. An
        // unknown mode falls to the default in both switches below and builds the m3 demo, while
        // section 6 still prints the unknown name.
        return mode == null || mode.isBlank() ? "m3" : mode.trim().toLowerCase(Locale.ROOT);
    }

    private static VeinSettings settingsFor(String mode) {
        // Keep these cases in step with description(); a case added to only one of them would
        // label the pack wrongly.
        return switch (mode) {
            case "m7f" -> ratioSettings(true, false);
            case "m7s" -> ratioSettings(false, true);
            case "m7" -> ratioSettings(true, true);
            default -> demoSettings();
        };
    }

    private static String description(String mode) {
        return switch (mode) {
            case "m7f" -> "VeinCraft M7 - diamond frequency x3 only";
            case "m7s" -> "VeinCraft M7 - diamond vein size x2 only";
            case "m7" -> "VeinCraft M7 - diamond frequency x3, vein size x2";
            default -> "VeinCraft M3 - diamond vein size 30";
        };
    }

    /**
     * Each flag adds its edits on its own, so m7f, m7s and m7 share this one builder.
     */
    private static VeinSettings ratioSettings(boolean frequency, boolean size) {
        VeinSettings settings = new VeinSettings();
        // The mode description calls these sizes x2. They are set on the configured feature ids,
        // separately from the placed ids edited below.
        if (size) {
            settings.setConfigured("minecraft:ore_diamond_small",
                    new VeinSettings.ConfiguredEdit(8, null));
            settings.setConfigured("minecraft:ore_diamond_buried",
                    new VeinSettings.ConfiguredEdit(16, null));
            settings.setConfigured("minecraft:ore_diamond_large",
                    new VeinSettings.ConfiguredEdit(24, null));
        }
        if (frequency) {
            // This list uses the placed id ore_diamond, not ore_diamond_small; placed and
            // configured edits are keyed by their own ids.
            for (String id : List.of("minecraft:ore_diamond", "minecraft:ore_diamond_buried",
                    "minecraft:ore_diamond_large")) {
                settings.setPlaced(id, new VeinSettings.PlacedEdit(
                        null, VeinSettings.FrequencyEdit.scale(3.0), null, null));
            }
        }
        return settings;
    }

    /** The m3 demo: diamond vein size and frequency changes, everything else left vanilla. */
    private static VeinSettings demoSettings() {
        VeinSettings settings = new VeinSettings();

        // vein size, on the diamond configured features
        for (String id : List.of("minecraft:ore_diamond_small",
                "minecraft:ore_diamond_buried", "minecraft:ore_diamond_large")) {
            settings.setConfigured(id, new VeinSettings.ConfiguredEdit(30, 0.0));
        }

        // frequency on the placements, two scaled and one as a chance
        settings.setPlaced("minecraft:ore_diamond", new VeinSettings.PlacedEdit(
                null, VeinSettings.FrequencyEdit.scale(3.0), 60, 70));
        settings.setPlaced("minecraft:ore_diamond_buried", new VeinSettings.PlacedEdit(
                null, VeinSettings.FrequencyEdit.scale(3.0), 60, 70));
        settings.setPlaced("minecraft:ore_diamond_large", new VeinSettings.PlacedEdit(
                null, VeinSettings.FrequencyEdit.chance(3), 60, 70));
        return settings;
    }
}
