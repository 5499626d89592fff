package net.mcreator.jujutsufaith.client.visual;

/**
 * One short-lived slash mark drawn on an entity: an offset from the entity's feet, a rotation in
 * degrees, a size, a slash type (the skill that made it) and a lifetime in client ticks. The mark
 * ages by one each tick; its opacity falls linearly from 1 to 0 over its life.
 */
public class SlashEffect {
    private final float offX, offY, offZ;
    private final float rotationDeg;
    private final float size;
    private final int slashType;
    private final int lifetimeTicks;
    private int age;

    public SlashEffect(float offX, float offY, float offZ, float rotationDeg, float size, int slashType, int lifetimeTicks) {
        this.offX = offX;
        this.offY = offY;
        this.offZ = offZ;
        this.rotationDeg = rotationDeg;
        this.size = size;
        this.slashType = slashType;
        // Clamped to at least 1, so getAlpha never divides by zero, and a zero or negative
        // lifetime still lasts one tick.
        this.lifetimeTicks = Math.max(1, lifetimeTicks);
    }

    /** Ages the mark by one tick. */
    public void tick() {
        // Age stops at the lifetime, so extra calls after expiry cannot push getAlpha below 0.
        if (age < lifetimeTicks)
            age++;
    }

    public boolean isExpired() {
        return age >= lifetimeTicks;
    }

    /** 1 when new, falling to 0 when it expires. */
    public float getAlpha() {
        // For example, a lifetime of 10 at age 4 gives alpha 0.6.
        return 1.0f - (float) age / lifetimeTicks;
    }

    public float getOffX() { return offX; }
    public float getOffY() { return offY; }
    public float getOffZ() { return offZ; }
    public float getRotationDeg() { return rotationDeg; }
    public float getSize() { return size; }
    public int getSlashType() { return slashType; }
    public int getLifetimeTicks() { return lifetimeTicks; }
    public int getAge() { return age; }
}
