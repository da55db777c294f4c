/* Stand-in for Minecraft's DataPackConfig (stubs/): the enabled and disabled pack ids. */
package net.minecraft.world.level;

import java.util.List;

public final class DataPackConfig {

    private final List<String> enabled;
    private final List<String> disabled;

    public DataPackConfig(List<String> enabled, List<String> disabled) {
        this.enabled = List.copyOf(enabled);
        this.disabled = List.copyOf(disabled);
    }

    public List<String> m_45850_() {
        return enabled;
    }
}
