package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252277$19 implements Runnable {
    final Audio252277 owner;

    Audio252277$19(Audio252277 this$0) {
        this.owner = this$0;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
