/*
 * Builds the main screen: a hidden list of every installed non-system app, a button, and an
 * interstitial ad. Pressing the button reveals the list, shows or reloads the ad, and starts a
 * RAMBooster scan. The scan listener starts a clean when the scan finishes, so one press runs scan
 * then clean. Closing the screen stops KillerService, whose onDestroy cancels its repeating kill
 * Timer.
 */
package corp.octa.ramcleaner.Main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.gardatix.speed.booster.RAMBooster;
import com.gardatix.speed.booster.interfaces.CleanListener;
import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.ProcessInfo;

import corp.octa.ramcleaner.Adapter.AppAdapter;
import corp.octa.ramcleaner.Background.KillerService;
import corp.octa.ramcleaner.R;
import corp.octa.ramcleaner.Util.AppList;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private FloatingActionButton mFab;
    private InterstitialAd mInterstitialAd;
    private ListView mListView;
    private RAMBooster mRamBooster;
    private TextView mTextViewAviso;
    private TextView mTextViewTitulo;
    /**
     * Written on each pass of the loop in listAppsInstalled, so after onCreate it holds the
     * package name of the last non-system package listed.
     */
    private String apkAdrress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before the loadAd call below, since it is what creates mInterstitialAd.
        initAds();
        mRamBooster = new RAMBooster(this);
        // Listeners are attached here, before any scan can begin; a scan only starts from the
        // button click.
        initBoosterListener();
        inflateView();
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        //Lista de apps

        List<AppList> items = listAppsInstalled();

        // Each row comes from listAppsInstalled; an empty list just leaves the ListView blank.
        AppAdapter adapter = new AppAdapter(this, items);


        mListView.setAdapter(adapter);


    }


    /**
     * Vistas del activity
     */
    private void inflateView() {
        mFab = findViewById(R.id.fabBuscarApp);
        mListView = findViewById(R.id.listViewApps);
        mTextViewAviso = findViewById(R.id.textView_textoAviso);
        mTextViewTitulo = findViewById(R.id.textView_textTitulo);
        // Kept hidden until the button is pressed; initBooster makes it visible and hides the
        // title and button.
        mListView.setVisibility(View.GONE);


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.initBooster();


            }
        });


    }

    /**
     * Iniciador del escaneo y la limpieza.
     */
    private void initBooster() {
        // Completion is handled asynchronously by the scan listener, which then starts the clean.
        mRamBooster.startScan(true);
        mTextViewTitulo.setVisibility(View.GONE);
        mFab.setVisibility(View.GONE);
        mTextViewAviso.setText("Seleccione el juego que desea optimizar");
        mListView.setVisibility(View.VISIBLE);
        // The ad is shown only if it has finished loading; otherwise a fresh load is requested so
        // a later call can show it.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (!mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (mInterstitialAd.isLoading()) {
            Log.d("ADSME", "CargandoAd");
        }

    }

    /**
     * Listeners de limpieza y escaneo
     */
    private void initBoosterListener() {
        mRamBooster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {
                Log.d("AAAXD", "InicioScan");
            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> processes) {
                Log.d("EEEXD", "FinalizoScan");
                // Chaining the clean here makes a single button press run the scan and then the
                // clean.
                mRamBooster.startClean();
            }
        });
        mRamBooster.setCleanListener(new CleanListener() {
            @Override
            public void onStarted() {
                Log.d("IIIXD", "InicioLimpieza");
            }

            @Override
            public void onFinished(long availableRam, long totalRam) {
                Log.d("OOOXD", "FinalizoLimpieza");
            }
        });


    }


    /**
     * Listado de apps instaladas
     */

    private List<AppList> listAppsInstalled() {
        List<AppList> items = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            // Uses the same FLAG_SYSTEM test as KillerService.killOtherApps, so the list offers
            // the same set of packages that the service considers.
            if (!isSystemPackage(packInfo)) {
                String appName = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = packInfo.applicationInfo.loadIcon(getPackageManager());
                apkAdrress = packInfo.applicationInfo.packageName;

                items.add(new AppList(appName, icon, apkAdrress));


            }
        }

        return items;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // ANDing flags with the FLAG_SYSTEM bit gives a nonzero result only when that bit is set;
        // for example, flags equal to FLAG_SYSTEM yield true, and flags of 0 yield false.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }


    /**
     * Inicializo los ads.
     */
    private void initAds() {
        // MobileAds is initialized before the InterstitialAd is constructed and given its unit id.
        MobileAds.initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * Si se cierra la pantalla el servicio tambien muere.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping KillerService runs its onDestroy, which cancels the Timer, so the 10-second
        // kill sweeps end with this screen.
        stopService(new Intent(MainActivity.this, KillerService.class));
    }
}
