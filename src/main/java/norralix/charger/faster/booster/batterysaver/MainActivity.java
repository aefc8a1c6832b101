/*
 * Adds both fragments only when the top one is not found, because after recreation the fragment
 * manager restores them and adding again would duplicate them. Each lifecycle callback is
 * forwarded to Plugins under the scene name NAME. The ad listener ignores other scenes and ad
 * types.
 */
package norralix.charger.faster.booster.batterysaver;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.apptool.two.batterysaver.R;
import com.smartads.Plugins;
import com.smartads.ads.AdType;
import com.smartads.plugin.PluginAdListener;

import norralix.charger.faster.booster.batterysaver.data.ConstantData;

/**
 * The launcher: MainTopFragment above MainBomFragment. It starts the battery service, refreshes
 * the recommend page in the background and enters the "MainActivity" ad scene, whose native ad
 * fills the top fragment's banner slot.
 */
public class MainActivity extends AppCompatActivity {
    public final static String NAME = "MainActivity";

    private MainTopFragment mTopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // mTopFragment must be set before the listener below can fire, since onReceiveAd calls it.
        mTopFragment = (MainTopFragment) fragmentManager.findFragmentById(R.id.top_container);
        if (mTopFragment == null) {
            mTopFragment = new MainTopFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.top_container, mTopFragment)
                    .add(R.id.bom_container, new MainBomFragment())
                    .commit();
        }

        // Runs on every creation; starting a service that is already running only delivers another
        // start command.
        ConstantData.connectToBatteryService(this);
        AsyncDownloadService.downloadButNotDisplay(this);

        Plugins.onEnter(NAME, getApplicationContext());
        Plugins.initNativeAd(NAME);
        Plugins.setPluginAdListener(new PluginAdListener() {
            @Override
            public void onReceiveAd(String sceneName, AdType adType) {
                if (NAME.equals(sceneName) && adType == AdType.Native) {
                    mTopFragment.ShowBanner();
                }
            }
        });
        // The ad size is given in pixels, 320 by 250 dp times the density; at density 3 that is
        // 960 by 750 px.
        float density = getResources().getDisplayMetrics().density;
        Plugins.loadNewNativeAd(NAME, (int) (320 * density), (int) (250 * density));
    }

    @Override
    protected void onResume() {
        Plugins.onResume(NAME, getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        Plugins.onPause(NAME, getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Plugins.onDestroy(NAME);
        super.onDestroy();
    }
}
