package com.quavirio.veincraft.client;

import com.quavirio.veincraft.datapack.DatapackWriter;
import com.quavirio.veincraft.datapack.PackBuilder;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;

import org.slf4j.Logger;

/**
 * Installs the edits made in an editor session as a datapack and reloads the screen's worldgen
 * with it.
 *
 * <p>The pack is written into the screen's temporary datapack directory; afterwards the screen's
 * data pack selection is updated to include it and worldgen is reloaded.
 */
public final class PackInstall {

    public static final String MARK = "VEIN1.M6";

    /** The directory the pack is written into, and the name its pack id ends with. */
    public static final String DIRECTORY = "veincraft";

    /** The pack description shown in the Data Packs list. */
    public static final String DESCRIPTION = "VeinCraft - ore and block generation,"
            + " set when this world was created";

    private static final Logger LOGGER = LogUtils.getLogger();

    private PackInstall() {
    }

    /**
     * What an install did.
     *
     * @param root       where the pack lives now, or {@code null} if none is installed
     * @param written    files written by the install
     * @param removed    files removed by the install
     * @param notes      the diagnostics the build produced
     * @param problem    why the install failed, or {@code null} if it did not
     * @param reloading  whether a worldgen reload was started
     */
    public record Result(Path root, int placed, int configured,
                         List<String> written, List<String> removed,
                         List<String> notes, String problem, boolean reloading) {

        /**
         * Copies keep the record from changing after construction; List.copyOf throws on a null
         * list or a null element.
         */
        public Result {
            written = List.copyOf(written);
            removed = List.copyOf(removed);
            notes = List.copyOf(notes);
        }

        static Result nothing() {
            return new Result(null, 0, 0, List.of(), List.of(), List.of(), null, false);
        }

        static Result failed(String problem) {
            return new Result(null, 0, 0, List.of(), List.of(), List.of(), problem, false);
        }

        public int overrides() {
            return placed + configured;
        }

        /** Whether the world now carries VeinCraft's overrides. */
        public boolean isInstalled() {
            // For example, 3 placed and 2 configured give 5 overrides. nothing() and failed() give
            // 0, so they never report an install.
            return overrides() > 0;
        }
    }

    /**
     * Builds the pack from the session and writes it into the screen's temporary datapack directory,
     * then reloads the screen's worldgen. An empty pack removes a previously installed one.
     */
    public static Result install(CreateWorldScreen screen, VeinCraftSession session) {
        Objects.requireNonNull(screen, "screen");
        Objects.requireNonNull(session, "session");
        PackBuilder.Build build = PackBuilder.build(
                session.snapshot().source(),
                VeinCraftSession.settings(),
                DESCRIPTION,
                session.levels().levelFor());
        DatapackWriter.Pack pack = build.pack();
        Path installedRoot = VeinCraftSession.installedPackRoot();
        if (pack.isEmpty() && installedRoot == null) {
            // Nothing to write and no earlier pack to remove.
            LOGGER.info("{} nothing to install: the edits override no feature", MARK);
            build.notes().forEach(note -> LOGGER.info("{} note: {}", MARK, note));
            return Result.nothing();
        }

        Path root;
        // An empty pack with an earlier install is written over the old root, which is how its
        // files get removed.
        if (pack.isEmpty()) {
            root = installedRoot;
        } else {
            // Only a non-empty pack needs the temporary directory; a removal reuses the stored
            // root.
            Path temp = screen.m_100968_();
            if (temp == null) {
                LOGGER.error("{} CreateWorldScreen has no temporary datapack directory, so there is"
                        + " nowhere to put the pack; nothing was written", MARK);
                return Result.failed("no temporary datapack directory");
            }
            // The pack sits in a "veincraft" subdirectory, the name isOurs() matches when
            // selecting it.
            root = temp.resolve(DIRECTORY);
        }

        try {
            // If this throws, the stored root keeps its previous value, since it is updated only
            // after a successful write.
            DatapackWriter.Result result = DatapackWriter.install(root, pack);
            // Remember where the pack is, or that there is none once it has been removed.
            VeinCraftSession.installedPackRoot(pack.isEmpty() ? null : root);

            LOGGER.info("{} {} {} override(s) ({} placed, {} configured) at {}",
                    MARK, pack.isEmpty() ? "removed the pack, leaving" : "installed",
                    pack.size(), pack.placedFeatures().size(), pack.configuredFeatures().size(),
                    root.toAbsolutePath().normalize());
            result.written().forEach(file -> LOGGER.info("{}   wrote   {}", MARK, file));
            result.removed().forEach(file -> LOGGER.info("{}   removed {}", MARK, file));
            build.changes().forEach(change -> LOGGER.info("{}   changed {}", MARK, change));
            build.notes().forEach(note -> LOGGER.info("{} note: {}", MARK, note));

            // Runs after the root is recorded, so a reload that cannot start still returns the
            // written pack, with reloading false.
            boolean reloading = reload(screen);
            return new Result(pack.isEmpty() ? null : root,
                    pack.placedFeatures().size(), pack.configuredFeatures().size(),
                    result.written(), result.removed(), build.notes(), null, reloading);
        } catch (IOException | RuntimeException failure) {
            // RuntimeException is caught too, so a failure in reload() also ends here, after the
            // files may already have been written.
            LOGGER.error("{} could not install the pack at {}", MARK, root, failure);
            return Result.failed(String.valueOf(failure));
        }
    }

    /**
     * Selects the pack in the screen's data pack repository and reloads the screen's worldgen.
     *
     * @return whether the reload was started
     */
    private static boolean reload(CreateWorldScreen screen) {
        // Starts from the screen's current configuration so the other selected packs and the rest
        // of the settings are kept.
        WorldDataConfiguration existing = screen.m_267748_().m_267573_().f_243842_();
        Pair<Path, PackRepository> settings = screen.m_267637_(existing);
        if (settings == null) {
            LOGGER.error("{} no data pack selection settings, so the screen's worldgen cannot be"
                    + " reloaded; the pack is written but this world's first session will not use it", MARK);
            return false;
        }

        PackRepository repository = settings.getSecond();
        repository.m_10506_();

        // The first available id equal to "veincraft" or ending in "/veincraft" is taken; for
        // example, "file/veincraft" matches.
        String ours = repository.m_10514_().stream()
                .filter(PackInstall::isOurs)
                .findFirst()
                .orElse(null);
        List<String> selected = new ArrayList<>(existing.f_244096_().m_45850_());
        // Any earlier entry of ours is dropped, so the pack appears at most once and always last.
        selected.removeIf(PackInstall::isOurs);
        // After a removal, or if the id is not listed, the selection simply leaves the pack out.
        if (ours != null) {
            // Ours goes last in the selection.
            selected.add(ours);
        }
        // Every available id not selected is disabled; with [vanilla, file/veincraft] available
        // and [vanilla] selected, file/veincraft is disabled.
        List<String> disabled = repository.m_10514_().stream()
                .filter(available -> !selected.contains(available))
                .toList();
        repository.m_10509_(selected);

        LOGGER.info("{} reloading worldgen with data packs {} (VeinCraft is {})", MARK, selected,
                ours == null ? "NOT among them" : ours);
        // The failure callback only logs; true means the reload was started, not that it finished.
        screen.m_269431_(repository,
                new WorldDataConfiguration(new DataPackConfig(selected, disabled), existing.f_243973_()),
                exception -> LOGGER.warn("{} the worldgen reload did not complete; the screen's"
                        + " registries still describe the previous pack", MARK));
        return true;
    }

    private static boolean isOurs(String packId) {
        // "veincraft" and "file/veincraft" match; "file/myveincraft" does not, since the slash
        // must come right before the name.
        return packId.equals(DIRECTORY) || packId.endsWith("/" + DIRECTORY);
    }
}
