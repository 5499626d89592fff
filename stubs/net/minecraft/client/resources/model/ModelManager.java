// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager: only the members this mod calls.
package net.minecraft.client.resources.model;

public class ModelManager {
}
