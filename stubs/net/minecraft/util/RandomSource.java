// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/**
 * create wraps an unseeded java.util.Random, and the stub offers no way to seed or fork it.
 */
public interface RandomSource {
    static RandomSource m_216327_() { // create
        Random r = new Random();
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public int m_188502_() { return r.nextInt(); }
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public double m_188583_() { return r.nextGaussian(); }
            public long m_188505_() { return r.nextLong(); }
        };
    }

    int m_188503_(int bound); // nextInt(bound)
    int m_188502_(); // nextInt
    double m_188500_(); // nextDouble
    float m_188501_(); // nextFloat
    boolean m_188499_(); // nextBoolean
    double m_188583_(); // nextGaussian
    long m_188505_(); // nextLong

    default int m_216332_(int min, int max) { // nextIntBetweenInclusive
        return min + m_188503_(max - min + 1);
    }

    default double m_216328_(double mean, double spread) { // triangle
        return mean + spread * (m_188500_() - m_188500_());
    }
}
