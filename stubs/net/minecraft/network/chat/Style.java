// Stand-in for Minecraft's net.minecraft.network.chat.Style: only the members this mod calls.
package net.minecraft.network.chat;

public class Style {
    public static final Style f_131099_ = new Style(); // EMPTY
}
