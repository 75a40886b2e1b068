/*
 * Shows a blank white screen; the splash opens it after consent is accepted or was already given.
 */
package net.syvinor.camera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class HomeActivity extends Activity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);
        setContentView(relativeLayout);
    }

}
