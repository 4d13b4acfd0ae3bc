package com.ixtalor.paysdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.testing.StandIn;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the personal center's tabs: embedded pages under Robolectric, the user's taps and pulls. */
final class Tabs {

    private Tabs() {
    }

    /** Runs the main looper for a while (layout passes, animations). */
    static void settle() {
        // Moves the main looper's clock on by 500 ms and runs whatever falls due in that window,
        // so an animation longer than that is still mid-way afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until the condition holds, then lets the views lay out. */
    static void await(Callable<Boolean> condition) throws Exception {
        StandIn.await(condition);
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(View root, String name) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result, not here.
        return (T) root.findViewById(XTInflaterUtils.getId(root.getContext(), name));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity page, String name) {
        return (T) page.findViewById(XTInflaterUtils.getId(page, name));
    }

    static String text(View root, String name) {
        // A name with no matching view gives null from findViewById and so a NullPointerException
        // here; a view that is not a TextView fails the cast.
        return ((TextView) view(root, name)).getText().toString();
    }

    /** The view of a list row as shown (the list lays it out first). */
    static View row(ListView list, int position) {
        settle();
        // Children are indexed from the first visible row: with first visible position 3, position
        // 5 is child 2. A row that is scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The user's tap on a list row. */
    static void tapRow(ListView list, int position) {
        // Goes straight to the list's item-click handling with the row view, position and adapter
        // id, without any touch event.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** The user's pull on a SpringView: down refreshes, up (at the list's end) loads more. */
    static void pull(SpringView spring, boolean up) {
        // The SpringView's last child is taken to be the ListView. For an upward pull on a list
        // that is not empty, the selection first moves to the last item so the list sits at its
        // end.
        if (up && ((ListView) spring.getChildAt(spring.getChildCount() - 1)).getCount() > 0) {
            ListView list = (ListView) spring.getChildAt(spring.getChildCount() - 1);
            list.setSelection(list.getCount() - 1);
            settle();
        }
        float x = spring.getWidth() / 2f;
        float y = spring.getHeight() / 2f;
        // Worked example for height 800: the gesture starts at y 400, dy is -400 for up or +400
        // for down, and the moves go to y+100, y+400 and y+800. The last point lies outside the
        // view, which makes the pull reach its full length.
        float dy = (up ? -1 : 1) * spring.getHeight() / 2f;
        // All events share this down time, which marks them as one gesture; each event's own time
        // is read again inside touch.
        long t = SystemClock.uptimeMillis();
        touch(spring, t, MotionEvent.ACTION_DOWN, x, y);
        touch(spring, t, MotionEvent.ACTION_MOVE, x, y + dy / 4);
        touch(spring, t, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(spring, t, MotionEvent.ACTION_MOVE, x, y + dy * 2);
        // The UP event at the final position ends the gesture, so the SpringView acts on the
        // release.
        touch(spring, t, MotionEvent.ACTION_UP, x, y + dy * 2);
    }

    private static void touch(View v, long downTime, int action, float x, float y) {
        // obtain takes the event from a pool, and recycle hands it back once dispatch returns, so
        // the event must not be kept after that.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static DialogFragment dialog(Activity host, String tag) {
        // Looks only at the framework FragmentManager, not the support-library one, and gives null
        // when no fragment carries this tag.
        return (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when the clipboard holds no text.
        return cm.getText() == null ? null : cm.getText().toString();
    }

    /** How many requests the stand-in got on this path. */
    static int requests(String path) throws Exception {
        int n = 0;
        // Holds the requests list's own lock while iterating, so writers that lock the same list
        // wait until the count is done.
        synchronized (StandIn.server().requests) {
            for (Map<String, String> r : StandIn.server().requests) {
                // Counts by exact match on each request's "path" entry; a null path would throw at
                // equals.
                n += path.equals(r.get("path")) ? 1 : 0;
            }
        }
        return n;
    }
}
