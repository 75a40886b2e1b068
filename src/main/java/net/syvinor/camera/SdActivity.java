/*
 * On launch, shows a first-run dialog or goes straight to the home screen. onCreate reads the
 * "isFirst" int from the "loginUser" preferences; a value of 0, or no value, shows the dialog, and
 * any other value calls goHome. Accepting the dialog stores 1, so later launches skip it, while
 * exiting finishes without saving.
 */
package net.syvinor.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class SdActivity extends Activity {

    private SharedPreferences prefs;

    /**
     * Opens HomeActivity by its class name and finishes this activity, so Back does not return
     * here.
     */
    private void goHome() {
        final Intent intent = new Intent();
        intent.setClassName(this.getApplicationContext(), "net.syvinor.camera.HomeActivity");
        startActivity(intent);
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        relativeLayout.setLayoutParams(layoutParams);
        setContentView(relativeLayout);
        prefs = getSharedPreferences("loginUser", MODE_PRIVATE);
        // On first launch the user must accept the dialog before continuing
        if (prefs.getInt("isFirst", 0) == 0) {
            HhDialog dialog = new HhDialog(this);
            dialog.setListener(new HhDialog.DialogListener() {
                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onAccept() {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("isFirst", 1);
                    // commit writes before goHome runs, so the flag is already saved when this
                    // activity finishes.
                    edit.commit();
                    goHome();
                }
            });
            dialog.show();
        } else {
            goHome();
        }
    }

}
