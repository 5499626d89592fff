// Test boot: before JUnit loads any test class, boots the mod's Mixin config and makes the transforming loader the
// context class loader, so the tests run against the classes exactly as the launcher loads them.
package standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class BootListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Runs once per launcher session, before test discovery loads any test class.
        Launcher.boot();
    }
}
