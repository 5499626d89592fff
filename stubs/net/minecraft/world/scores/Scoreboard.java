// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: only the members this mod calls.
package net.minecraft.world.scores;

public class Scoreboard {
    private final java.util.Map<String, PlayerTeam> teams = new java.util.HashMap<>();
    private final java.util.Map<String, PlayerTeam> teamsByPlayer = new java.util.HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); } // getPlayerTeam

    public PlayerTeam m_83492_(String name) { // addPlayerTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) { // removePlayerTeam
        teams.remove(team.m_5758_());
        for (String p : new java.util.ArrayList<>(team.m_6809_())) teamsByPlayer.remove(p);
        // Also empties the team's player list, which Minecraft's removePlayerTeam leaves as it
        // was, and sends no team-removed notification.
        team.m_6809_().clear();
    }

    public boolean m_6546_(String player, PlayerTeam team) { // addPlayerToTeam
        PlayerTeam old = teamsByPlayer.get(player);
        if (old != null) old.m_6809_().remove(player);
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    public void m_6519_(String player, PlayerTeam team) { // removePlayerFromTeam
        if (teamsByPlayer.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        team.m_6809_().remove(player);
    }

    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); } // getPlayersTeam
}
