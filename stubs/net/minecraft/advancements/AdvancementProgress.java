// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: which criteria a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /**
     * Here every criterion must be done; Minecraft needs only one criterion from each requirement
     * group.
     */
    public boolean m_8193_() { return !criteria.isEmpty() && done.containsAll(criteria); } // isDone
    public boolean m_8206_() { return !done.isEmpty(); } // hasProgress

    public Iterable<String> m_8219_() { // getRemainingCriteria
        Set<String> r = new LinkedHashSet<>(criteria);
        r.removeAll(done);
        return r;
    }

    public Iterable<String> m_8220_() { return new LinkedHashSet<>(done); } // getCompletedCriteria

    public boolean grant(String c) {
        return criteria.contains(c) && done.add(c);
    }

    public boolean revoke(String c) {
        return done.remove(c);
    }
}
