// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: only the members this mod calls.
package net.minecraft.world.scores;

public class PlayerTeam {
}
