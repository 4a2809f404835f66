/*
 * Smoke tests that the app starts at all. The launcher intent must resolve to MainActivity, which
 * then shows its eight channel tabs. Every activity in the manifest must also get through onCreate
 * when given one shared intent that carries each extra any screen reads. A SubscriptionDialog
 * rebuilt by an activity recreation must still close when its positive button is pressed.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.AppUpdateActivity;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.ui.SubscriptionDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before every test so that any request a screen sends on creation has the server from
     * TestServer behind it.
     */
    @org.junit.Before
    public void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void launcherStartsMainActivityWithItsTabs() throws Exception {
        // Limiting the launcher intent to this package means only the app's own manifest entries
        // are considered when it is resolved.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);

        // Starts whatever class the manifest resolved rather than naming MainActivity, so the test
        // follows the manifest; setup() runs create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Runs the work posted to the main looper during setup before the tabs are counted.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Eight tabs in all; only positions 0, 1, 6 and 7 have their titles checked, so the four
        // in between may change without failing this test.
        assertEquals(8, tabs.getTabCount());
        assertEquals("All Channels", tabs.getTabAt(0).getText().toString());
        assertEquals("News", tabs.getTabAt(1).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(6).getText().toString());
        assertEquals("Schedule", tabs.getTabAt(7).getText().toString());
    }

    @Test
    public void everyActivityOfTheManifestIsCreated() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest holds exactly ten activities, so adding or removing one means changing this
        // count.
        assertEquals(10, activities.length);
        // A single channel with linktoplay "0" serves every screen that reads the "channel" extra.
        Channels channel = new Channels("1", "One", "one.png", "", "", "", "", "1", "News", "USA");
        channel.setLinktoplay("0");
        for (ActivityInfo info : activities) {
            // Each activity gets a fresh intent with every extra: force_install "0" means not
            // forced, the description items are split on ';', and the install URL points at port 1
            // on loopback, the same address other tests use to make a request fail.
            Intent intent = new Intent()
                    .putExtra("channel", channel)
                    .putExtra("keyword", "one")
                    .putExtra("force_install", "0")
                    .putExtra("update_description", "a;b")
                    .putExtra("install_url", "http://127.0.0.1:1/app.apk")
                    .putExtra("version", "2.9");
            // Only create() is run, so this checks onCreate alone; the activity name is the assert
            // message, so a failure names the screen that broke.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create();
            assertNotNull(info.name, controller.get().getWindow());
            // Each activity is ended before the next one is built.
            end(controller);
        }
    }

    @Test
    public void subscriptionDialogRebuiltByARotationClosesOnItsButtons() {
        // A plain Activity hosts the dialog, so this test does not depend on any app screen.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SubscriptionDialog dialog = new SubscriptionDialog();
        dialog.setListener(new SubscriptionDialog.listener() {
            public void onDialogPositiveClick() {
            }

            public void onDialogNegativeClick() {
            }
        });
        // The fragment is shown under the tag "subscribe", which is the tag used to look it up
        // again after the rebuild.
        dialog.show(controller.get().getFragmentManager(), "subscribe");
        // The show transaction must run before recreate(); otherwise no fragment is saved, and the
        // lookup after the rebuild finds nothing.
        controller.get().getFragmentManager().executePendingTransactions();
        // recreate() destroys the activity and restores the fragment as a new instance, which
        // assertNotSame proves. setListener was called only on the first instance, so the click
        // below goes to an instance the test never gave a listener.
        controller.recreate();
        SubscriptionDialog rebuilt = (SubscriptionDialog) controller.get().getFragmentManager().findFragmentByTag("subscribe");
        assertNotSame(dialog, rebuilt);
        ((android.app.AlertDialog) rebuilt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A dismissed dialog fragment is removed from the manager, so the tag no longer finds it.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("subscribe"));
        end(controller);
    }
}
