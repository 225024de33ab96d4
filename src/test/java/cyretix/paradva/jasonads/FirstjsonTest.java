/*
 * Robolectric tests of Firstjson against a local HTTP server that serves a three-app feed. Before
 * each test, serveFeed checks the values the application class set, then points jsonUrl at the
 * server. openOffer waits for the offered app to show. saveStart writes the two preferences an
 * install click leaves, so a test can open the screen partway through the countdown or after it
 * has run out.
 */
package cyretix.paradva.jasonads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstjsonTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serveFeed() throws Exception {
        // the module's start set these before any activity
        assertEquals(context.getString(R.string.json_url), Firstjson.jsonUrl);
        assertEquals(context.getPackageName(), Firstjson.appPackageName);
        // Port 0 lets the system pick a free port. writeApps builds the URL with that port, so
        // Firstjson fetches the feed from the temporary folder instead of the json_url resource.
        server = LocalFeed.serve(0, folder.getRoot());
        Firstjson.jsonUrl = LocalFeed.writeApps(server, folder.getRoot(), 3);
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    /**
     * The app name is only filled once the feed response arrives, so it is still empty right after
     * setup.
     */
    private Firstjson openOffer() throws InterruptedException {
        Firstjson activity = Robolectric.buildActivity(Firstjson.class).setup().get();
        TextView name = activity.findViewById(R.id.canaroTextView2);
        LocalFeed.idleUntil(() -> name.length() > 0);
        return activity;
    }

    /**
     * Pretends the install was clicked millisAgo: it saves the package name and a start time in
     * the same pattern that installSavesAppAndOpensStore parses back.
     */
    private void saveStart(long millisAgo) {
        Firstjson.savePreference(context, "packagename", context.getPackageName());
        Firstjson.savePreference(context, "timer",
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(new Date().getTime() - millisAgo)));
    }

    private String wheel(Firstjson activity, int id) {
        return ((ProgressWheel) activity.findViewById(id)).getText();
    }

    /** Lets a pending recreate run, then checks that the old screen's seconds stand still. */
    private void assertCountdownStopped(Firstjson old) {
        // If a tick were still posted for the old activity, three seconds of fake time would
        // change its seconds wheel.
        shadowOf(Looper.getMainLooper()).idle();
        String seconds = wheel(old, R.id.activity_countdown_timer_seconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(seconds, wheel(old, R.id.activity_countdown_timer_seconds));
    }

    @Test
    public void offersFirstAppNotInstalled() throws Exception {
        // The feed's first entry is this module's own package, so the offer goes to App 1.
        Firstjson activity = openOffer();
        ImageView thumbnail = activity.findViewById(R.id.thumbnail);
        LocalFeed.idleUntil(() -> thumbnail.getDrawable() != null);

        assertEquals("App 1", ((TextView) activity.findViewById(R.id.canaroTextView2)).getText().toString());
        // 96 is the width of the image that writeApps copies in, so this shows the served bitmap
        // reached the view.
        assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void installSavesAppAndOpensStore() throws Exception {
        Firstjson activity = openOffer();
        // Taken just before the click; the saved start time must fall within two seconds of it.
        long clicked = new Date().getTime();
        activity.findViewById(R.id.imageView5).performClick();

        assertEquals("com.example.app1", Firstjson.getPreference(context, "packagename"));
        Date start = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(Firstjson.getPreference(context, "timer"));
        assertTrue(Math.abs(start.getTime() - clicked) < 2000);
        assertEquals(View.GONE, activity.findViewById(R.id.card_view).getVisibility());
        assertEquals("market://details?id=com.example.app1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // the click recreates the screen: the old one's countdown stops with it
        assertCountdownStopped(activity);
    }

    @Test
    public void installOpensWebPageWithoutStore() throws Exception {
        String web = "http://play.google.com/store/apps/details?id=com.example.app1";
        LocalFeed.withoutStore(web);

        openOffer().findViewById(R.id.imageView5).performClick();

        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void countsDownSevenDaysThenOffersNextApp() throws Exception {
        // started 2 days, 2 hours, 3 minutes and 30 seconds ago: 4 days, 21:56:30 are left
        saveStart((((2 * 24 + 2) * 60 + 3) * 60 + 30) * 1000L);
        // Kept as a controller so that this same activity can be recreated below.
        ActivityController<Firstjson> controller = Robolectric.buildActivity(Firstjson.class).setup();
        Firstjson activity = controller.get();
        LocalFeed.idleUntil(() -> wheel(activity, R.id.activity_countdown_timer_days).length() > 0);

        assertEquals(View.GONE, activity.findViewById(R.id.card_view).getVisibility());
        assertEquals("4", wheel(activity, R.id.activity_countdown_timer_days));
        assertEquals("21", wheel(activity, R.id.activity_countdown_timer_hours));
        assertEquals("56", wheel(activity, R.id.activity_countdown_timer_minutes));
        int seconds = Integer.parseInt(wheel(activity, R.id.activity_countdown_timer_seconds));
        // The start time was fixed in real time before setup, so the seconds left are 30 minus the
        // time spent since then; the bound allows up to 15 s of that.
        assertTrue(seconds > 15 && seconds <= 30);
        // a rotation recreates the screen: the old one's countdown stops with it
        controller.recreate();
        assertCountdownStopped(activity);

        // Eight days ago is past the seven days of the countdown, so the saved package is cleared
        // and the card offers App 1 again.
        saveStart(8 * 24 * 60 * 60 * 1000L);
        Firstjson expired = openOffer();

        assertNull(Firstjson.getPreference(context, "packagename"));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.card_view).getVisibility());
        assertEquals("App 1", ((TextView) expired.findViewById(R.id.canaroTextView2)).getText().toString());
    }

    @Test
    public void moreAppsOpensSecondjson() throws Exception {
        Firstjson activity = openOffer();
        // The next started activity is read from this activity's shadow, not from the
        // application's shadow.
        activity.findViewById(R.id.canaroa).performClick();

        assertEquals(Secondjson.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
