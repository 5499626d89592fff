package net.mcreator.jujutsufaith.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Base class for scalable GUI screens.
 * Provides automatic scaling based on screen resolution and proper component positioning.
 */
@OnlyIn(Dist.CLIENT)
public abstract class ScalableGUI extends Screen {
    // Base GUI dimensions at 100% scale
    protected static final int BASE_GUI_WIDTH = 600;
    protected static final int BASE_GUI_HEIGHT = 500;
    
    // Calculated scale and dimensions
    protected int guiWidth;
    protected int guiHeight;
    protected int guiLeft;
    protected int guiTop;
    protected double scaleFactor;
    
    // Common spacing values (scale-relative)
    protected int margin;
    protected int padding;
    protected int buttonHeight;
    protected int spacing;
    
    /**
     * The subclass passes its title straight through; scaling values stay unset until
     * calculateScaling runs.
     */
    protected ScalableGUI(Component titleIn) {
        super(titleIn);
    }
    
    @Override
    protected void m_7856_() {
        // Scaling is computed before the superclass call so that guiLeft, guiTop and the spacing
        // fields are ready for any components the superclass call leads to building.
        calculateScaling();
        super.m_7856_();
    }
    
    /**
     * Calculates the scale factor based on screen resolution.
     * Ensures the GUI fits on screen, never scaling above 1.0 or below 0.5.
     */
    protected void calculateScaling() {
        // The window size read here is used only for the scale factor; centering below uses the
        // screen's own width and height fields.
        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        
        // Reserve space at screen edges
        int edgePadding = 20;
        // Example: a 1000x700 window leaves 960x660 usable, which gives width scale 1.0 (capped),
        // height scale 1.32 (capped at 1.0), so the scale factor is 1.0.
        int availableWidth = screenWidth - (edgePadding * 2);
        int availableHeight = screenHeight - (edgePadding * 2);
        
        // Calculate scale to fit available space
        double widthScale = Math.min(1.0, availableWidth / (double) BASE_GUI_WIDTH);
        // The division is done in double so that small windows give a fractional scale instead of
        // rounding to 0.
        double heightScale = Math.min(1.0, availableHeight / (double) BASE_GUI_HEIGHT);
        
        // Use the smaller scale to ensure everything fits
        scaleFactor = Math.min(widthScale, heightScale);
        
        // Minimum scale limit
        scaleFactor = Math.max(0.5, scaleFactor);
        
        // Calculate scaled dimensions
        guiWidth = (int) (BASE_GUI_WIDTH * scaleFactor);
        // Example: at scale 0.5 the GUI is 300x250.
        guiHeight = (int) (BASE_GUI_HEIGHT * scaleFactor);
        
        // Center the GUI
        guiLeft = (this.f_96543_ - guiWidth) / 2;
        // If the GUI is larger than the screen, these values go negative before the clamp below.
        guiTop = (this.f_96544_ - guiHeight) / 2;
        
        // Ensure GUI doesn't go off screen
        guiLeft = Math.max(5, guiLeft);
        // The 5 px clamp keeps the top-left corner visible, but an oversized GUI can still run
        // past the right or bottom edge.
        guiTop = Math.max(5, guiTop);
        
        // Calculate scaled spacing values
        margin = scale(20);
        padding = scale(10);
        buttonHeight = scale(30);
        spacing = scale(15);
    }
    
    /**
     * Scales an integer value by the current scale factor.
     */
    protected int scale(int value) {
        // The result is never below 1, so scaled sizes never collapse to zero. Example: scale(1)
        // at 0.5 gives 1, and scale(30) at 0.5 gives 15.
        return Math.max(1, (int) (value * scaleFactor));
    }
    
    /**
     * Scales a double value by the current scale factor.
     */
    protected int scale(double value) {
        return Math.max(1, (int) (value * scaleFactor));
    }
    
    /**
     * Gets the recommended font scale for text rendering.
     * Only applies scaling when GUI is very small.
     */
    protected float getFontScale() {
        // Only scale down fonts when GUI is significantly reduced
        if (scaleFactor < 0.6) {
            // The font scale has three steps: below 0.6 it is 0.8, below 0.75 it is 0.9, and
            // otherwise it is 1.0. Because scaleFactor never goes below 0.5, 0.8 is the smallest
            // value.
            return 0.8f;
        } else if (scaleFactor < 0.75) {
            return 0.9f;
        }
        return 1.0f;
    }
    
    /**
     * Creates a scaled button at the specified position with proper dimensions.
     */
    protected Button createScaledButton(int x, int y, int width, int height, String text, 
                                         int color, Button.OnPress onPress) {
        // The color is ARGB. The hover background keeps its RGB but forces alpha to 0x66; the idle
        // background ignores the color.
        return new Button(x, y, width, height, Component.m_237113_(text), onPress, b -> b.get()) {
            @Override
            public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                boolean hovered = m_5953_(mouseX, mouseY);
                
                // Draw transparent background
                int bgColor = hovered ? (color & 0x00FFFFFF) | 0x66000000 : 0x44000000;
                guiGraphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bgColor);
                
                // Draw border with color tint
                int borderColor = hovered ? 0xFF00FFFF : color;
                drawScaledBorder(guiGraphics, m_252754_(), m_252907_(), f_93618_, f_93619_, borderColor);
                
                // Draw text with proper scaling
                int textColor = hovered ? 0xFF00FFFF : 0xFFFFFFFF;
                // The label is split on newlines. The first line is drawn in textColor and later
                // lines in grey.
                String[] lines = m_6035_().getString().split("\n");
                
                // Use smaller font scale for buttons if needed
                float fontScale = getFontScale();
                
                // The outer push here is matched by the pop after both branches, so transforms
                // from the single-line branch do not leak into later drawing.
                guiGraphics.m_280168_().m_85836_();
                
                if (lines.length == 1) {
                    // Single line - center vertically
                    String displayText = fitTextToWidth(lines[0], f_93618_ - scale(10));
                    if (fontScale != 1.0f) {
                        // Scale around center point
                        int centerX = m_252754_() + f_93618_ / 2;
                        int centerY = m_252907_() + f_93619_ / 2;
                        // The 4 px lift roughly centers an 8 px tall line on centerY before
                        // scaling is applied.
                        guiGraphics.m_280168_().m_252880_(centerX, centerY - 4, 0.0F);
                        guiGraphics.m_280168_().m_85841_(fontScale, fontScale, 1.0f);
                        guiGraphics.m_280056_(f_96547_, displayText, 
                            -f_96547_.m_92895_(displayText) / 2, 0, textColor, false);
                    } else {
                        guiGraphics.m_280137_(f_96547_, displayText, 
                            m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, textColor);
                    }
                } else {
                    // Multi-line - distribute vertically
                    int lineSpacing = scale(10);
                    // If the lines are taller than the button, startY can fall above the button's
                    // top edge.
                    int startY = m_252907_() + (f_93619_ - (lines.length * lineSpacing)) / 2;
                    
                    for (int i = 0; i < lines.length; i++) {
                        String line = fitTextToWidth(lines[i], f_93618_ - scale(10));
                        int yPos = startY + (i * lineSpacing);
                        
                        if (fontScale != 1.0f) {
                            // Simple offset for each line
                            int centerX = m_252754_() + f_93618_ / 2;
                            // Each line gets its own push and pop so that the translate and scale
                            // do not build up across lines.
                            guiGraphics.m_280168_().m_85836_();
                            guiGraphics.m_280168_().m_252880_(centerX, yPos, 0.0F);
                            guiGraphics.m_280168_().m_85841_(fontScale, fontScale, 1.0f);
                            guiGraphics.m_280056_(f_96547_, line, -f_96547_.m_92895_(line) / 2, 0, 
                                i == 0 ? textColor : 0xFFAAAAAA, false);
                            guiGraphics.m_280168_().m_85849_();
                        } else {
                            guiGraphics.m_280137_(f_96547_, line, 
                                m_252754_() + f_93618_ / 2, yPos, i == 0 ? textColor : 0xFFAAAAAA);
                        }
                    }
                }
                
                guiGraphics.m_280168_().m_85849_();
                
                // Glow effect on hover
                if (hovered) {
                    guiGraphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0x20FFFFFF);
                }
            }
        };
    }
    
    /**
     * Truncates text to fit within a given pixel width.
     * Preserves Minecraft color codes.
     * Uses font width measurement instead of character-based truncation.
     */
    protected String fitTextToWidth(String text, int maxWidth) {
        // This is a fast path: if the text already fits, no further measuring is done.
        if (f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        
        // Check if text has color codes
        String textWithoutCodes = text.replaceAll("§.", "");
        // The text is returned unchanged when it fits once §-codes are removed, even though the
        // full string measured wider.
        if (f_96547_.m_92895_(textWithoutCodes) <= maxWidth) {
            return text; // Text fits even with color codes
        }
        
        String ellipsis = "...";
        int ellipsisWidth = f_96547_.m_92895_(ellipsis);
        
        StringBuilder result = new StringBuilder();
        int currentWidth = 0;
        
        // Process text character by character, but handle Minecraft color codes (§X format)
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            // Check if this is a Minecraft color code marker
            if (c == '§') {
                // The marker itself is kept without being measured
                result.append(c);
                continue;
            }
            
            // Measure the width of this character
            int charWidth = f_96547_.m_92895_(String.valueOf(c));
            
            // Check if adding this character would exceed available width
            if (currentWidth + charWidth + ellipsisWidth > maxWidth) {
                result.append(ellipsis);
                break;
            }
            
            result.append(c);
            currentWidth += charWidth;
        }
        
        return result.toString();
    }
    
    /**
     * Draws a border with scaled thickness.
     */
    protected void drawScaledBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        // Example: at scale 0.5, scale(1) gives 1, so borders are always at least 1 px thick.
        int thickness = Math.max(1, scale(1));
        
        // Draw border lines
        // Top
        guiGraphics.m_280509_(x, y, x + width, y + thickness, color);
        // Bottom
        guiGraphics.m_280509_(x, y + height - thickness, x + width, y + height, color);
        // Left
        guiGraphics.m_280509_(x, y, x + thickness, y + height, color);
        // Right
        guiGraphics.m_280509_(x + width - thickness, y, x + width, y + height, color);
    }
    
    /**
     * Draws a glowing border effect with scaling.
     */
    protected void drawGlowingBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int baseColor) {
        // scale(3) gives at most 3 layers because scaleFactor is at most 1.0, so alpha stays at
        // 150, 110 and 70 and never goes negative.
        int glowLayers = Math.max(1, scale(3));
        for (int i = 0; i < glowLayers; i++) {
            int offset = i;
            int alpha = 150 - (i * 40);
            int color = (baseColor & 0x00FFFFFF) | (alpha << 24);
            // Each layer grows outward by 1 px on every side, so the glow is drawn outside the
            // box.
            drawScaledBorder(guiGraphics, x - offset, y - offset, width + offset * 2, height + offset * 2, color);
        }
    }
    
    /**
     * Blends the RGB channels of two colors based on a factor (0.0-1.0); the result is fully opaque.
     */
    protected int blendColors(int color1, int color2, float factor) {
        // Alpha is discarded from both inputs; only the RGB channels are mixed.
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // The factor is not clamped. Values outside 0 to 1 can push channels outside 0 to 255 and
        // spill into neighbouring bits.
        int r = (int) (r1 + (r2 - r1) * factor);
        int g = (int) (g1 + (g2 - g1) * factor);
        int b = (int) (b1 + (b2 - b1) * factor);
        
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Renders text with automatic scaling based on GUI scale factor.
     */
    protected void drawScaledText(GuiGraphics guiGraphics, String text, int x, int y, int color, boolean shadow) {
        float fontScale = getFontScale();
        if (fontScale != 1.0f) {
            guiGraphics.m_280168_().m_85836_();
            // The translate is applied before the scale so that x and y stay in unscaled screen
            // pixels and only the glyphs shrink.
            guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
            guiGraphics.m_280168_().m_85841_(fontScale, fontScale, 1.0f);
            guiGraphics.m_280056_(f_96547_, text, 0, 0, color, shadow);
            guiGraphics.m_280168_().m_85849_();
        } else {
            guiGraphics.m_280056_(f_96547_, text, x, y, color, shadow);
        }
    }
    
    /**
     * Renders centered text with automatic scaling.
     */
    protected void drawScaledCenteredText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        float fontScale = getFontScale();
        if (fontScale != 1.0f) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(centerX, y, 0.0F);
            guiGraphics.m_280168_().m_85841_(fontScale, fontScale, 1.0f);
            // The text width is measured before scaling; it is offset by half in scaled space so
            // the text centers on centerX.
            guiGraphics.m_280056_(f_96547_, text, -f_96547_.m_92895_(text) / 2, 0, color, false);
            guiGraphics.m_280168_().m_85849_();
        } else {
            guiGraphics.m_280137_(f_96547_, text, centerX, y, color);
        }
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
    
    @Override
    public boolean m_6913_() {
        return true;
    }
}
