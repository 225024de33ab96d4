/*
 * Robolectric tests of Secondjson against a local feed of six apps. The tests check that it shows
 * the first five with thumbnails, that it saves their packages so a later start without the server
 * shows the same, that each label opens a store page or a web page, and that it warns and finishes
 * when the feed cannot supply five apps. The three id arrays list the five slots in order, so
 * index i holds feed entry App i.
 */
package cyretix.paradva.jasonads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecondjsonTest {
    private static final int[] THUMBNAILS = {R.id.thumbnail_1, R.id.thumbnail_2, R.id.thumbnail_3, R.id.thumbnail_4, R.id.thumbnail_5};
    private static final int[] TITLES = {R.id.canaroTextView_1, R.id.canaroTextView_2, R.id.canaroTextView_3, R.id.canaroTextView_4, R.id.canaroTextView_5};
    private static final int[] LABELS = {R.id.imageView_1, R.id.imageView_2, R.id.imageView_3, R.id.imageView_4, R.id.imageView_5};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serveFeed() throws Exception {
        server = LocalFeed.serve(0, folder.getRoot());
        // Six apps, one more than the five slots, so the last one must be left out.
        Firstjson.jsonUrl = LocalFeed.writeApps(server, folder.getRoot(), 6);
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    private static String text(Secondjson activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Secondjson openFromFeed() throws InterruptedException {
        Secondjson activity = Robolectric.buildActivity(Secondjson.class).setup().get();
        // Titles are set only after the feed response, so the test waits for the fifth one before
        // reading any of them.
        LocalFeed.idleUntil(() -> text(activity, R.id.canaroTextView_5).length() > 0);
        return activity;
    }

    private static void assertShowsFeed(Secondjson activity) {
        for (int i = 0; i < 5; i++) {
            assertEquals("App " + i, text(activity, TITLES[i]));
            // Entry 0 is this module's own package and gets the shorter rating label; the other
            // four also offer an install.
            assertEquals(i == 0 ? "Rate 5\u2606" : "Install & Rate 5\u2606", text(activity, LABELS[i]));
        }
    }

    /**
     * n counts from 1: label 3 is index 2 and opens com.example.app2.
     */
    private static String clickLabel(Secondjson activity, int n) {
        activity.findViewById(LABELS[n - 1]).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsFiveAppsAndKeepsThem() throws Exception {
        Secondjson activity = openFromFeed();
        LocalFeed.idleUntil(() -> Arrays.stream(THUMBNAILS)
                .allMatch(id -> ((ImageView) activity.findViewById(id)).getDrawable() != null));

        assertShowsFeed(activity);
        for (int id : THUMBNAILS) {
            assertEquals(96, ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }
        // Only the five shown packages are saved under top5packagename, in feed order, so
        // com.example.app5 is dropped.
        assertEquals(Arrays.asList("cyretix.paradva.jasonads", "com.example.app1", "com.example.app2",
                "com.example.app3", "com.example.app4"), new ActivityHelper(activity).getList("top5packagename"));

        // With the server stopped, a new activity can fill its slots only from the lists saved
        // above.
        server.stop(0);
        assertShowsFeed(Robolectric.buildActivity(Secondjson.class).setup().get());
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        assertEquals("market://details?id=com.example.app2", clickLabel(openFromFeed(), 3));
        // opened again, from the saved lists
        assertEquals("market://details?id=com.example.app4",
                clickLabel(Robolectric.buildActivity(Secondjson.class).setup().get(), 5));
    }

    @Test
    public void rateOpensWebPageWithoutStore() throws Exception {
        String web = "http://play.google.com/store/apps/details?id=com.example.app1";
        LocalFeed.withoutStore(web);

        assertEquals(web, clickLabel(openFromFeed(), 2));
    }

    @Test
    public void warnsWithoutFiveApps() throws Exception {
        // The feed is rewritten with four apps, then with text that is not JSON, and then the
        // server is stopped; each of the three cases must end in the same warning.
        LocalFeed.writeApps(server, folder.getRoot(), 4);
        assertWarns();
        Files.write(new File(folder.getRoot(), "apps.json").toPath(), "not json".getBytes("UTF-8"));
        assertWarns();
        server.stop(0);
        assertWarns();
    }

    private void assertWarns() throws InterruptedException {
        // Kept so that the wait below ends only on a dialog shown by the new activity.
        Dialog before = ShadowDialog.getLatestDialog();
        Secondjson activity = Robolectric.buildActivity(Secondjson.class).setup().get();
        LocalFeed.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Warning", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("First Start your Internet Connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button must both dismiss the dialog and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
