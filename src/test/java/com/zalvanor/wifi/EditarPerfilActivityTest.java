/*
 * Tests profile editing: renaming with the on-screen keyboard, dropping cancelled text, choosing
 * an avatar through a grid and a yes/no screen, a failing server, and deleting a profile with yes
 * or no. editor() starts EditarPerfilActivity with "perfil", "savatar" and "navatar" extras and
 * waits for its picture. pickAvatar() and openDelete() take each recorded startActivityForResult
 * intent and build the next activity from it. Results are passed back by hand with receiveResult,
 * because each activity is built on its own. Posted bodies are read back through Backend.posted
 * and BackendStub.lastBody.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.support.VideoItem;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EditarPerfilActivityTest {
    private static EditarPerfilActivity editor(int profile, String avatar, String name) {
        Backend.signIn();
        Intent intent = new Intent().putExtra("perfil", profile).putExtra("savatar", avatar).putExtra("navatar", name);
        // The picture is empty when the check runs right after setup and must load afterwards, so
        // the tests start from a loaded editor.
        EditarPerfilActivity screen = Backend.beforeTasks(() -> Robolectric.buildActivity(EditarPerfilActivity.class, intent).setup().get(),
                s -> assertNull(s.profileImage.getDrawable()));
        Backend.await(() -> screen.profileImage.getDrawable() != null);
        return screen;
    }

    private static Bitmap picture(ImageView view) {
        // Comparing these bitmaps with sameAs tells whether a shown picture changed between two
        // points.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Opens the avatar grid from the editor, waits for its rows and picks the card of the avatar given. */
    private static editarAvatarActivity pickAvatar(EditarPerfilActivity editor, String avatar) {
        editor.findViewById(R.id.bavatar).performClick();
        // The avatar button asks for a result with request code 1; the grid is then built from
        // that recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        editarAvatarActivity grid = Backend.beforeTasks(() -> Robolectric.buildActivity(editarAvatarActivity.class, opened.intent).setup().get(),
                g -> assertNull(g.avatarFragment.avatarImage.getDrawable()));
        editarAvatarFragment fragment = grid.avatarFragment;
        // The wait covers the current avatar, both rows and laid-out grid children, so the pick
        // happens on a grid that shows its rows.
        Backend.await(() -> fragment.avatarImage.getDrawable() != null && fragment.rowsAdapter != null && fragment.rowsAdapter.size() == 2
                && fragment.getRowsFragment() != null && fragment.getRowsFragment().getVerticalGridView().getChildCount() > 0);
        for (int i = 0; i < 2; i++) {
            ListRow row = (ListRow) fragment.rowsAdapter.get(i);
            ArrayObjectAdapter cards = (ArrayObjectAdapter) row.getAdapter();
            for (int j = 0; j < cards.size(); j++) {
                if (avatar.equals(((VideoItem) cards.get(j)).avatarName)) {
                    // The click listener is called directly with the matching card and its row,
                    // and null for the views.
                    fragment.getOnItemViewClickedListener().onItemClicked(null, cards.get(j), null, row);
                    return grid;
                }
            }
        }
        // Reached only when no card in either row has that avatar name.
        throw new AssertionError(avatar + " not listed");
    }

    @Test
    public void renamingPostsTheNewName() throws Exception {
        EditarPerfilActivity editor = editor(12341, "avatar1.png", "Papa");
        editor.nameButton.performClick();
        assertEquals(View.VISIBLE, editor.gridLayout.getVisibility());
        // clr empties "Papa" first, so the keys that follow spell "Pepe": shift, p, shift, e, p,
        // e.
        editor.findViewById(R.id.teclaclr).performClick();
        editor.findViewById(R.id.teclamayus).performClick();
        editor.findViewById(R.id.teclap).performClick();
        editor.findViewById(R.id.teclamayus).performClick();
        editor.findViewById(R.id.teclae).performClick();
        editor.findViewById(R.id.teclap).performClick();
        editor.findViewById(R.id.teclae).performClick();
        editor.findViewById(R.id.teclahecho).performClick();
        // lastBody stays null until the save request reaches the stub, so this await ends once it
        // has been posted.
        Backend.await(() -> BackendStub.lastBody("grabarPerfil.php") != null);

        JSONObject body = Backend.posted("grabarPerfil.php");
        assertEquals(1234, body.getInt("cta"));
        assertEquals("zv01", body.getString("c"));
        assertEquals(12341, body.getInt("perfil"));
        assertEquals("Pepe", body.getString("usuario"));
        // After saving, the keyboard grid is hidden and the label shows the new name.
        assertEquals(View.GONE, editor.gridLayout.getVisibility());
        assertEquals("Pepe", editor.nameView.getText().toString());
    }

    @Test
    public void cancelDropsTheTypedText() {
        EditarPerfilActivity editor = editor(12341, "avatar1.png", "Papa");
        editor.nameButton.performClick();
        editor.findViewById(R.id.teclax).performClick();
        editor.findViewById(R.id.teclacancelar).performClick();
        editor.nameButton.performClick();
        editor.findViewById(R.id.teclay).performClick();
        // "x" was typed and then cancelled; reopening keeps "Papa" and "y" is appended, giving
        // "Papay".
        assertEquals("Papay", editor.nameView.getText().toString());
    }

    @Test
    public void choosingAnAvatarAndYesChangesTheEditorsPicture() throws Exception {
        EditarPerfilActivity editor = editor(12342, "avatar5.png", "Mama");
        Bitmap before = picture(editor.profileImage);
        editarAvatarActivity grid = pickAvatar(editor, "avatar8.png");
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < grid.avatarFragment.rowsAdapter.size(); i++) {
            ListRow row = (ListRow) grid.avatarFragment.rowsAdapter.get(i);
            listed.add(row.getHeaderItem().getName());
            for (int j = 0; j < row.getAdapter().size(); j++) listed.add(((VideoItem) row.getAdapter().get(j)).avatarName);
        }
        // Two headed rows of six avatars each, listed in this order.
        assertEquals("[Animales, avatar1.png, avatar2.png, avatar3.png, avatar4.png, avatar5.png, avatar6.png, "
                + "Personajes, avatar7.png, avatar8.png, avatar9.png, avatar10.png, avatar11.png, avatar12.png]", listed.toString());

        ShadowActivity.IntentForResult confirm = shadowOf(grid).getNextStartedActivityForResult();
        // The yes/no screen is asked for with the current avatar, so it can show the old and new
        // pictures side by side.
        assertEquals("avatar5.png", confirm.intent.getStringExtra("avataractual"));
        CambiarAvatarActivity yesNo = Backend.beforeTasks(() -> Robolectric.buildActivity(CambiarAvatarActivity.class, confirm.intent).setup().get(),
                y -> assertTrue(y.avataractual.getDrawable() == null && y.avatarnuevo.getDrawable() == null));
        Backend.await(() -> yesNo.avataractual.getDrawable() != null && yesNo.avatarnuevo.getDrawable() != null);
        // Yes posts grabarAvatar.php with the account, the profile and the new avatar, then
        // finishes.
        yesNo.bhacerlo.performClick();
        Backend.await(yesNo::isFinishing);
        JSONObject body = Backend.posted("grabarAvatar.php");
        assertEquals(1234, body.getInt("cta"));
        assertEquals("zv01", body.getString("c"));
        assertEquals(12342, body.getInt("perfil"));
        assertEquals("avatar8.png", body.getString("anuevo"));

        Bitmap shown = picture(grid.avatarFragment.avatarImage);
        // Passing the yes result to the grid must not change its picture at once, and the await
        // then needs it to change, so the new picture loads afterwards.
        Backend.beforeTasks(() -> {
            shadowOf(grid).receiveResult(confirm.intent, shadowOf(yesNo).getResultCode(), shadowOf(yesNo).getResultIntent());
            return grid.avatarFragment.avatarImage;
        }, image -> assertTrue(shown.sameAs(picture(image))));
        Backend.await(() -> !shown.sameAs(picture(grid.avatarFragment.avatarImage)));
        // Back on the grid sets its result; passing it to the editor updates savedAvatar at once,
        // while the picture changes only after the load.
        grid.onBackPressed();
        Backend.beforeTasks(() -> {
            shadowOf(editor).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
            return editor.profileImage;
        }, image -> assertTrue(before.sameAs(picture(image))));
        assertEquals("avatar8.png", editor.savedAvatar);
        Backend.await(() -> !before.sameAs(picture(editor.profileImage)));
    }

    @Test
    public void aFailingServerListsNoAvatarsAndKeepsTheOldOne() {
        EditarPerfilActivity editor = editor(12342, "avatar5.png", "Mama");
        editor.findViewById(R.id.bavatar).performClick();
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        datos app = (datos) editor.getApplicationContext();
        String baseUrl = app.baseUrl;
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            // With the server failing, the grid gets its click listener but no rows adapter.
            editarAvatarFragment fragment = Robolectric.buildActivity(editarAvatarActivity.class, opened).setup().get().avatarFragment;
            Backend.await(() -> fragment.getOnItemViewClickedListener() != null);
            assertNull(fragment.rowsAdapter);

            // A yes/no screen built from hand-made extras answers "no" when its save request
            // fails.
            Intent confirm = new Intent().putExtra("perfil", 12342).putExtra("avataractual", "avatar5.png").putExtra("avatarnuevo", "avatar8.png");
            CambiarAvatarActivity yesNo = Robolectric.buildActivity(CambiarAvatarActivity.class, confirm).setup().get();
            yesNo.bhacerlo.performClick();
            Backend.await(yesNo::isFinishing);
            assertEquals("no", shadowOf(yesNo).getResultIntent().getStringExtra("result"));
        } finally {
            app.baseUrl = baseUrl;
        }
    }

    @Test
    public void noKeepsTheOldAvatar() {
        EditarPerfilActivity editor = editor(12342, "avatar5.png", "Mama");
        Bitmap before = picture(editor.profileImage);
        // The last avatar body is kept so the end of the test can show that No posted nothing new.
        String posted = BackendStub.lastBody("grabarAvatar.php");
        editarAvatarActivity grid = pickAvatar(editor, "avatar2.png");
        ShadowActivity.IntentForResult confirm = shadowOf(grid).getNextStartedActivityForResult();
        CambiarAvatarActivity yesNo = Robolectric.buildActivity(CambiarAvatarActivity.class, confirm.intent).setup().get();
        yesNo.bnohacerlo.performClick();
        assertEquals("no", shadowOf(yesNo).getResultIntent().getStringExtra("result"));

        shadowOf(grid).receiveResult(confirm.intent, shadowOf(yesNo).getResultCode(), shadowOf(yesNo).getResultIntent());
        grid.onBackPressed();
        shadowOf(editor).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // After a No, the editor keeps avatar5.png and its old picture.
        assertEquals("avatar5.png", editor.savedAvatar);
        assertTrue(before.sameAs(picture(editor.profileImage)));
        assertEquals(posted, BackendStub.lastBody("grabarAvatar.php"));
    }

    private static BorrarPerfilActivity openDelete(EditarPerfilActivity editor) {
        editor.findViewById(R.id.bborrar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        // Delete is asked for with request code 2, apart from the avatar request's 1.
        assertEquals(2, opened.requestCode);
        BorrarPerfilActivity screen = Backend.beforeTasks(() -> Robolectric.buildActivity(BorrarPerfilActivity.class, opened.intent).setup().get(),
                b -> assertNull(((ImageView) b.findViewById(R.id.imagenb2)).getDrawable()));
        ImageView image = screen.findViewById(R.id.imagenb2);
        Backend.await(() -> image.getDrawable() != null);
        // The delete screen shows the same name as the editor.
        assertEquals(editor.nameView.getText().toString(), ((TextView) screen.findViewById(R.id.tvusuario)).getText().toString());
        return screen;
    }

    @Test
    public void deleteWithYesPostsAndClosesTheEditor() throws Exception {
        EditarPerfilActivity editor = editor(12343, "avatar9.png", "Ninos");
        BorrarPerfilActivity screen = openDelete(editor);
        screen.findViewById(R.id.bborrarperfil).performClick();
        Backend.await(screen::isFinishing);
        JSONObject body = Backend.posted("borrarPerfil.php");
        assertEquals(1234, body.getInt("cta"));
        assertEquals("zv01", body.getString("c"));
        assertEquals(12343, body.getInt("perfil"));

        // Passing the result of a confirmed delete to the editor closes the editor.
        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteWithNoKeepsTheProfile() {
        EditarPerfilActivity editor = editor(12342, "avatar5.png", "Mama");
        // The last delete body is kept so the test can show that keeping the profile posts
        // nothing.
        String posted = BackendStub.lastBody("borrarPerfil.php");
        BorrarPerfilActivity screen = openDelete(editor);
        screen.findViewById(R.id.bdejar).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After No, the editor stays open and no new delete body is posted.
        assertFalse(editor.isFinishing());
        assertEquals(posted, BackendStub.lastBody("borrarPerfil.php"));
    }
}
