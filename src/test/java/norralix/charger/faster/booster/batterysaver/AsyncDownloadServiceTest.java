/*
 * Exercises AsyncDownloadService end to end under Robolectric. Every https connection to the test
 * host is answered in-process by Served, and any other host fails as offline. Each test sets the
 * next answer with serve, starts the service through start, then polls with await for files in the
 * cache's recommend folder or for a started activity, because the work runs on a background
 * thread. The static fields are shared between the test thread and the service's thread: each
 * request reads code and body, and active, finished, mostAtOnce and lastUrl record what the
 * requests did.
 */
package norralix.charger.faster.booster.batterysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommend page, its bundled copy and its refresh, with the server answered here. */
@RunWith(RobolectricTestRunner.class)
public class AsyncDownloadServiceTest {
    /**
     * The JDK accepts a URL stream handler factory only once per JVM and throws on a second call.
     * This flag, checked under the class lock, lets only the first test install it.
     */
    private static boolean urlHandlerInstalled;
    /** The server's next answer: its code, and its body (null: the transfer fails). */
    private static volatile int code;
    private static volatile byte[] body;
    /** What the server saw: requests in progress, the most at once, finished ones, the last URL. */
    private static final AtomicInteger active = new AtomicInteger(), finished = new AtomicInteger();
    /**
     * The highest value active has reached since it was last set to 0.
     */
    private static volatile int mostAtOnce;
    private static volatile URL lastUrl;

    private Application app;
    private File folder, zip, index;

    @Before
    public void answerTheServiceUrlHere() {
        synchronized (AsyncDownloadServiceTest.class) {
            if (!urlHandlerInstalled) {
                // Returning null for other protocols leaves the JDK's default handlers in place,
                // so only https is routed here.
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null
                        : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        // Any other host gets an IOException, so only requests to this host ever
                        // reach Served.
                        if (!"gift.promo.example".equals(u.getHost())) throw new IOException("offline");
                        return new Served(u);
                    }
                });
                urlHandlerInstalled = true;
            }
        }
        app = RuntimeEnvironment.getApplication();
        // These are the paths the service is expected to use under the app cache: the downloaded
        // zip and the index page unpacked beside it.
        folder = new File(app.getCacheDir(), "recommend");
        zip = new File(folder, "index.zip");
        index = new File(folder, "index.html");
    }

    @Test
    public void displayShowsBundledPageAndAFailedRefreshKeepsIt() throws Exception {
        // A 200 code with a null body makes getInputStream throw, so the refresh that display
        // starts fails mid-transfer.
        serve(200, null);
        start(AsyncDownloadService::display);
        assertTrue(read(index).contains("Recommended apps"));

        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RecommendActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class, started[0]).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page loads the local index file with the package name appended as the id query
        // parameter.
        assertEquals(Uri.fromFile(index) + "?id=" + app.getPackageName(), shadowOf(web).getLastLoadedUrl());

        // No network here: the refresh fails, drops the cached zip and keeps the page shown.
        await(() -> !zip.exists());
        assertTrue(read(index).contains("Recommended apps"));
    }

    @Test
    public void downloadButNotDisplayReplacesThePageWithTheServedZip() throws Exception {
        byte[] served = zip("index.html", "<p>new</p>", "css/site.css", "p{}");
        serve(200, served);
        start(AsyncDownloadService::downloadButNotDisplay);

        File css = new File(folder, "css/site.css"); // its folder is not listed in the zip
        await(() -> "p{}".equals(read(css)));
        assertEquals("<p>new</p>", read(index));
        // The served bytes are kept as the cached zip, byte for byte.
        assertArrayEquals(served, Files.readAllBytes(zip.toPath()));
        // downloadButNotDisplay opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEntryOutsideTheFolderIsRefusedAndTheIndexDeleted() throws Exception {
        // Its name shares the folder's prefix, so a check without the trailing separator lets it by.
        serve(200, zip("../recommend_evil.html", "x"));
        start(AsyncDownloadService::downloadButNotDisplay);

        // The refused archive leaves no index.html behind, and the sibling file it named is never
        // written.
        await(() -> !index.exists());
        assertFalse(new File(app.getCacheDir(), "recommend_evil.html").exists());
    }

    @Test
    public void aNon200AnswerKeepsTheCachedZipOfAnEarlierRefresh() throws Exception {
        byte[] cached = zip("index.html", "cached");
        folder.mkdirs();
        Files.write(zip.toPath(), cached);
        // The 404 carries a valid zip, so accepting it would change index.html to "not found". The
        // index unpacked from the earlier zip must stay.
        serve(404, zip("index.html", "not found"));
        start(AsyncDownloadService::downloadButNotDisplay);

        await(() -> "cached".equals(read(index)));
        assertArrayEquals(cached, Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void closeRequestsRefreshOneAtATimeAndSendEveryParameter() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("sr-Latn-RS")); // "sr_RS_#Latn"
        try {
            serve(200, zip("index.html", "<p>new</p>"));
            mostAtOnce = 0;
            // finished counts across all tests, so the wait is relative to this snapshot. Two more
            // finished requests means both service starts reached the server.
            int done = finished.get();
            start(AsyncDownloadService::downloadButNotDisplay);
            start(AsyncDownloadService::downloadButNotDisplay);

            await(() -> finished.get() == done + 2);
            // Each request sleeps 200 ms in getResponseCode. A second request starting before the
            // first disconnected would push active, and so mostAtOnce, to 2.
            assertEquals(1, mostAtOnce);
            // Under a locale whose string form has a script part, the query must still carry the
            // id and the nt parameter that follows it.
            assertTrue(lastUrl.getQuery(), lastUrl.getQuery().contains("&id=" + app.getPackageName() + "&nt="));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Starts the service as the app does: the static call's intent, then create and start. Under
     * Robolectric's paused looper the IntentService's own handler thread runs onHandleIntent.
     */
    private void start(Consumer<Context> call) {
        call.accept(app);
        // The static call only records the service intent in the shadow application. Nothing runs
        // until the controller creates and starts the service.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AsyncDownloadService.class, intent).create().startCommand(0, 1);
    }

    private static void serve(int answerCode, byte[] answerBody) {
        code = answerCode;
        body = answerBody;
    }

    /** Polls for the background work's visible result, for at most 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline is in nanoseconds: 10_000_000_000 ns is 10 s. Checks run 20 ms apart, and
        // the test fails once the deadline passes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    private static String read(File f) throws IOException {
        // Returns null for a missing file, so an equality check against it just stays false while
        // waiting.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            // Arguments alternate entry name and entry text, so an odd count throws on the last
            // name. Entries are written in order, with no directory entries.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                z.putNextEntry(new ZipEntry(namesAndTexts[i]));
                z.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return out.toByteArray();
    }

    private static final class Served extends HttpURLConnection {
        Served(URL u) {
            super(u);
        }

        @Override
        public int getResponseCode() throws IOException {
            // The service learns the answer through this call, so the bookkeeping happens here,
            // and the URL is recorded before the sleep.
            lastUrl = getURL();
            mostAtOnce = Math.max(mostAtOnce, active.incrementAndGet());
            try {
                Thread.sleep(200); // long enough for a second request to overlap
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return code;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (body == null) throw new IOException("connection reset");
            return new ByteArrayInputStream(body);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
            // A request counts as finished only when the service disconnects, and that is what the
            // concurrency test waits for.
            active.decrementAndGet();
            finished.incrementAndGet();
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
