/*
 * Helpers shared by the Robolectric tests: idleUntil pumps the main looper while background
 * answers arrive, end closes a screen between tests, and row and shown find a list row and check
 * that it is on screen. The snackbar and fragment helpers look up what an activity shows. None of
 * them keeps state, and each reads only the activity or view it is given.
 */
package com.galdarex.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waiting for the stand-in's answers, and finding what a screen shows. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because the answers arrive on other threads, which
        // idling the looper does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Checks once more after the deadline, so a condition met during the last sleep still
        // passes and a missed one fails with this message.
        assertTrue("condition reached in time", condition.getAsBoolean());
    }

    /**
     * Ends the screen: its fragments' views go, so their later answers show nothing, and its window
     * leaves, which takes its snackbar out of the snackbar queue that every test shares (a snackbar
     * that stays there makes the next one wait, and a waiting one is only weakly held).
     */
    static void end(ActivityController<?> screen) {
        screen.close();
        // Idling runs the callbacks that the close queued, so the screen is gone before the next
        // test starts.
        ShadowLooper.idleMainLooper();
    }

    /** The row at the position as the window laid it out, scrolled into view; it must show inside the list. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the list lay out after the scroll, since the holder at the position can be
        // null until then.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " laid out", holder);
        return shown(list, holder.itemView);
    }

    /** The row, after checking that it has a height and lies within the list's bounds. */
    static View shown(View list, View row) {
        assertTrue("row has a height", row.getHeight() > 0);
        // getTop and getBottom are relative to the parent, so this check holds only for a direct
        // child of list, such as a RecyclerView's item view.
        assertTrue("row within the list", row.getTop() >= 0 && row.getBottom() <= list.getHeight());
        return row;
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The hosted fragment of this class whose "cat_id" argument is catId (-1: any). */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, int catId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without a cat_id argument reads as 0, and the first match in the
            // manager's order wins.
            if (type.isInstance(fragment) && (catId < 0 || fragment.getArguments().getInt("cat_id", 0) == catId)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
