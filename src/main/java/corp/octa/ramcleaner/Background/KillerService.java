package corp.octa.ramcleaner.Background;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * IntentService that, once started, kills the background processes of every installed non-system
 * package except this app and mApkName, repeating every 10 seconds.
 */
public class KillerService extends IntentService {


    public KillerService(String name) {
        super(name);
    }

    public KillerService() {
        super("KillerService");

    }

    String mApkName;
    Timer timer = new Timer();

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mApkName = intent.getStringExtra("NAMEAPK");
        // A delay of 0 and a period of 10000 ms run the first sweep at once and then every 10 s,
        // on the Timer's own thread, until the next start or onDestroy cancels the Timer.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                killOtherApps();
                Log.d("killingtasks", "killingtaks");
            }
        }, 0, 10000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mApkName=intent.getStringExtra("NAMEAPK");
        Log.d("HOLAXD",mApkName);

        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }




    private void killOtherApps() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            if (!isSystemPackage(packInfo)) {
                // Nothing is killed while mApkName is null; it is set from the "NAMEAPK" extra
                // of the start and bind intents.
                if (mApkName!=null && !packInfo.applicationInfo.packageName.equals(getApplicationContext().getPackageName()) && !packInfo.applicationInfo.packageName.equals(mApkName)) {
                    killApplication(packInfo.applicationInfo.packageName);
                }
            }
        }
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public void killApplication(String packageName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Requires the KILL_BACKGROUND_PROCESSES permission.
        activityManager.killBackgroundProcesses(packageName);


    }


}
