// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: only the members this mod calls. Keeps
// the goal a mob walks to and its speed; no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity goal;
    private double speed;

    /**
     * True for any target; Minecraft needs a path.
     */
    public boolean m_5624_(Entity target, double speed) { // moveTo
        this.goal = target;
        this.speed = speed;
        return target != null;
    }

    public void m_26573_() { // stop
        goal = null;
        speed = 0;
    }

    public boolean m_26571_() { return goal == null || goal.m_213877_(); } // isDone

    public Entity goal() { return goal; }

    public double speed() { return speed; }
}
