/*
 * Launches the app's launcher activity, as resolved from the manifest, with the school web service
 * started, at 720x1280. It lays out and draws the window's decor view into a bitmap, writes that
 * to target/start/screen.png, and prints the visible text views. The service is stopped in finally
 * whatever happens during launch.
 */
package lanlemex.lance.angela.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import schoolservice.SchoolService;

/**
 * Starts the app in Robolectric, its host here: the launcher activity from the manifest, with the
 * school web service stand-in running. Leaves the first screen in target/start/screen.png and
 * prints its visible texts. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		SchoolService school = TestSupport.start();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(TestSupport.app().getPackageName());
			// The first activity matching MAIN/LAUNCHER in this package; get(0) throws if the
			// manifest declares none.
			ResolveInfo launcher = TestSupport.app().getPackageManager().queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, main).setup().visible().get();
			View root = activity.getWindow().getDecorView();
			// Measuring and laying out at a fixed size gives the view tree real bounds to draw,
			// independent of the emulated display.
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start/screen.png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("started " + cls.getName() + "; screen: " + png.getAbsolutePath());
			print(root);
		} finally {
			school.stop();
		}
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE is skipped together with all its
	 * children.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty EditText prints its hint in brackets; any other text view prints its text
			// even when empty.
			String text = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText().toString() : "[" + t.getHint() + "]";
			System.out.println(v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
