package net.mcreator.jujutsufaith.util;

import java.util.Random;

/**
 * Smooth fractal value noise for ground cracks. new Noise(random, octaves) draws a permutation
 * table from the random source; getCrackNoise(pos) sums the octaves (each twice the frequency and
 * half the weight of the one before) and returns a smooth value in [0, 1]. Nearby sample points
 * give nearby values, so thresholds on it carve connected crack shapes.
 */
public class Noise {
    /**
     * Two copies of the 256-entry permutation. perm[a] + b, with a and b up to 255, stays within
     * the table (at most 510).
     */
    private final int[] perm = new int[512];
    private final double[] values = new double[256];
    private final int octaves;

    public Noise(Random random, int octaves) {
        // With zero octaves, total in sample would stay 0 and the result would divide by zero, so
        // at least one octave is used.
        this.octaves = Math.max(1, octaves);
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) {
            p[i] = i;
            values[i] = random.nextDouble();
        }
        // Fisher-Yates shuffle: every order of 0..255 is equally likely.
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++)
            perm[i] = p[i & 255];
    }

    /** Fractal noise at the point, in [0, 1]. */
    public double getCrackNoise(net.minecraft.world.phys.Vec3 pos) {
        return sample(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double sample(double x, double y, double z) {
        double sum = 0, weight = 1, total = 0, freq = 1;
        for (int o = 0; o < octaves; o++) {
            // The per-octave offsets keep the layers from sharing lattice points at the origin.
            sum += weight * valueNoise(x * freq + o * 17.31, y * freq + o * 5.17, z * freq + o * 11.73);
            total += weight;
            weight *= 0.5;
            freq *= 2.0;
        }
        // Dividing by the summed weights keeps the result in [0, 1). For example, 3 octaves weigh
        // 1 + 0.5 + 0.25 = 1.75.
        return sum / total;
    }

    private double valueNoise(double x, double y, double z) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y), zi = (int) Math.floor(z);
        double xf = x - xi, yf = y - yi, zf = z - zi;
        double u = fade(xf), v = fade(yf), w = fade(zf);
        // X + 1 can be 256. lattice masks again, so it wraps to 0 and the noise repeats every 256
        // units.
        int X = xi & 255, Y = yi & 255, Z = zi & 255;
        double c000 = lattice(X, Y, Z), c100 = lattice(X + 1, Y, Z);
        double c010 = lattice(X, Y + 1, Z), c110 = lattice(X + 1, Y + 1, Z);
        double c001 = lattice(X, Y, Z + 1), c101 = lattice(X + 1, Y, Z + 1);
        double c011 = lattice(X, Y + 1, Z + 1), c111 = lattice(X + 1, Y + 1, Z + 1);
        double x00 = lerp(u, c000, c100), x10 = lerp(u, c010, c110);
        double x01 = lerp(u, c001, c101), x11 = lerp(u, c011, c111);
        return lerp(w, lerp(v, x00, x10), lerp(v, x01, x11));
    }

    private double lattice(int x, int y, int z) {
        return values[perm[perm[perm[x & 255] + (y & 255)] + (z & 255)]];
    }

    private static double fade(double t) {
        // 6t^5 - 15t^4 + 10t^3 is 0 at 0 and 1 at 1, and flat at both ends, so neighbouring cells
        // join without creases. fade(0.5) = 0.5.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
