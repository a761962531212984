package cz.nordevio.adamviewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: runs the app from its launcher activity against the backend stand-in, then the steps of
 * -Dsteps="click:Vouchers;type:login_edit=ann@example.cz;back;push:Hello;beacon:uuid,1,2;menu;wait:2000".
 * After each step it prints the screen and writes target/screens/<nn>-<step>.png.
 * Run: mvn -q test -Dtest=StartApp -Dsteps="..." (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // Clears the screens of an earlier run so the folder holds only this run's numbered files;
        // a missing folder gives null and is skipped.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Host host = Host.start();
        try {
            host.report(0, "start");
            int n = 1;
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                // A failed step is printed and still reported, so later steps run and its screen
                // shows the state it left.
                try {
                    host.step(step.trim());
                } catch (AssertionError e) {
                    System.out.println("step failed: " + e.getMessage());
                }
                host.report(n++, step.trim());
            }
        } finally {
            host.stop();
        }
    }
}
