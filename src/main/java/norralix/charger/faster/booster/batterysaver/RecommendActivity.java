/*
 * Reads the page location from the "uri" extra that startRecommendActivity sets, loads it into a
 * WebView built in code, and records a screen view through a new RecommendGAHelper on every
 * creation.
 */
package norralix.charger.faster.booster.batterysaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the recommend page that AsyncDownloadService unpacked.
 */
public class RecommendActivity extends Activity {

    /**
     * Key shared by the starter and onCreate; both must use it for the location to arrive.
     */
    private static final String EXTRA_URI = "uri";

    public static void startRecommendActivity(Context context, String uri) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        // The caller is a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URI));
        new RecommendGAHelper(this).sendScreenView("RecommendActivity");
    }
}
