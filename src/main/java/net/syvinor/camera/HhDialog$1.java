package net.syvinor.camera;

import android.content.Intent;
import android.view.View;

final class HhDialog$1 implements View.OnClickListener {

    final HhDialog dialog;

    HhDialog$1(HhDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(dialog.activity, AsActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("flg", 2);
        dialog.activity.startActivity(intent);
    }
}
