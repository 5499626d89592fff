// Stand-in for Forge's net.minecraftforge.network.PlayMessages: the spawn message a custom client factory receives.
package net.minecraftforge.network;

public class PlayMessages {
    public static class SpawnEntity {
    }
}
