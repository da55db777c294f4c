/*
 * Stand-in for Minecraft's PackRepository (stubs/): "vanilla" plus "file/<folder>" for each pack
 * folder in the data pack directory, and the ids selected of those.
 */
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public final class PackRepository {

    private static final String FILE = "file/";

    private final Path directory;
    private List<String> available = List.of();
    private List<String> selected = List.of();

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    public void m_10506_() {
        List<String> ids = new ArrayList<>(List.of("vanilla"));
        try (Stream<Path> folders = Files.list(directory)) {
            folders.filter(Files::isDirectory).map(folder -> FILE + folder.getFileName()).sorted().forEach(ids::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        available = List.copyOf(ids);
        m_10509_(selected);
    }

    public Collection<String> m_10514_() {
        return available;
    }

    public void m_10509_(Collection<String> ids) {
        selected = ids.stream().filter(available::contains).distinct().toList();
    }

    /** Host side: the folders of the selected packs other than vanilla. */
    public List<Path> selectedFolders() {
        return selected.stream().filter(id -> id.startsWith(FILE))
                .map(id -> directory.resolve(id.substring(FILE.length()))).toList();
    }
}
