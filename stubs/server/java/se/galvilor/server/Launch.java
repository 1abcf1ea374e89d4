// Start command of the app against the server stand-in (see README): Robolectric plays the device,
// this class the host. Run with `mvn -q test -Dtest=Launch`.
package se.galvilor.server;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import se.galvilor.lib.R;
import se.galvilor.lib.activities.Main;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		RecipeServer server = new RecipeServer().start();
		server.useAsProxy();
		System.out.println("Server stand-in on 127.0.0.1:" + server.getPort());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int[] sections = { R.id.favouritesTable, R.id.articlesTable, R.id.mostPopularTable };
		for (int i = 0; i < 200 && ((ViewGroup) main.findViewById(sections[2])).getChildCount() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		for (int id : sections) {
			ViewGroup section = (ViewGroup) main.findViewById(id);
			System.out.println(main.getResources().getResourceEntryName(id) + ":");
			for (int r = 0; r < section.getChildCount(); r++) {
				System.out.println("  " + ((TextView) section.getChildAt(r).findViewById(R.id.teaserText)).getText());
			}
		}
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main.png");
		server.stop();
	}
}
