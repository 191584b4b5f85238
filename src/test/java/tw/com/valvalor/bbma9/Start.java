/*
 * Launches the activity named by the activity property, MainActivity by default, and plays the
 * steps in the file named by the steps property, one per line, through App.step. Blank lines and
 * lines starting with "#" are skipped. A failing step prints its stack trace and the run goes on
 * with the next line.
 */
package tw.com.valvalor.bbma9;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "The start"): mvn -q test -Dtest=Start -Dsteps=FILE [-Dactivity=CLASS] launches the app's
 * MainActivity (or the activity named) under Robolectric as Android would, with the stand-in server, and plays
 * the steps of FILE, one a line, printing every UnitySendMessage.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// With no steps property, the app is only launched and closed.
		App app = App.launch(System.getProperty("activity", MainActivity.class.getName()));
		String steps = System.getProperty("steps");
		if (steps != null) {
			for (String line : Files.readAllLines(Paths.get(steps))) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					System.out.println("> " + line.trim());
					try {
						app.step(line);
					} catch (Exception e) {
						System.out.println("[start] step failed:");
						e.printStackTrace(System.out);
					}
				}
			}
		}
		app.close();
	}
}
