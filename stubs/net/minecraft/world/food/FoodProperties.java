// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties: what eating an item gives.
package net.minecraft.world.food;

/**
 * There are no meat, fast-food or effect settings here, unlike the game's FoodProperties.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean alwaysEat;

    FoodProperties(int nutrition, float saturation, boolean alwaysEat) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.alwaysEat = alwaysEat;
    }

    public int m_38744_() { return nutrition; } // getNutrition
    public float m_38745_() { return saturation; } // getSaturationModifier
    public boolean m_38747_() { return alwaysEat; } // canAlwaysEat

    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean alwaysEat;

        public Builder m_38760_(int n) { nutrition = n; return this; } // nutrition
        public Builder m_38758_(float s) { saturation = s; return this; } // saturationMod
        public Builder m_38765_() { alwaysEat = true; return this; } // alwaysEat
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturation, alwaysEat); } // build
    }
}
