// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: only the members this mod calls. A part's offset and
// rotation (no cubes, nothing drawn).
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float f_104200_; // x
    public float f_104201_; // y
    public float f_104202_; // z
    public float f_104203_; // xRot
    public float f_104204_; // yRot
    public float f_104205_; // zRot
}
