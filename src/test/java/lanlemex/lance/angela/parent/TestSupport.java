package lanlemex.lance.angela.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gotye.api.GotyeAPI;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import lanlemex.lance.angela.parent.services.GotyeService;
import schoolservice.SchoolService;

/** What the tests share: the school web service stand-in, the chat service, waiting for tasks. */
public class TestSupport {
	public static final String MOBILE = "13800000001";
	public static final String PASSWORD = "123456";
	public static final String ACCOUNT = "p13800000001";

	private static ServiceController<GotyeService> service;

	/** A fresh school web service from the seed, and a fresh chat service. */
	public static SchoolService start() throws Exception {
		GotyeAPI.reset();
		service = null;
		return SchoolService.start(SchoolService.PORT, new File(SchoolService.SEED));
	}

	/** Per test: a fresh school web service and chat service; the service stops after the test. */
	public static class Services extends ExternalResource {
		private SchoolService school;

		@Override
		protected void before() throws Exception {
			school = start();
		}

		@Override
		protected void after() {
			school.stop();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The parent as saved by a login. */
	public static void loggedIn() {
		app().getSharedPreferences("angela_login_set", Context.MODE_PRIVATE).edit().putString("username", MOBILE)
				.putString("password", PASSWORD).putString("Gotye_Account", ACCOUNT).commit();
	}

	/** Runs the main looper until the condition holds (background tasks on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The message dialog the screen shows next (progress dialogs aside). */
	public static AlertDialog alert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of a dialog's message. */
	public static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Plays the system: hands every service start the app asked for to GotyeService. */
	public static void runServices() {
		ShadowApplication sa = shadowOf(app());
		for (Intent i = sa.getNextStartedService(); i != null; i = sa.getNextStartedService()) {
			if (service == null) {
				service = Robolectric.buildService(GotyeService.class, i).create();
			}
			service.get().onStartCommand(i, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chat login as the app does it, through GotyeService. */
	public static void chatLogin() {
		chatLogin(ACCOUNT);
	}

	/** The chat login of that account, through GotyeService. */
	public static void chatLogin(String account) {
		Intent login = new Intent(app(), GotyeService.class).setAction(GotyeService.ACTION_LOGIN).putExtra("name", account);
		app().startService(login);
		runServices();
	}
}
