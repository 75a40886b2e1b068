/*
 * Acts as a phone launcher inside Robolectric: it resolves the manifest's launcher activity,
 * starts it and prints the front window's texts. For each tap given in -Dtaps, it clicks the
 * matching view and runs pending main-thread work. Then it opens every activity that was started,
 * drops the finishing ones and prints again. The task deque is the back stack, with its top at the
 * head through push and peek. find is shared with AppTest.
 */
package net.syvinor.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, with Robolectric as the host: does a phone launcher's part. Starts the manifest's launcher
 * activity and prints the front window; -Dtaps=A,B taps the views showing those texts in order,
 * follows the activities each tap starts and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of the live activities, newest first.
     */
    private final Deque<ActivityController<?>> task = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The resolved class name makes the intent explicit, because open reads its component.
        open(main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name));
        print();
        // With no property the split yields a single empty string; it is skipped, as are empty
        // entries in "A,,B", so only the first screen prints.
        for (String text : System.getProperty("taps", "").split(",")) {
            if (text.isEmpty()) continue;
            System.out.println("> tap " + text);
            Objects.requireNonNull(find(front().getDecorView(), text), "nothing shows " + text).performClick();
            // This runs work the click posted, so activities started from it are queued before the
            // drain.
            ShadowLooper.idleMainLooper();
            // This drains the queue until it is empty; activities started during another's setup
            // are opened in the same loop, each pushed on top.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
            // The && short-circuit runs the teardown only for finishing activities. destroy
            // returns the controller, which is never null, so each of those is removed.
            task.removeIf(controller -> controller.get().isFinishing() && controller.pause().stop().destroy() != null);
            print();
        }
    }

    private void open(Intent intent) throws Exception {
        // This needs an explicit component; a class that is not an Activity fails in asSubclass.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        task.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
    }

    private Window front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity top = task.peek().get();
        // A dialog counts as front only while showing and only when its context wraps the top
        // activity. A dialog left over from an activity lower in the stack is ignored. The stack
        // must be non-empty here.
        boolean shows = dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == top;
        return shows ? dialog.getWindow() : top.getWindow();
    }

    private void print() {
        if (task.isEmpty()) {
            System.out.println("== the app is closed");
            return;
        }
        Activity top = task.peek().get();
        // ", dialog" is added when front chose the dialog's window over the activity's.
        System.out.println("== " + top.getClass().getSimpleName() + (front() == top.getWindow() ? "" : ", dialog"));
        find(front().getDecorView(), null);
    }

    /** The view under this one showing the text; with no text, prints all that they show. */
    static View find(View view, String text) {
        // With a null text, the walk prints every WebView's URL, every non-empty text and buttons
        // in brackets, and returns null.
        if (text == null && view instanceof WebView) System.out.println("web page " + ((WebView) view).getUrl());
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (text == null && !shown.isEmpty()) System.out.println(view instanceof Button ? "[" + shown + "]" : shown);
            // The match is exact, and the search is depth-first in child order, so the first
            // matching view wins.
            if (shown.equals(text)) return view;
        }
        // The ViewGroup test in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
