package com.elrarix.gongkong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrarix.gongkong.activity.CarouselActivity;
import com.elrarix.gongkong.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (README "Start"): the launcher screen, then every screen it moves on to; on the
 * intro it taps the enter button. Prints each screen's texts and writes target/&lt;Screen&gt;.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch(WelcomeActivity.class);
        for (Activity screen; (screen = next(5000)) != null; ) {
            show(screen);
            if (screen instanceof CarouselActivity) { // the intro waits for its enter button
                show(enter(screen));
            }
        }
    }

    private void show(Activity screen) throws Exception {
        waitFor(() -> false, 3000); // lets the screen load its data
        System.out.println("Showing " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
