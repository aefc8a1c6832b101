/*
 * Keeps a zipped recommendation page in the app cache, refreshes it from a URL built from the
 * device locale, SIM country, package name and network type, unpacks it next to the zip, and opens
 * the unpacked index page in RecommendActivity. onCreate works out the URL, then the zip file
 * named after the URL's last path segment, then the index file beside it. When no zip exists yet,
 * onStartCommand first copies the bundled asset zip and unpacks it on the calling thread, before
 * the intent is queued for onHandleIntent. Both actions hand download-then-unzip work to the
 * shared single-thread executor; the display action shows the cached index page at once, or waits
 * for the refresh when no index page exists yet.
 */
package norralix.charger.faster.booster.batterysaver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * an {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class AsyncDownloadService extends IntentService {

    /**
     * Action strings matched in onHandleIntent; the two static starter methods put them on the
     * intents they send.
     */
    private static final String ACTION_DISPLAY = "ACTION_DISPLAY";
    private static final String ACTION_DOWNLOAD_UNZIP = "ACTION_DOWNLOAD_UNZIP";
    /**
     * createUrl fills the four placeholders in order: encoded locale, upper-cased SIM country,
     * package name and network type name.
     */
    private static final String URL_PATTERN = "https://gift.promo.example/index.zip?hl=%s&geo=%s&id=%s&nt=%s";
    /**
     * getZipFile resolves this name under the app cache directory, not at the file-system root.
     */
    private static final String FOLDER = "/recommend";
    /**
     * Shared by every instance, so download and unzip jobs run one at a time and never write the
     * same zip and index files at once; jobs submitted from onHandleIntent keep running after the
     * IntentService stops itself.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set once in onCreate, then read both on the service's own threads and on the executor
     * thread.
     */
    private URL mUrl;
    private File mZipFile;
    private File mIndexFile;
    private RecommendGAHelper mGAHelper;

    public AsyncDownloadService() {
        super("AsyncDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters because each value comes from the one before: a URL path of
        // "/index.zip" gives the zip "<cache>/recommend/index.zip" and then the index
        // "<cache>/recommend/index.html".
        mUrl = createUrl();
        mZipFile = getZipFile(mUrl);
        mIndexFile = getIndexFile(mZipFile);
        mGAHelper = new RecommendGAHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Seeding runs synchronously, so the page is unpacked before the intent is queued and a
        // first display request finds an index page without a network round trip.
        if (mZipFile != null && !mZipFile.exists()) {
            copyDefault();
            unzip();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An action matching neither case does nothing.
            switch (action) {
                case ACTION_DOWNLOAD_UNZIP:
                    downloadAndUnzipAsync();
                    break;
                case ACTION_DISPLAY:
                    displayAndDownload();
                    break;
            }
        }
    }

    /**
     * Writes each entry into the zip's own folder and overwrites files with the same name. On any
     * error it deletes the index file, so displayAndDownload treats the page as missing instead of
     * showing a half-written one.
     */
    private void unzip() {
        if (mZipFile != null && mZipFile.exists()) {
            final long startTime = System.currentTimeMillis();
            Log.d("互推插件", "开始解压");
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                // The trailing separator keeps a sibling folder such as "recommend2/x" from
                // passing the prefix check against "recommend".
                final String targetPath = mZipFile.getParentFile().getCanonicalPath() + File.separator;
                while ((ze = zis.getNextEntry()) != null) {
                    final File file = new File(mZipFile.getParentFile(), ze.getName());
                    // reject entries that would be written outside the target folder
                    if (!file.getCanonicalPath().startsWith(targetPath))
                        throw new FileNotFoundException("Entry outside target directory: " +
                                ze.getName());
                    // For a file entry such as "img/a.png", this creates the "img" folder before
                    // the file is opened.
                    final File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        int count;
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // this loop copies one entry only.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    } finally {
                        fout.close();
                    }
                }
                Log.d("互推插件", "解压成功");
                mGAHelper.sendTimingEvent("解压", "成功", System.currentTimeMillis() - startTime);
            } catch (Exception e) {
                mIndexFile.delete();
                e.printStackTrace();
                Log.d("互推插件", "解压失败");
                mGAHelper.sendTimingEvent("解压", "失败", System.currentTimeMillis() - startTime);
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private URL createUrl() {
        final Locale locale = Locale.getDefault();
        // Gives forms such as "en_US".
        final String language = locale.toString();
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The SIM country code comes back in lower case, so "us" is sent as "US"; without a SIM it
        // is empty.
        final String countryId = tm.getSimCountryIso().toUpperCase();
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        final String networkType;
        if (networkInfo != null) {
            // For example "WIFI" or "MOBILE"; the parameter is sent empty when there is no active
            // network.
            networkType = networkInfo.getTypeName();
        } else {
            networkType = "";
        }
        // The locale string can hold '#' (as in "sr_RS_#Latn"), so it is encoded; unencoded, the
        // rest of the query would become a fragment.
        final String formatUrl = String.format(URL_PATTERN, Uri.encode(language), countryId,
                getPackageName(), networkType);
        URL url = null;
        try {
            url = new URL(formatUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private File getZipFile(URL url) {
        final File folder = new File(getCacheDir(), FOLDER);
        //noinspection ResultOfMethodCallIgnored
        if (!folder.exists()) folder.mkdir();
        final String path = url.getPath();
        // The slash is kept, so "/index.zip" is the name passed to the File constructor, which
        // still resolves it under the folder.
        final String filename = path.substring(path.lastIndexOf("/"));
        return new File(folder, filename);
    }

    private File getIndexFile(File zip) {
        // The index page is expected under the same base name as the zip, with the extension
        // swapped.
        final String indexPath = zip.getPath().replace(".zip", ".html");
        return new File(indexPath);
    }

    /**
     * Streams the response body straight over the cached zip, with 30-second connect and read
     * timeouts; an I/O error at any point deletes the zip.
     */
    private void download() {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        final long startTime = System.currentTimeMillis();
        try {
            Log.d("互推插件", "开始下载");
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setUseCaches(false);
            // Anything other than 200 leaves the cached zip untouched and is logged and timed as a
            // failure.
            final int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                // Because the body overwrites the cached zip in place, an interrupted transfer
                // would leave a truncated zip; the catch block below deletes it.
                fos = new FileOutputStream(mZipFile);
                final byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            final boolean ok = code == HttpURLConnection.HTTP_OK;
            Log.d("互推插件", ok ? "下载成功" : "下载失败");
            mGAHelper.sendTimingEvent("下载", ok ? "成功" : "失败", System.currentTimeMillis() - startTime);
        } catch (IOException e) {
            mZipFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "下载失败");
            mGAHelper.sendTimingEvent("下载", "失败", System.currentTimeMillis() - startTime);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * unzip runs even after a failed download, and then re-extracts whatever zip is still on disk.
     */
    private void downloadAndUnzip() {
        download();
        unzip();
    }

    /**
     * Returns at once, so onHandleIntent ends while the work continues on the executor.
     */
    private void downloadAndUnzipAsync() {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                downloadAndUnzip();
            }
        });
    }

    private void displayAndDownload() {
        // With a cached page, the activity opens on the old copy, and the background refresh only
        // affects the next display.
        if (mIndexFile.exists()) {
            RecommendActivity.startRecommendActivity(this, getIndexUri());
            downloadAndUnzipAsync();
        } else {
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    downloadAndUnzip();
                    // Checked again because a failed download or a failed unzip can leave no index
                    // page, and then nothing is opened.
                    if (mIndexFile.exists()) {
                        RecommendActivity.startRecommendActivity(AsyncDownloadService.this,
                                        getIndexUri()
                        );
                    }
                }
            });
        }
    }

    private String getIndexUri() {
        return Uri.fromFile(mIndexFile).toString() +
                "?id=" + getPackageName();
    }

    /**
     * Starts this service to download and unzip the recommend page without
     * displaying it. If the service is already performing a task this action
     * will be queued.
     *
     * @see IntentService
     */
    public static void downloadButNotDisplay(Context context) {
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_UNZIP);
        context.startService(intent);
    }

    /**
     * Starts this service to display the recommend page and refresh it. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void display(Context context) {
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DISPLAY);
        context.startService(intent);
    }

    private void copyDefault() {
        // Name of the bundled zip in the app's assets, used to seed the cache.
        final String DEFAULT_ZIP = "index.zip";
        final AssetManager am = getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = am.open(DEFAULT_ZIP);
            // Only called when the zip does not exist, so this creates it rather than replacing a
            // downloaded copy.
            fos = new FileOutputStream(mZipFile);
            final byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
