/* Stand-in for Forge's FMLPaths (stubs/): folders under the game directory the host sets. */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDirectory;

    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    /** Host side: where the game runs. */
    public static void setGameDirectory(Path directory) {
        gameDirectory = directory;
    }

    public Path get() {
        if (gameDirectory == null) {
            throw new IllegalStateException("the host has not set the game directory");
        }
        return gameDirectory.resolve(folder);
    }
}
