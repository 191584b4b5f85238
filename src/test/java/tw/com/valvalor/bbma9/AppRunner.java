/*
 * Runs each test class under Robolectric with a class loader that leaves org.apache.http classes
 * to the ordinary class path, and with the Browser shadow added for WebView. The constructor
 * starts server.Server as a separate java process, once per JVM, using the classes directory that
 * server.Server was loaded from. It then blocks until that process prints "ready" as its first
 * output line, and registers a shutdown hook that destroys the process. Runner instances created
 * later find standin already set and return at once.
 */
package tw.com.valvalor.bbma9;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of the start and the tests: leaves org.apache.http to the class path (android-all 35
 * holds 15 older classes of it that would shadow httpclient's), adds the browser (Browser, a WebView shadow) and
 * starts the stand-in server (stubs/server) once, in its own JVM, stopped when this JVM ends.
 */
public class AppRunner extends RobolectricTestRunner {
	/**
	 * Set only after the child process printed ready. Reads and writes happen under the class lock
	 * of startStandin, so runners created in parallel start one process.
	 */
	private static Process standin;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startStandin();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] {Browser.class};
	}

	private static synchronized void startStandin() throws InitializationError {
		if (standin != null) {
			return;
		}
		try {
			// The code-source location of server.Server is its classes directory; its parent
			// directory receives standin.log, where the child's stderr is redirected.
			File classes = new File(server.Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File log = new File(classes.getParentFile(), "standin.log");
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", classes.getPath(), "server.Server",
					System.getProperty("javax.net.ssl.trustStore", "stubs/server/standin.p12"),
					System.getProperty("javax.net.ssl.trustStorePassword", "standin"), "80", "443",
					InetAddress.getByName("mobileapi.sample.example").getHostAddress())
					.redirectError(log).start();
			// readLine blocks until the child writes its first line. A null (the child exited) or
			// any other line counts as failure, and the child is destroyed before the error is
			// thrown.
			if (!"ready".equals(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine())) {
				p.destroy();
				throw new InitializationError("the stand-in server did not start (ports 80 and 443 taken, or not root?): see " + log);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			standin = p;
		} catch (InitializationError e) {
			throw e;
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
