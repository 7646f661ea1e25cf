/*
 * One test a job of the entry screen, each launching MyFirstActivity as the manifest's launcher.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Launch.launch;
import static org.cocos2dx.cpp.Launch.message;
import static org.cocos2dx.cpp.Launch.press;
import static org.cocos2dx.cpp.Launch.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.fdcxxm.mi.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private static SharedPreferences conf() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("conf", Context.MODE_PRIVATE);
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static Spanned text(AlertDialog dialog) {
        return (Spanned) message(dialog).getText();
    }

    /** Ranges "start-end" of the spans of that type (and colour, for colour spans), by start. */
    private static List<String> ranges(Spanned text, Class<?> type, int color) {
        List<String> ranges = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            for (Object span : text.getSpans(i, i + 1, type)) {
                if (text.getSpanStart(span) == i && (!(span instanceof ForegroundColorSpan)
                        || ((ForegroundColorSpan) span).getForegroundColor() == color)) {
                    ranges.add(i + "-" + text.getSpanEnd(span));
                }
            }
        }
        return ranges;
    }

    /** Checks that AppActivity starts 100 ms after the time since, when jumpMain was called. */
    private static void assertOpensGameAfter100ms(Activity activity, long since) {
        // Robolectric's clock moves on while dialogs and activities are set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(since + 99 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startFromLauncherFinishesAtOnceWhenNotTaskRoot() throws Exception {
        Activity activity = launch(false);
        assertTrue(activity instanceof MyFirstActivity);
        assertTrue(activity.isFinishing());
        assertNull(shown());
    }

    @Test
    public void firstLaunchShowsConsentThatCannotBeCancelled() throws Exception {
        Activity activity = launch(true);
        AlertDialog consent = shown();
        assertEquals(activity.getString(R.string.protection_title), title(consent));
        String text = activity.getString(R.string.protection_view_text);
        assertEquals(text, text(consent).toString());
        assertFalse(shadowOf(consent).isCancelable());
        assertEquals(List.of(text.length() - 70 + "-" + text.length()),
                ranges(text(consent), ForegroundColorSpan.class, Color.GRAY));
    }

    @Test
    public void linksOpenTheirAgreementTextsInBothDialogs() throws Exception {
        launch(true);
        String[][] expected = {{"用户协议", "user.txt"}, {"隐私政策", "privacy.txt"}, {"儿童隐私协议", "children_privacy.txt"}};
        for (int round = 0; round < 2; round++) { // the consent dialog, then the decline dialog
            AlertDialog dialog = shown();
            Spanned text = text(dialog);
            List<String> links = ranges(text, ClickableSpan.class, 0);
            assertEquals(links, ranges(text, ForegroundColorSpan.class, Color.GREEN));
            assertEquals(3, links.size());
            for (int i = 0; i < 3; i++) {
                int start = Integer.parseInt(links.get(i).split("-")[0]);
                text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(message(dialog));
                AlertDialog agreement = shown();
                assertEquals(expected[i][0], title(agreement));
                String asset = Files.readString(Path.of("src/main/assets", expected[i][1])).replace("\n", "");
                assertEquals(Html.fromHtml(asset).toString(), message(agreement).getText().toString());
                press(agreement, "确定");
                assertEquals(dialog, shown());
            }
            if (round == 0) press(dialog, "不同意");
        }
    }

    @Test
    public void agreeStoresFlagThenNoticeOpensTheGame() throws Exception {
        Activity activity = launch(true);
        press(shown(), "同意");
        assertEquals("1", conf().getString(FirstActivityBase.GAME_SIGN, null));
        AlertDialog notice = shown();
        assertEquals("权限说明", title(notice));
        assertEquals(activity.getString(R.string.all_msg), text(notice).toString());
        assertEquals(List.of("0-9", "54-64"), ranges(text(notice), ForegroundColorSpan.class, Color.RED));
        long since = SystemClock.uptimeMillis();
        press(notice, "我已了解");
        assertOpensGameAfter100ms(activity, since);
    }

    @Test
    public void declineStoresNothingAndOffersBackOrQuit() throws Exception {
        Activity activity = launch(true);
        press(shown(), "不同意");
        AlertDialog tip = shown();
        assertEquals("温馨提示", title(tip));
        assertEquals(activity.getString(R.string.agreeTip_title), text(tip).toString());
        assertFalse(conf().contains(FirstActivityBase.GAME_SIGN));
        press(tip, "我再想想");
        assertEquals(activity.getString(R.string.protection_title), title(shown()));
        press(shown(), "不同意");
        press(shown(), "取消授权");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchWithAnyFlagButZeroOpensTheGame() throws Exception {
        conf().edit().putString(FirstActivityBase.GAME_SIGN, "yes").commit();
        long since = SystemClock.uptimeMillis();
        Activity activity = launch(true);
        assertNull(shown());
        assertOpensGameAfter100ms(activity, since);
    }

    @Test
    public void storedZeroFlagStillAsksForConsent() throws Exception {
        conf().edit().putString(FirstActivityBase.GAME_SIGN, "0").commit();
        Activity activity = launch(true);
        assertEquals(activity.getString(R.string.protection_title), title(shown()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
