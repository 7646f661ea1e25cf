/*
 * Starts the app in its host here, Robolectric, as Android does: the MAIN/LAUNCHER activity is
 * resolved from the manifest and created. Then each comma-separated name in -Dpress is pressed in
 * turn, a dialog button by its label or a link by its words, and every dialog shown and the
 * activity started are printed. Run: mvn -B test -Dtest=Launch -Dpress=同意,我已了解
 * The tests launch the app through the same helpers.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fdcxxm.mi.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    static Activity launch(boolean taskRoot) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup().get();
    }

    /** The topmost dialog on screen, or null. */
    static AlertDialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return (AlertDialog) dialogs.get(i);
        }
        return null;
    }

    /** The dialog's text view: the message, or fx_tv_user in an agreement text. */
    static TextView message(AlertDialog dialog) {
        View view = shadowOf(dialog).getView();
        return view instanceof TextView ? (TextView) view : view.findViewById(R.id.fx_tv_user);
    }

    /** Presses the button labelled name, or else taps the link whose words are name. */
    static void press(AlertDialog dialog, String name) {
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && name.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        TextView tv = message(dialog);
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (name.contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) {
                link.onClick(tv);
                return;
            }
        }
        throw new IllegalArgumentException("nothing to press named " + name);
    }

    private static void print(AlertDialog dialog) {
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n  " + message(dialog).getText());
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch(true);
        System.out.println("launched " + activity.getClass().getName());
        AlertDialog dialog = shown();
        for (String name : System.getProperty("press", "").split(",")) {
            if (dialog == null || name.isEmpty()) break;
            print(dialog);
            System.out.println("press " + name);
            press(dialog, name);
            dialog = shown();
        }
        if (dialog != null) print(dialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + (started == null ? "nothing" : started.getComponent().getClassName())
                + (activity.isFinishing() ? "; " + activity.getClass().getSimpleName() + " finished" : ""));
    }
}
