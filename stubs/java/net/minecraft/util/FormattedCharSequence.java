/* Stand-in for Minecraft's FormattedCharSequence (stubs/): one wrapped line of text. */
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
