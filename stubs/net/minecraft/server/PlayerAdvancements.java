// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: one player's advancement progress.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress m_135996_(Advancement adv) { // getOrStartProgress
        return progress.computeIfAbsent(adv, a -> new AdvancementProgress(a.criterionTriggers().keySet()));
    }

    public boolean m_135988_(Advancement adv, String criterion) { // award
        AdvancementProgress p = m_135996_(adv);
        boolean wasDone = p.m_8193_();
        boolean changed = p.grant(criterion);
        // The game announces to every player, and only for advancements whose display asks for it;
        // this stub tells only this player, for any advancement.
        if (changed && !wasDone && p.m_8193_()) player.m_213846_(Component.m_237113_(player.m_7755_().getString() + " has made the advancement [" + adv.m_138327_() + "]"));
        return changed;
    }

    public boolean m_135998_(Advancement adv, String criterion) { // revoke
        return m_135996_(adv).revoke(criterion);
    }
}
