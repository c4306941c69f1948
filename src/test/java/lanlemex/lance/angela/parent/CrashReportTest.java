/*
 * Checks that an uncaught exception on a worker thread writes one report file under
 * gotye.cache/log on external storage, and that setCrashReportEnable switches this off and on
 * again. Before each test the JVM-wide default handler is cleared and CrashApplication's onCreate
 * is rerun, so the handler in place is the one this test's application installs.
 */
package lanlemex.lance.angela.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanlemex.lance.angela.parent.applications.CrashApplication;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	static File[] reports() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "gotye.cache/log").listFiles();
		// listFiles gives null when the directory does not exist yet, which counts here as zero
		// reports.
		return files == null ? new File[0] : files;
	}

	static void crash(final String why) throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(why);
		});
		t.start();
		// join waits until the thread has died and its handler has run; the short sleep after it
		// gives the report write time to finish before the files are counted.
		t.join();
		Thread.sleep(5);
	}

	/**
	 * The JVM's default handler outlives Robolectric's sandboxes, and a test in another graphics
	 * mode runs in a sandbox with its own app and reporter: start from this app's reporter alone.
	 */
	@Before
	public void reporterOfThisAppOnly() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashApplication.getInstance(RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void uncaughtExceptionLeavesAReportOnlyWhileReportingIsOn() throws Exception {
		int before = reports().length;
		crash("first crash");
		assertEquals(before + 1, reports().length);
		String report = new String(Files.readAllBytes(reports()[before].toPath()), "utf-8");
		// The report must name both the exception with its message and the package.
		assertTrue(report, report.contains("java.lang.IllegalStateException: first crash"));
		assertTrue(report, report.contains("App: lanlemex.lance.angela.parent"));

		CrashApplication.getInstance().setCrashReportEnable(false);
		crash("while off");
		// With reporting off, the crash leaves no new file.
		assertEquals(before + 1, reports().length);

		CrashApplication.getInstance().setCrashReportEnable(true);
		crash("on again");
		assertEquals(before + 2, reports().length);
	}
}
