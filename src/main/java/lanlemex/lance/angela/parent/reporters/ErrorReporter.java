/*
 * Process-wide uncaught-exception handler kept as a singleton. init installs it as the default
 * handler and remembers the one it replaced; on a crash it writes the time, package and version,
 * device, thread name and stack trace to one report file, then passes the exception on so the
 * usual crash handling still happens.
 */
package lanlemex.lance.angela.parent.reporters;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import lanlemex.lance.angela.parent.applications.CrashApplication;
import lanlemex.lance.angela.parent.utils.TimeUtil;

/**
 * 错误报告：未捕获的异常写入 CrashApplication.getCrashReportFile()，再交给原来的处理器。
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static ErrorReporter instance;

	private Context context;
	private Thread.UncaughtExceptionHandler previous;
	private boolean enabled;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init twice keeps the first saved handler; otherwise previous would point at this
		// object and a crash would loop back into itself.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (enabled) {
			File file = CrashApplication.getCrashReportFile();
			try {
				// FileWriter without append, so each crash replaces the last report.
				PrintWriter out = new PrintWriter(new FileWriter(file));
				out.println("Time: " + TimeUtil.currentLocalTimeString());
				out.println("App: " + context.getPackageName() + " "
						+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
				out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
				out.println("Thread: " + thread.getName());
				ex.printStackTrace(out);
				out.close();
			} catch (Exception e) {
				// Any failure here, including a missing context or package info, is only logged,
				// so the exception still reaches the previous handler.
				Log.e("ACRA", "crash report not written: " + e);
			}
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
