// Stand-in for Minecraft's net.minecraft.network.Connection: only the members this mod calls.
package net.minecraft.network;

public class Connection {
}
