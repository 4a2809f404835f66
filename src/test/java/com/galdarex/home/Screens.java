package com.galdarex.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waiting for the stand-in's answers, and finding what a screen shows. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition reached in time", condition.getAsBoolean());
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The hosted fragment of this class whose "cat_id" argument is catId (-1: any). */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, int catId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && (catId < 0 || fragment.getArguments().getInt("cat_id", 0) == catId)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
