/* Stand-in for Minecraft's CommandSourceStack (stubs/): who runs a command, where, and what was sent back. */
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class CommandSourceStack {

    /** One message sent back to the source. */
    public record Message(String text, boolean failure) {
    }

    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final List<Message> messages = new ArrayList<>();

    public CommandSourceStack(ServerLevel level, Vec3 position, int permission) {
        this.level = level;
        this.position = position;
        this.permission = permission;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        messages.add(new Message(message.get().getString(), false));
    }

    public void m_81352_(Component message) {
        messages.add(new Message(message.getString(), true));
    }

    /** Host side: what was sent back, in order. */
    public List<Message> messages() {
        return messages;
    }
}
