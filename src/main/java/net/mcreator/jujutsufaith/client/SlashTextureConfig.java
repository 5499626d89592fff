/*
 * Holds static client-side slash rendering settings: a mode limited to 0..16, a positive size
 * multiplier and a custom-renderer switch. Setters ignore out-of-range values and keep the
 * previous one, so setMode(17) or setSizeMultiplier(0) leave the field unchanged.
 */
package net.mcreator.jujutsufaith.client;

public class SlashTextureConfig {
    private static int mode = 0;
    private static float sizeMultiplier = 1.0f;
    private static boolean useCustomRenderer = true;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        if (newMode >= 0 && newMode <= 16) {
            mode = newMode;
        }
    }

    public static float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public static void setSizeMultiplier(float val) {
        if (val > 0) {
            sizeMultiplier = val;
        }
    }

    public static boolean isCustomRenderer() {
        return useCustomRenderer;
    }

    public static void setCustomRenderer(boolean val) {
        useCustomRenderer = val;
    }
}
