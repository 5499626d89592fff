// Stand-in for Minecraft's net.minecraft.client.CameraType: only the members this mod calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

}
