// Stand-in for Minecraft's ResourceLocation: parses "namespace:path" IDs.
package net.minecraft.resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record ResourceLocation(String namespace) {
    private static final Pattern ID = Pattern.compile("([a-z0-9_.-]+):[a-z0-9_./-]+");

    /**
     * Text without a colon gives null here, while Minecraft defaults such an ID's namespace to
     * minecraft.
     */
    public static ResourceLocation tryParse(final String text) {
        final Matcher matcher = ID.matcher(text);
        return matcher.matches() ? new ResourceLocation(matcher.group(1)) : null;
    }

    public String getNamespace() {
        return namespace;
    }
}
