package com.quavirio.veincraft.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavirio.veincraft.VeinCraft;
import com.quavirio.veincraft.core.SurveyModel;
import com.quavirio.veincraft.datapack.RegistrySnapshot;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * {@code /veincraft survey} — counts the tracked blocks of the features placed
 * in the sender's dimension over a square of chunks around the sender.
 *
 * <p>Output is a chat table for the person running it and the same rows in the
 * log (marked {@code VEIN1.M7}) — and, when the environment variable
 * {@code VEINCRAFT_SURVEY_JSON} points at a path, a JSON dump of the result.
 */
@Mod.EventBusSubscriber(modid = VeinCraft.MODID)
public final class SurveyCommand {

    /** Marker prefixed to the survey's log lines. */
    public static final String MARK = "VEIN1.M7";

    /** When set, the survey also writes its result as JSON to this path. */
    public static final String JSON_ENV = "VEINCRAFT_SURVEY_JSON";

    /** The largest radius a command may ask for — +-16 chunks is a 33x33 square. */
    public static final int MAX_RADIUS = 16;

    /** Radii above this warn the runner that the scan will stall the server. */
    private static final int LOUD_RADIUS = 8;

    /** Row limit passed to the result's chat lines. */
    private static final int MAX_ROWS = 16;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LogUtils.getLogger();

    private SurveyCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("veincraft")
            .then(Commands.m_82127_("survey")
                // Read-only command, but it still costs server ticks: op level 2
                // keeps it off the map for every unprivileged player.
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                    .executes(context -> run(context, null))
                    .then(Commands.m_82129_("filter", StringArgumentType.greedyString())
                        .executes(context -> run(context, StringArgumentType.getString(context, "filter"))))
                )));
        LOGGER.info("{} registered /{} survey", MARK, "veincraft");
    }

    private static int run(CommandContext<CommandSourceStack> context, String filter) {
        CommandSourceStack source = context.getSource();
        int radius = IntegerArgumentType.getInteger(context, "radius");
        ServerLevel level = source.m_81372_();
        BlockPos centre = BlockPos.m_274446_(source.m_81371_());

        // Side length is 2 * radius + 1, so radius 8 covers 289 chunks and radius 16 covers 1089.
        // This count is used only in the warning text.
        int chunks = (2 * radius + 1) * (2 * radius + 1);
        // The warning first appears at radius 9, which is 361 chunks.
        if (radius > LOUD_RADIUS) {
            // A synchronous scan running for seconds must be visible to the
            // player, not just the log.
            source.m_288197_(() -> Component.m_237113_("VeinCraft: generating and scanning "
                + chunks + " chunks, the server will not tick until it is done")
                .m_130940_(ChatFormatting.YELLOW), false);
        }

        SurveyModel.Result result;
        // Only a RuntimeException is caught here. Returning 0 tells the dispatcher the command
        // failed, but a survey that finds no blocks also returns 0.
        try {
            result = survey(level, centre, radius, filter);
        } catch (RuntimeException e) {
            // Report the failure in chat instead of letting the command throw.
            LOGGER.error("{} survey failed", MARK, e);
            source.m_81352_(Component.m_237113_("VeinCraft survey failed: " + e));
            return 0;
        }

        // The result caps its chat lines at MAX_ROWS. Each line goes to chat and to the log with
        // the same marker.
        for (String line : result.lines(MAX_ROWS)) {
            source.m_288197_(() -> Component.m_237113_(line), false);
            LOGGER.info("{} {}", MARK, line);
        }

        // The variable is read on every run. If it is unset or blank, no file is written.
        String jsonPath = System.getenv(JSON_ENV);
        if (jsonPath != null && !jsonPath.isBlank()) {
            try {
                // The path is resolved before use, so the log and chat show the full target. A
                // root path has no parent, so no directory is created for it.
                Path path = Path.of(jsonPath).toAbsolutePath().normalize();
                if (path.getParent() != null) {
                    Files.createDirectories(path.getParent());
                }
                Files.writeString(path, GSON.toJson(result.toJson()) + "\n", StandardCharsets.UTF_8);
                LOGGER.info("{} wrote {}", MARK, path);
                source.m_288197_(() -> Component.m_237113_("wrote " + path), false);
            } catch (Exception e) {
                LOGGER.error("{} could not write {}", MARK, jsonPath, e);
            }
        }

        // A count beyond the int range is clamped to Integer.MAX_VALUE instead of wrapping to a
        // negative result.
        return (int) Math.min(Integer.MAX_VALUE, result.blocks());
    }

    /**
     * The survey proper: builds the model for the features placed in this
     * dimension, then scans every chunk of the square, generating it if needed.
     */
    public static SurveyModel.Result survey(ServerLevel level, BlockPos centre, int radius, String filter) {
        // The elapsed time covers the snapshot, the model build and the scan, not just the chunk
        // loop.
        long started = System.nanoTime();

        RegistrySnapshot snapshot = RegistrySnapshot.of(level.m_9598_());
        Set<String> here = placedFeaturesIn(snapshot, level);
        SurveyModel model = SurveyModel.of(snapshot.placedFeatures(), snapshot.configuredFeatures(), here);
        SurveyModel.Scan scan = model.scan(level.m_46472_().m_135782_().toString(),
            centre.m_123341_(), centre.m_123343_(), radius, filter);

        // Resolve each tracked block id once, and drop any this server lacks.
        Map<Block, String> tracked = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (String id : scan.trackedBlocks()) {
            // An id that cannot be parsed gives a null key and is reported as missing, along with
            // ids the registry does not contain.
            ResourceLocation key = ResourceLocation.m_135820_(id);
            Block block = key == null ? null : ForgeRegistries.BLOCKS.getValue(key);
            // A looked-up block is kept only when the registry actually holds the key. A non-null
            // lookup on its own is not enough.
            if (block == null || !ForgeRegistries.BLOCKS.containsKey(key)) {
                missing.add(id);
            } else {
                // The map is keyed by Block. If two ids resolve to the same block, the later id
                // replaces the earlier one, and all of that block's cells are counted under it.
                tracked.put(block, id);
            }
        }
        if (!missing.isEmpty()) {
            LOGGER.warn("{} {} target block(s) are not in the block registry: {}",
                MARK, missing.size(), missing);
        }

        ChunkPos origin = new ChunkPos(centre);
        // Both bounds are inclusive, so radius 0 scans just the sender's own chunk.
        for (int cx = origin.f_45578_ - radius; cx <= origin.f_45578_ + radius; cx++) {
            for (int cz = origin.f_45579_ - radius; cz <= origin.f_45579_ + radius; cz++) {
                ChunkAccess chunk = level.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
                // Chunks are scanned one after another on the calling thread. This is why the
                // server stalls for large radii.
                scanChunk(chunk, tracked, scan);
                // This is called for every chunk, including empty ones, so the scanned-chunk count
                // always equals (2r+1)^2.
                scan.chunkScanned();
            }
        }

        // Integer division drops any fraction of a millisecond.
        long millis = (System.nanoTime() - started) / 1_000_000L;
        return scan.finish(millis);
    }

    /** Read every tracked block in a chunk, section by section. */
    private static void scanChunk(ChunkAccess chunk, Map<Block, String> tracked, SurveyModel.Scan scan) {
        LevelChunkSection[] sections = chunk.m_7103_();
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Null sections are skipped.
            if (section == null || section.m_188008_()) {
                continue;
            }
            // The palette probe skips sections holding no tracked block before
            // the per-cell lookups below.
            if (!section.m_63002_(state -> tracked.containsKey(state.m_60734_()))) {
                continue;
            }
            // The shift multiplies by 16, which is the section height the 16-cell loops below
            // assume.
            int baseY = chunk.m_151568_(i) << 4;
            // A section that passes the probe costs 16 * 16 * 16 = 4096 lookups.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.m_62982_(x, y, z);
                        String id = tracked.get(state.m_60734_());
                        if (id != null) {
                            // Local cell coordinates are offset by the chunk and section bases to
                            // give world coordinates.
                            scan.add(id, baseX + x, baseY + y, baseZ + z);
                        }
                    }
                }
            }
        }
    }

    /**
     * The placed features this dimension runs: those the snapshot's
     * {@link RegistrySnapshot.FeatureLevels} assigns to it, plus, in the
     * overworld, those assigned to no dimension at all.
     */
    private static Set<String> placedFeaturesIn(RegistrySnapshot snapshot, ServerLevel level) {
        RegistrySnapshot.FeatureLevels levels = snapshot.levels(level.m_9598_());
        String dimension = level.m_46472_().m_135782_().toString();
        boolean overworld = "minecraft:overworld".equals(dimension);
        Set<String> here = new TreeSet<>();
        for (String placed : snapshot.placedFeatures().keySet()) {
            String claimed = levels.dimensionOf().get(placed);
            // A feature assigned to no dimension counts only in the overworld. Every other
            // dimension gets only the features it is explicitly assigned.
            if (dimension.equals(claimed) || (claimed == null && overworld)) {
                here.add(placed);
            }
        }
        return here;
    }
}
