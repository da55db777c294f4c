/* Stand-in for Minecraft's DataPackConfig (stubs/): the enabled pack ids; the disabled ones are not kept. */
package net.minecraft.world.level;

import java.util.List;

public final class DataPackConfig {

    private final List<String> enabled;

    public DataPackConfig(List<String> enabled, List<String> disabled) {
        this.enabled = List.copyOf(enabled);
    }

    public List<String> m_45850_() {
        return enabled;
    }
}
