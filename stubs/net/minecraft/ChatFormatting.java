// Stand-in for Minecraft's ChatFormatting: the colours the mod uses, which the console does not render.
package net.minecraft;

public enum ChatFormatting {
    RED,
    GOLD,
    GRAY
}
