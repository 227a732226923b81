/*
 * Drives MainActivity and KillerService under Robolectric. setUp installs two user apps, only one
 * with a launcher activity, plus a system app, and then starts the screen from this package's
 * launch intent. The tests tap list rows, press the boost button and run KillerService through its
 * start and bind paths. They read the results from ShadowPhoneActivityManager.KILLED, from
 * Robolectric's records of started, bound and stopped services and activities, and from log tags.
 * Work on other threads is awaited with waitFor. Ad state is read by reflection from the
 * activity's mInterstitialAd, whose stub stays loaded until shown.
 */
package corp.octa.ramcleaner.Main;

import static corp.octa.ramcleaner.ShadowPhoneActivityManager.KILLED;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.MEMORY;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.pss;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import corp.octa.ramcleaner.Background.KillerService;
import corp.octa.ramcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";
    private static final String SYSTEM = "com.android.systemapp";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The app list, found by id once the activity is set up.
     */
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // KILLED is static and shared by every test, so it is emptied before each one.
        KILLED.clear();
        install(GAME, 0);
        install(CHAT, 0);
        install(SYSTEM, ApplicationInfo.FLAG_SYSTEM);
        // Only the game gets a MAIN/LAUNCHER activity, which lets the pick tests tell a launchable
        // app from the chat, which has none.
        ComponentName gameActivity = new ComponentName(GAME, GAME + ".Play");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameActivity, launcher);

        // Starts the screen the way the launcher does, from the manifest's MAIN/LAUNCHER entry.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listViewApps);
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // tapRow finds a row by this label, "<package> label".
        info.applicationInfo.nonLocalizedLabel = packageName + " label";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private InterstitialAd ad() {
        // Reads the private field by its name, so renaming it in MainActivity breaks these tests.
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    private void tapRow(String packageName) {
        // Rows are built through the adapter rather than taken from the ListView's children, so a
        // row can be tapped while the list is still GONE.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.appTextViewName);
            if (name.getText().equals(packageName + " label")) {
                // The click goes to the row's container view, not to the row itself.
                row.findViewById(R.id.mLinearLayoutContainer).performClick();
                return;
            }
        }
        // A label that is not listed fails the test at once instead of tapping nothing.
        throw new AssertionError(packageName + " is not listed");
    }

    @Test
    public void launchShowsTitleNoticeAndButtonWithTheUserAppsHidden() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_textTitulo).getVisibility());
        assertEquals(activity.getString(R.string.texto_aviso),
                ((TextView) activity.findViewById(R.id.textView_textoAviso)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabBuscarApp).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // This app, the game and the chat; the system app is left out.
        assertEquals(3, list.getAdapter().getCount());
        // The stub loads at once, so the ad is ready right after creation.
        assertTrue(ad().isLoaded());
    }

    @Test
    public void boostScansWithSystemAppsThenCleansAndShowsTheList() throws Exception {
        // This app, the game and the system app; since the boost keeps system apps, only pid 1,
        // this app, is skipped.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null),
                new ActivityManager.RunningAppProcessInfo(GAME, 2, null),
                new ActivityManager.RunningAppProcessInfo(SYSTEM, 3, null)));
        // Any PSS will do, because no size is asserted here.
        for (int pid = 1; pid <= 3; pid++) {
            MEMORY.put(pid, pss(1, 1, 1));
        }

        activity.findViewById(R.id.fabBuscarApp).performClick();
        // Waits until something is logged under the tag OOOXD; the assertions below rely on the
        // boost having finished by then.
        waitFor(() -> !ShadowLog.getLogsForTag("OOOXD").isEmpty());

        // The system app is killed too, which shows the boost scanned with system apps; the kills
        // follow the order of the process list.
        assertEquals(Arrays.asList(GAME, SYSTEM), KILLED);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_textTitulo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabBuscarApp).getVisibility());
        assertEquals("Seleccione el juego que desea optimizar",
                ((TextView) activity.findViewById(R.id.textView_textoAviso)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The stub clears loaded on show, so false means show() was called.
        assertFalse("the loaded interstitial was shown", ad().isLoaded());
    }

    @Test
    public void pickStartsAndBindsKillerServiceAndLaunchesTheGame() {
        tapRow(GAME);

        ShadowApplication shadowApp = shadowOf(app);
        // The first recorded intent is the plain start of KillerService.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(KillerService.class.getName(), started.getComponent().getClassName());
        // The second recorded intent is the bind, which carries the picked package as NAMEAPK.
        Intent bound = shadowApp.getNextStartedService();
        assertEquals(KillerService.class.getName(), bound.getComponent().getClassName());
        assertEquals(GAME, bound.getStringExtra("NAMEAPK"));
        // Exactly one ServiceConnection is recorded for that bind.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
        // The launch intent resolves to the game through the launcher filter added in setUp.
        assertEquals(GAME, shadowApp.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pickOfAnAppWithNoLauncherActivityLaunchesNothing() {
        tapRow(CHAT);

        // Index 1 is the bind intent; the chat is still handed to the service although it cannot
        // be launched.
        assertEquals(CHAT, shadowOf(app).getAllStartedServices().get(1).getStringExtra("NAMEAPK"));
        // With no launch intent for the chat, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sweepKillsOnlyTheOtherUserAppsOfThePickedGame() throws Exception {
        tapRow(GAME);
        Intent started = shadowOf(app).getNextStartedService();
        Intent bound = shadowOf(app).getNextStartedService();

        // Bound with the NAMEAPK intent, then started with the plain one, in the order the two
        // were recorded.
        ServiceController<KillerService> service = Robolectric.buildService(KillerService.class, bound)
                .create().bind();
        // startCommand(0, 1) means no flags and start id 1.
        service.withIntent(started).startCommand(0, 1);
        // The sweep runs on the service's timer, and waitFor returns once it has logged under
        // killingtasks.
        waitFor(() -> !ShadowLog.getLogsForTag("killingtasks").isEmpty());
        // Destroying the service here keeps a later sweep from adding to KILLED after the
        // assertion.
        service.destroy();

        // Neither this app, the picked game nor the system app.
        assertEquals(Collections.singletonList(CHAT), KILLED);
    }

    @Test
    public void startAloneSparesThePickedGameAndEachStartOrDestroyEndsTheLastTimer() throws Exception {
        tapRow(GAME);
        ServiceController<KillerService> service = Robolectric.buildService(KillerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("killingtasks").isEmpty());
        assertEquals(Collections.singletonList(CHAT), KILLED);

        // The timer of the first start, read by reflection before the second start replaces the
        // field.
        Timer first = ReflectionHelpers.getField(service.get(), "timer");
        service.startCommand(0, 2);
        // A second log under killingtasks shows that the new start has swept.
        waitFor(() -> ShadowLog.getLogsForTag("killingtasks").size() > 1);
        // The replaced timer must be cancelled, not just dropped.
        assertCancelled(first);
        service.destroy();
        // After destroy, the timer left in the field is cancelled as well.
        assertCancelled(ReflectionHelpers.getField(service.get(), "timer"));
    }

    private static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled; a live timer
        // would accept this empty task and fail the assertion.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void sweepBeforeAPickKillsNothing() throws Exception {
        // No tap comes first, so no game has been picked.
        ServiceController<KillerService> service = Robolectric.buildService(KillerService.class)
                .create().startCommand(0, 1);
        waitFor(() -> !ShadowLog.getLogsForTag("killingtasks").isEmpty());
        service.destroy();

        // With no pick, the sweep kills nothing, not even the chat.
        assertTrue(KILLED.isEmpty());
    }

    @Test
    public void closingTheScreenStopsKillerService() {
        tapRow(GAME);
        // Destroying the activity after a pick must stop the service it started.
        controller.destroy();

        // The stop recorded after the pick is the one for KillerService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(KillerService.class.getName(), stopped.getComponent().getClassName());
    }
}
