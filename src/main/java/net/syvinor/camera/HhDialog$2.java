package net.syvinor.camera;

import android.content.Intent;
import android.view.View;

final class HhDialog$2 implements View.OnClickListener {

    final HhDialog dialog;

    HhDialog$2(HhDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(dialog.activity, AsActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("flg", 1);
        dialog.activity.startActivity(intent);
    }
}
