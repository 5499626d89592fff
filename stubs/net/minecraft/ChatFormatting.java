// Stand-in for Minecraft's net.minecraft.ChatFormatting: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA;
}
