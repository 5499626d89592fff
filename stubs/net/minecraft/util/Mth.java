// Stand-in for Minecraft's net.minecraft.util.Mth: only the members this mod calls.
package net.minecraft.util;

/**
 * Sine and cosine call Math directly rather than the game's lookup table, so results can differ
 * slightly from the game's.
 */
public class Mth {
    public static float m_14031_(float f) { return (float) Math.sin(f); } // sin
    public static float m_14089_(float f) { return (float) Math.cos(f); } // cos
    public static float m_14116_(float f) { return (float) Math.sqrt(f); } // sqrt
    public static int m_14107_(double d) { return (int) Math.floor(d); } // floor
    public static int m_14143_(float f) { return (int) Math.floor(f); } // floor
    public static int m_14165_(double d) { return (int) Math.ceil(d); } // ceil
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); } // clamp
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); } // clamp
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); } // clamp
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); } // lerp
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); } // lerp
    public static float m_14154_(float f) { return Math.abs(f); } // abs
    public static int m_14040_(int i) { return Math.abs(i); } // abs
    public static float m_14177_(float f) { // wrapDegrees
        float r = f % 360.0F;
        if (r >= 180.0F) r -= 360.0F;
        if (r < -180.0F) r += 360.0F;
        return r;
    }
    public static double m_14175_(double d) { // wrapDegrees
        double r = d % 360.0;
        if (r >= 180.0) r -= 360.0;
        if (r < -180.0) r += 360.0;
        return r;
    }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); } // atan2
    public static float m_14189_(float t, float a, float b) { return a + m_14177_(b - a) * t; } // rotLerp
    public static int m_216271_(net.minecraft.util.RandomSource r, int min, int max) { return min >= max ? min : min + r.m_188503_(max - min + 1); } // nextInt
    public static double m_216263_(net.minecraft.util.RandomSource r, double min, double max) { return min >= max ? min : min + r.m_188500_() * (max - min); } // nextDouble
    public static float m_216267_(net.minecraft.util.RandomSource r, float min, float max) { return min + r.m_188501_() * (max - min); } // randomBetween
    public static float m_216283_(net.minecraft.util.RandomSource r, float min, float max) { return min >= max ? min : min + r.m_188501_() * (max - min); } // nextFloat
}
