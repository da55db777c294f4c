/* Stand-in for Minecraft's Language (stubs/): en_us translations from assets/<namespace>/lang/en_us.json. */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.RegistryDataLoader;

public final class Language {

    private static Map<String, String> translations;

    private Language() {
    }

    /** The translation of a key, or the key itself when there is none. */
    public static synchronized String get(String key) {
        if (translations == null) {
            // Translations are loaded once, on first use, and never reloaded, and only en_us is
            // read, whereas Minecraft loads the selected language with en_us as a fallback.
            translations = load();
        }
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> loaded = new HashMap<>();
        for (Path assets : RegistryDataLoader.classpathFolders("assets")) {
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path file = namespace.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(file)) {
                        JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        json.entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return loaded;
    }
}
