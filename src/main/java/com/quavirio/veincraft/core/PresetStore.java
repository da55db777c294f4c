package com.quavirio.veincraft.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Presets on disk: one named {@link VeinSettings} per file, as plain JSON.
 *
 * <p>Knows nothing about Minecraft: the directory is handed in and paths are returned.
 */
public final class PresetStore {

    /** The only extension a preset is ever written with. */
    public static final String EXTENSION = ".json";

    /** The longest name a preset may have. */
    public static final int MAX_NAME_LENGTH = 48;

    /**
     * Windows reserves these names, extension notwithstanding - "con.json" is as unwritable
     * as "con".
     */
    private static final Set<String> RESERVED_STEMS = Set.of(
            "CON", "PRN", "AUX", "NUL", "CONIN$", "CONOUT$",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

    /** Characters a preset name may not contain. */
    private static final String FORBIDDEN_CHARACTERS = "/\\:*?\"<>|";

    /**
     * For display only. It must list the same characters as FORBIDDEN_CHARACTERS, or the message
     * will disagree with the check.
     */
    private static final String FORBIDDEN_CHARACTERS_LISTED = "/ \\ : * ? \" < > |";

    /**
     * Presets are written pretty-printed so they stay readable when opened by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path directory;

    private PresetStore(Path directory) {
        this.directory = directory;
    }

    /**
     * Roots the store at a directory. Nothing is created or read until {@link #save} or
     * {@link #names}.
     */
    public static PresetStore in(Path directory) {
        // Normalized here because fileFor compares a resolved file's parent with this path.
        // Without it, a directory like "a/./b" would never match and every name would be refused.
        return new PresetStore(Objects.requireNonNull(directory, "directory").normalize());
    }

    /** The directory presets are read from and written to. */
    public Path directory() {
        return directory;
    }

    /**
     * One preset on disk: its name, how many edits it holds, and why it could not be read
     * ({@code null} if it could).
     */
    public record Entry(String name, int edits, String problem) {

        /** Whether this entry could be read. */
        public boolean readable() {
            return problem == null;
        }
    }

    /**
     * Every preset in the directory, and every file the store could not read.
     *
     * <p>Unreadable files stay listed, with the reason, rather than being dropped.
     *
     * @throws IOException only if the directory itself cannot be listed
     */
    public List<Entry> entries() throws IOException {
        List<Entry> entries = new ArrayList<>();
        for (String name : names()) {
            try {
                entries.add(new Entry(name, load(name).size(), null));
            } catch (IOException | RuntimeException e) {
                entries.add(new Entry(name, 0, readable(e)));
            }
        }
        entries.sort(Comparator.comparing(entry -> entry.name().toLowerCase(Locale.ROOT)));
        return entries;
    }

    /**
     * The names of every preset in this directory, sorted case-insensitively.
     *
     * <p>Only names that {@link #validateName} accepts are listed.
     *
     * @throws IOException if the directory exists but cannot be read
     */
    public List<String> names() throws IOException {
        // A missing directory, or a path that is not a directory, lists as empty rather than
        // failing.
        if (!Files.isDirectory(directory)) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(directory)) {
            for (Path file : files.toList()) {
                if (!Files.isRegularFile(file)) {
                    continue;
                }
                String fileName = file.getFileName().toString();
                // The extension is matched exactly, as fileFor resolves it, so "Ore.JSON" is not
                // listed as a preset that load and delete could not find.
                if (!fileName.endsWith(EXTENSION)) {
                    continue;
                }
                String name = fileName.substring(0, fileName.length() - EXTENSION.length());
                // Files with unusable names are dropped silently. Temp files end in ".json.tmp",
                // so they fail the extension check above and never reach this point.
                if (validateName(name) == null) {
                    names.add(name);
                }
            }
        }
        names.sort(Comparator.comparing(name -> name.toLowerCase(Locale.ROOT)));
        return names;
    }

    /** Whether a preset of this name is already on disk. */
    public boolean exists(String name) {
        // Validating first makes an unusable name return false instead of throwing from fileFor.
        return validateName(name) == null && Files.isRegularFile(fileFor(name));
    }

    /**
     * Writes a preset, replacing any of the same name. Written to a sibling temp file and
     * moved into place, so a crash mid-write cannot corrupt an existing preset.
     *
     * @return the file written
     * @throws IllegalArgumentException if the name is not usable ({@link #validateName})
     * @throws IOException if the file cannot be written
     */
    public Path save(String name, VeinSettings settings) throws IOException {
        Objects.requireNonNull(settings, "settings");
        Path file = fileFor(name);
        Files.createDirectories(directory);
        // The temp file sits in the same directory, so the move stays on one file system, which an
        // atomic move needs. Its name ends in ".tmp", so names() never lists it.
        Path temporary = directory.resolve(file.getFileName() + ".tmp");
        Files.writeString(temporary,
                GSON.toJson(settings.toJson()) + System.lineSeparator(), StandardCharsets.UTF_8);
        try {
            Files.move(temporary, file,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException notAtomic) {
            // Where the file system cannot move atomically, this falls back to a plain replace.
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Reads a preset back as a settings document, through {@link VeinSettings#fromJson}.
     *
     * @throws IllegalArgumentException if the name is not usable, no such preset exists, or
     *         the file is not a VeinCraft preset
     * @throws IOException if the file exists but cannot be read
     */
    public VeinSettings load(String name) throws IOException {
        Path file = fileFor(name);
        // A missing preset is reported as IllegalArgumentException, not IOException, the same way
        // as an unusable name.
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException("there is no preset named \"" + name + "\"");
        }
        String text = Files.readString(file, StandardCharsets.UTF_8);
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(text);
        } catch (JsonParseException notJson) {

            // The file name and the innermost cause are put in the message so the player sees
            // which file failed and why.
            throw new IllegalArgumentException(
                    file.getFileName() + " is not valid JSON: " + rootCause(notJson), notJson);
        }
        try {
            return VeinSettings.fromJson(parsed);
        } catch (IllegalArgumentException notAPreset) {
            throw new IllegalArgumentException(file.getFileName() + ": " + notAPreset.getMessage(), notAPreset);
        }
    }

    /**
     * Removes a preset.
     *
     * @return whether there was one to remove
     */
    public boolean delete(String name) throws IOException {
        // An unusable name throws from fileFor rather than returning false.
        return Files.deleteIfExists(fileFor(name));
    }

    /** The file a name maps to, validated so a name cannot reach outside the directory. */
    public Path fileFor(String name) {
        String problem = validateName(name);
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        Path file = directory.resolve(name + EXTENSION).normalize();

        // The parent must be exactly the store's directory, so anything that resolves elsewhere,
        // including into a subfolder, is refused.
        if (file.getParent() == null || !file.getParent().equals(directory)) {
            throw new IllegalArgumentException("\"" + name + "\" does not stay inside the presets folder");
        }
        return file;
    }

    /**
     * Checks a name a player typed, before it can become a file that cannot be read back.
     *
     * @return why the name is unusable, or {@code null} if it is fine
     */
    public static String validateName(String name) {
        // Null, empty and whitespace-only names are all refused.
        if (name == null || name.isBlank()) {
            return "a preset needs a name";
        }

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (isInvisible(c)) {
                return "name has an invisible character at position " + (i + 1);
            }
        }
        // Length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // as two.
        if (name.length() > MAX_NAME_LENGTH) {
            return "name is longer than " + MAX_NAME_LENGTH + " characters";
        }
        for (int i = 0; i < name.length(); i++) {
            if (FORBIDDEN_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
                return "name cannot contain " + FORBIDDEN_CHARACTERS_LISTED;
            }
        }
        // For example, "..." trims to empty and is refused as not a name, while "ore." trims to
        // "ore" and fails the check below.
        String trimmed = trimTrailingDotsAndSpaces(name);
        if (trimmed.isEmpty()) {
            return "\"" + name + "\" is not a name";
        }
        if (!trimmed.equals(name)) {
            // Windows strips trailing dots and spaces, so refuse rather than rename.
            return "name cannot end with a dot or a space";
        }

        // Only the part before the first dot is checked, case-insensitively. So "con.backup" and
        // "Com1" are both refused.
        String stem = trimmed.indexOf('.') >= 0 ? trimmed.substring(0, trimmed.indexOf('.')) : trimmed;
        if (RESERVED_STEMS.contains(stem.toUpperCase(Locale.ROOT))) {
            return "\"" + stem + "\" is a name Windows reserves";
        }

        return null;
    }

    /**
     * Control characters, zero-width and bidi formatting characters, and the BOM: any of
     * them makes two names that print identically.
     */
    private static boolean isInvisible(char c) {
        return c < 0x20 || c == 0x7F || (c >= 0x80 && c <= 0x9F)
                || (c >= 0x200B && c <= 0x200F)
                || (c >= 0x202A && c <= 0x202E)
                || (c >= 0x2060 && c <= 0x2064)
                || (c >= 0x2066 && c <= 0x2069)
                || c == 0xFEFF;
    }

    private static String trimTrailingDotsAndSpaces(String name) {
        int end = name.length();
        // Only trailing characters are stripped; leading dots and spaces are kept.
        while (end > 0 && (name.charAt(end - 1) == '.' || name.charAt(end - 1) == ' ')) {
            end--;
        }
        return name.substring(0, end);
    }

    private static String readable(Throwable e) {
        String message = e.getMessage();
        // Exceptions without a message show their class name instead, e.g. "NullPointerException".
        return message == null || message.isBlank() ? e.getClass().getSimpleName() : message;
    }

    /**
     * The message of the innermost cause, which says what was actually wrong.
     */
    private static String rootCause(Throwable e) {
        Throwable cause = e;
        // Stops at a cause that points to itself, which would otherwise loop forever.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return readable(cause);
    }
}
