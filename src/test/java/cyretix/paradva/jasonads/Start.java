/*
 * Runs the launcher activity against the files in stubs/feed and records what it shows. The server
 * listens on the port named in Firstjson.jsonUrl, which the application class set from json_url,
 * so the activity's own fetch reaches it unchanged. Once the offer's name and thumbnail arrive,
 * print writes the visible texts to standard output, and the decor view is drawn into a bitmap
 * that is saved as a PNG.
 */
package cyretix.paradva.jasonads;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The module's start on this machine, with Robolectric as the host: serves the stand-in feed in
 * stubs/feed on the port of the json_url setting, opens the launcher activity, prints the text of
 * each visible view and writes a PNG of the screen (-Dscreenshot, default target/start.png).
 * Named outside surefire's test patterns, so `mvn test` skips it; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = LocalFeed.serve(new URL(Firstjson.jsonUrl).getPort(), new File("stubs/feed"));
        try {
            Firstjson activity = Robolectric.buildActivity(Firstjson.class).setup().get();
            TextView name = activity.findViewById(R.id.canaroTextView2);
            ImageView thumbnail = activity.findViewById(R.id.thumbnail);
            LocalFeed.idleUntil(() -> name.length() > 0 && thumbnail.getDrawable() != null);
            // lets the image loader's fade-in end before the screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // The bitmap is sized from the decor view after layout, and the NATIVE graphics mode
            // on the class makes screen.draw put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot", "target/start.png"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            // Stops the server even when a wait times out or the file cannot be written.
            server.stop(0);
        }
    }

    /**
     * Walks the view tree depth-first. isShown is false when the view or any of its ancestors is
     * hidden, so the walk skips those views along with their children. A view with non-empty text
     * is printed and not descended into, and ProgressWheel is checked on its own because it is not
     * a TextView.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
        } else if (view instanceof ProgressWheel) {
            text = ((ProgressWheel) view).getText();
        }
        if (text != null && text.length() > 0) {
            System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
