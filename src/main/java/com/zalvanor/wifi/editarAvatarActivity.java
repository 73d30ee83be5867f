/*
 * Hosts the avatar browsing fragment. On Back it returns that fragment's currentAvatar under
 * "result" with RESULT_OK instead of a cancel, so a caller using startActivityForResult receives
 * the avatar in effect when the screen was left.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class editarAvatarActivity extends Activity {

    public editarAvatarFragment avatarFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_editar_avatar);
        this.avatarFragment = (editarAvatarFragment)
                this.getFragmentManager().findFragmentById(R.id.avatar_fragment);
    }

    @Override
    public final void onBackPressed() {
        // Read at Back time, so it reflects any change made through CambiarAvatarActivity during
        // this visit.
        String avatar = this.avatarFragment.currentAvatar;
        Intent intent = new Intent();
        intent.putExtra("result", avatar);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
