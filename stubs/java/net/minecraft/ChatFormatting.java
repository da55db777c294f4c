/* Stand-in for Minecraft's ChatFormatting (stubs/): the formats the project uses, with their colours. */
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The text colour, or null for a format without one. */
    public Integer color() {
        return color;
    }
}
