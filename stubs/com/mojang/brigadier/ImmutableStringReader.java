// Stand-in for Mojang's brigadier com.mojang.brigadier.ImmutableStringReader: only what this mod's commands use.
package com.mojang.brigadier;

/** Read-only view of a cursor over a command line (used to give errors their position). */
public interface ImmutableStringReader {
    String getString();

    int getRemainingLength();

    int getTotalLength();

    int getCursor();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
