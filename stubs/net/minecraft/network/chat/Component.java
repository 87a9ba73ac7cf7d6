// Stand-in for Minecraft's chat Component: plain or translated text, without the client's styling.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;

public record Component(Supplier<String> text) {
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    public static Component literal(final String text) {
        return new Component(() -> text);
    }

    public static Component translatable(final String key, final Object... args) {
        return new Component(() -> LANGUAGE.containsKey(key) ? String.format(LANGUAGE.get(key), args) : key);
    }

    /**
     * The format is ignored and the same component is returned, while Minecraft applies the style.
     */
    public Component withStyle(final ChatFormatting format) {
        return this;
    }

    public String getString() {
        return text.get();
    }
}
