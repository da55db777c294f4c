/*
 * Stand-in for Minecraft's Component (stubs/): literal or translatable text with arguments and a
 * format; getString() translates through the lang files, filling %s and %1$s.
 */
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class Component {

    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String key;
    private final String text;
    private final Object[] args;
    private final ChatFormatting format;

    private Component(String key, String text, Object[] args, ChatFormatting format) {
        this.key = key;
        this.text = text;
        this.args = args;
        this.format = format;
    }

    public static Component m_237115_(String key) {
        return new Component(key, null, new Object[0], null);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(key, null, args.clone(), null);
    }

    public static Component m_237113_(String text) {
        return new Component(null, text, new Object[0], null);
    }

    public static Component m_237119_() {
        return m_237113_("");
    }

    /** A copy in the given format. */
    public Component m_130940_(ChatFormatting format) {
        // Returns a new component and replaces any earlier format, where Minecraft's withStyle
        // changes the component in place and adds the format to its existing style.
        return new Component(key, text, args, format);
    }

    /** Host side: the format, or null. */
    public ChatFormatting format() {
        return format;
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        Matcher matcher = ARGUMENT.matcher(Language.get(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group().equals("%%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                replacement = index < args.length ? string(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String string(Object argument) {
        return argument instanceof Component component ? component.getString() : String.valueOf(argument);
    }

    @Override
    public String toString() {
        return getString();
    }
}
