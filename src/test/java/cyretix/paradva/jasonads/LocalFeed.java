/*
 * Test helpers shared by the activity tests. serve starts a loopback HttpServer over a folder.
 * writeApps fills that folder with a feed and an image and returns the URL to put in
 * Firstjson.jsonUrl. withoutStore changes which intents resolve, and idleUntil drives the main
 * looper while an activity waits on the server. The server must be running before writeApps, which
 * reads its port, and the caller must stop it.
 */
package cyretix.paradva.jasonads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Serves a folder's files on loopback, idles the main looper while they arrive, and sets up the store. */
final class LocalFeed {
    private LocalFeed() {
    }

    /** Serves the files of dir on 127.0.0.1:port (0 picks a free port); 404 for anything else. */
    static HttpServer serve(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The request path, such as /apps.json, is resolved under dir.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which covers both the 404 and
            // an empty file; any other length is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Writes a feed of count apps to dir, the first of them this module's own package and each
     * showing app.png, and returns its URL on server.
     */
    static String writeApps(HttpServer server, File dir, int count) throws IOException {
        // The port is read from the running server, so port 0 in serve still gives a working URL.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // With count 3 the feed holds App 0 for this module's package, then App 1 for
            // com.example.app1 and App 2 for com.example.app2; every entry's orig_url points at
            // the same app.png.
            String packageName = i == 0 ? "cyretix.paradva.jasonads" : "com.example.app" + i;
            apps.append(i == 0 ? "" : ",").append(String.format(
                    "{\"appname\": \"App %d\", \"orig_url\": \"%sapp.png\", \"downloads\": \"%s\"}",
                    i, base, packageName));
        }
        Files.write(new File(dir, "apps.json").toPath(), ("{\"wallpapers\": [" + apps + "]}").getBytes("UTF-8"));
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        Files.copy(new File("stubs/feed/app2.png").toPath(), new File(dir, "app.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return base + "apps.json";
    }

    /** Leaves no activity for market: links, and one browser for webUrl alone. */
    static void withoutStore(String webUrl) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), browser);
        // Makes startActivity fail for any intent that resolves to no activity, so the market:
        // link finds none while the registered web URL still opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Idles the main looper on the fake clock until condition holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        // The deadline is in real time, while each step moves the fake clock by 100 ms; the short
        // real sleep gives other threads time to post their results to the looper.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
