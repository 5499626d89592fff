// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: only the members this mod calls.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final java.util.Set<String> players = new java.util.LinkedHashSet<>();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private net.minecraft.ChatFormatting color;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String m_5758_() { return name; } // getName
    public java.util.Collection<String> m_6809_() { return players; } // getPlayers
    /**
     * Setters here only store the value; Minecraft's also tell the scoreboard that the team
     * changed.
     */
    public void m_83355_(boolean v) { allowFriendlyFire = v; } // setAllowFriendlyFire
    public boolean m_6260_() { return allowFriendlyFire; } // isAllowFriendlyFire
    public void m_83362_(boolean v) { seeFriendlyInvisibles = v; } // setSeeFriendlyInvisibles
    public void m_83351_(net.minecraft.ChatFormatting c) { color = c; } // setColor
}
