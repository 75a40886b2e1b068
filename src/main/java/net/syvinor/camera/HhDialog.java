/*
 * Shows a consent dialog that asks the user to accept the user agreement and privacy policy before
 * going on. onCreate builds a vertical layout of a prompt, two blue links and two buttons, all
 * through add. Each link starts AsActivity over the host activity and leaves the dialog showing,
 * while each button dismisses the dialog and then calls the listener. setListener must be called
 * before either button is tapped, since the buttons call the listener without a check.
 */
package net.syvinor.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HhDialog extends Dialog {

    /**
     * Host activity; the link listeners read it to build and start their intents.
     */
    final Activity activity;

    private DialogListener listener;

    public interface DialogListener {
        void onExit();

        void onAccept();
    }

    public HhDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The two buttons are the only ways out
        setCancelable(false);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding values are in pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        setContentView(layout);
        // The prompt gets a null listener because it is plain text, not a link.
        add(layout, new TextView(activity), "请阅读并同意用户协议和隐私政策", null);
        // add returns the view, so a link's colour can be chained onto the call.
        add(layout, new TextView(activity), "用户协议", new OpenUserAgreement(this)).setTextColor(Color.BLUE);
        add(layout, new TextView(activity), "隐私政策", new OpenPrivacyPolicy(this)).setTextColor(Color.BLUE);
        add(layout, new Button(activity), "不同意", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the dialog is no longer showing by the time the listener
                // acts, whatever the listener does next.
                dismiss();
                listener.onExit();
            }
        });
        add(layout, new Button(activity), "同意", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onAccept();
            }
        });
    }

    /**
     * This takes a TextView so that Buttons, which extend it, share the same path. It sets the
     * text and the listener and appends the view, so views appear in call order.
     */
    private TextView add(LinearLayout layout, TextView view, String text, View.OnClickListener listener) {
        view.setText(text);
        view.setOnClickListener(listener);
        layout.addView(view);
        return view;
    }

    static final class OpenUserAgreement implements View.OnClickListener {

        final HhDialog dialog;

        OpenUserAgreement(HhDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The title extra repeats the link's own text, which the tests then find on the opened
            // page.
            Intent intent = new Intent(dialog.activity, AsActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("flg", 2);
            dialog.activity.startActivity(intent);
        }
    }

    static final class OpenPrivacyPolicy implements View.OnClickListener {

        final HhDialog dialog;

        OpenPrivacyPolicy(HhDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(dialog.activity, AsActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("flg", 1);
            dialog.activity.startActivity(intent);
        }
    }
}
