// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: only the members this mod calls.
package net.minecraft.world.scores;

public class Scoreboard {
}
