// Stand-in for Minecraft's CommandSourceStack: a permission level and where the messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public record CommandSourceStack(int level, Consumer<Component> output) {
    public boolean hasPermission(final int required) {
        return level >= required;
    }

    /**
     * The broadcast flag is ignored here, while Minecraft also relays the message to operators
     * when it is true.
     */
    public void sendSuccess(final Supplier<Component> message, final boolean broadcast) {
        output.accept(message.get());
    }

    public void sendFailure(final Component message) {
        output.accept(message);
    }

    public void sendSystemMessage(final Component message) {
        output.accept(message);
    }
}
