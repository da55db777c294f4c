/* Stand-in for Minecraft's LevelResource (stubs/): a place inside the world folder. */
package net.minecraft.world.level.storage;

public final class LevelResource {

    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
