package com.torrira.melon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.torrira.melon.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: `mvn test -Dtest=StartApp` runs the app as a launcher does and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.torrira.melon", MainActivity.class.getName());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		AppTestSupport.waitFor(() -> {
			GridView chart = (GridView) activity.findViewById(R.id.grid_melon_chart);
			return chart != null && chart.getAdapter() != null && chart.getChildCount() > 0;
		});
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getTitle() + " ==");
		for (String text : AppTestSupport.screenTexts(root)) {
			System.out.println(text);
		}
		System.out.println("(screen saved as target/start-screen.png)");
	}
}
