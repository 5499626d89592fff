// Stand-in for Minecraft's net.minecraft.client.Options: only the members this mod calls.
package net.minecraft.client;

public class Options {
    public boolean f_92062_; // hideGui
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return cameraType; } // getCameraType
    public void m_92157_(CameraType type) { cameraType = type; } // setCameraType
}
