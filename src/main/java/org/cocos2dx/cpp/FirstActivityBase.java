/*
 * Gates the app's first screen behind a consent dialog. CheckEnterGame reads a flag from the
 * private "conf" preferences and either calls jumpMain directly or shows the agreement dialog.
 * That dialog has clickable ranges that open the user agreement, privacy policy and children's
 * privacy texts loaded from assets. Declining opens a second prompt that either returns to the
 * agreement or finishes the activity. Agreeing stores the flag and shows a permission notice whose
 * only button calls jumpMain, which subclasses override to leave this screen. Every dialog is
 * stored in the one dialog field.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fdcxxm.mi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class FirstActivityBase extends Activity {
    /**
     * Name of the private SharedPreferences file that holds the consent flag; checkHasAgreeEnter
     * reads it and the agree button writes it.
     */
    public static String FILE_CONF_NAME = "conf";
    /**
     * Key of the consent flag in that file: "0" or an absent key means not yet agreed, and any
     * other value counts as agreed.
     */
    public static String GAME_SIGN = "ProtectionAgreement";
    /**
     * Reassigned by every dialog this class shows, including the asset-text dialogs, so it always
     * refers to the one shown most recently.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 是否已同意用户协议
     */
    public Boolean checkHasAgreeEnter() {
        // A missing key defaults to "0", so a first launch reads as not agreed; only the exact
        // string "0" means no, so a stored "1" returns true.
        String stringGameAgree = getSharedPreferences(FILE_CONF_NAME, MODE_PRIVATE).getString(GAME_SIGN, "0");
        boolean isAgree = false;
        if (stringGameAgree.equals("0")) {
            isAgree = false;
        } else {
            isAgree = true;
        }
        return isAgree;
    }

    /**
     * 是否进入游戏
     */
    public void CheckEnterGame() {
        // The agreement dialog is shown on every launch until the flag is stored; after that,
        // jumpMain runs with no dialog at all.
        boolean isAgree = checkHasAgreeEnter();
        if (isAgree) {

            jumpMain();

        } else {
            //显示用户协议弹窗
            showDialogTipUserProtectionAgreement();
        }
    }

    /**
     * 读取assets中txt文件的协议文本
     */
    private String getTermsString(String fileName) {
        // Lines are appended without their separators, so line breaks in the asset file are
        // dropped; any layout has to come from HTML markup, since callers pass the result to
        // Html.fromHtml.
        StringBuilder text = new StringBuilder();
        try {
            InputStream inputStream = getAssets().open(fileName);
            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
            }
            bufferedReader.close();
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure, such as a missing asset, returns null instead of text.
            return null;
        }
    }

    /**
     * 显示第一次进入APP用户授权弹窗
     */
    private void showDialogTipUserProtectionAgreement() {

        // The clickable and coloured ranges below are fixed character offsets into this resource
        // string, so rewording it means recomputing every offset; an index past the text length
        // makes setSpan throw.
        String text = getString(R.string.protection_view_text);

        String title = getString(R.string.protection_title);
        SpannableString spannableString = new SpannableString(text);
        // White base colour for the whole message; the later spans on top recolour parts of it.
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 42 to 49 (end 50 is exclusive) open the user agreement from the asset
        // user.txt in its own dialog.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //用户协议 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("user.txt")));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("用户协议")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 42, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Green marks each clickable range so it stands out from the white text around it.
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 42, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 51 to 58 open the privacy policy from privacy.txt.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私政策 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("privacy.txt")));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("隐私政策")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 51, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 51, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 60 to 67 open the children's privacy text from children_privacy.txt.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //儿童隐私协议 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("children_privacy.txt")));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("儿童隐私协议")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 60, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 60, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Greys the last 70 characters; for a 200-character text that is indices 130 to 199. The
        // text must be at least 70 characters long or the start index goes negative.
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), text.length() - 70, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView msgTv = new TextView(this);
        msgTv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so back presses and outside taps cannot dismiss it. The agree action
        // sits in the negative button slot and decline in the positive slot, so their on-screen
        // places follow the slots, not their meaning.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(msgTv)
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The permission notice is shown first, but the flag is still written in
                        // this same handler, so agreement is saved even if the notice is never
                        // confirmed.
                        showPermissionNotice();
                        SharedPreferences sp = getSharedPreferences(FILE_CONF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes synchronously; storing "1" makes checkHasAgreeEnter return
                        // true on later launches.
                        editor.putString(GAME_SIGN, "1");
                        editor.commit();
                    }
                })
                .setPositiveButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Declining stores nothing, so the flag stays unset.
                        showDontAgreeDialog();
                    }
                })
                .setCancelable(false)
                .show();


    }

    private void showDontAgreeDialog() {

        // Uses the same offset scheme as the agreement dialog, with its own ranges into the
        // shorter agreeTip_title text.
        String text = getString(R.string.agreeTip_title);

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 5 to 12 open user.txt, 14 to 22 privacy.txt, and 23 to 30
        // children_privacy.txt.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //用户协议 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("user.txt")));
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("用户协议")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私政策 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("privacy.txt")));
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("隐私政策")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 14, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 14, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //儿童隐私协议 文字被点击
                View view = View.inflate(FirstActivityBase.this, R.layout.fx_dialog_agreement, null);
                final TextView tv = view.findViewById(R.id.fx_tv_user);
                tv.setText(Html.fromHtml(getTermsString("children_privacy.txt")));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(FirstActivityBase.this)
                        .setView(view)
                        .setTitle("儿童隐私协议")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 23, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 23, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Greys the final 10 characters, so the text must be at least 10 characters long.
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), text.length() - 10, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView msgTv = new TextView(this);
        msgTv.setText(spannableString);
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setView(msgTv)
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //我再想想
                        showDialogTipUserProtectionAgreement();
                    }
                })
                .setPositiveButton("取消授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退出游戏
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hook called once the user may proceed; the body is empty here, so a subclass must override
     * it to leave this screen.
     */
    public void jumpMain() {}

    /**
     * 权限说明
     */
    private void showPermissionNotice() {
        // Colours characters 0 to 8 and 54 to 63 red; like the other dialogs, these are fixed
        // offsets into the all_msg text.
        String text = getString(R.string.all_msg);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 54, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView msgTv = new TextView(this);
        msgTv.setText(spannableString);
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Its single button is the only route to jumpMain after agreeing, and setCancelable(false)
        // stops it being dismissed any other way.
        dialog = new AlertDialog.Builder(this)
                .setTitle("权限说明")
                .setView(msgTv)
                .setNegativeButton("我已了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpMain();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
