/*
 * Tests both tabs of the note screen against a local ApiServer: the editor, which picks labels,
 * types text and adds photos before saving, and the history list, which shows and deletes notes.
 * Each test starts the server before opening the screen and stops it afterwards. Server calls
 * finish off the main thread, so results are awaited with waitFor, which idles the looper, instead
 * of a single idle. RecyclerViews are laid out by hand so that their view holders exist before
 * items are clicked or read.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.click;
import static com.zenvevik.benben.Screens.count;
import static com.zenvevik.benben.Screens.idle;
import static com.zenvevik.benben.Screens.text;
import static com.zenvevik.benben.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.zenvevik.benben.server.ApiServer;
import com.zenvevik.benben.ui.HistoryFragment;
import com.zenvevik.benben.ui.NoteActivity;
import com.zenvevik.benben.ui.NoteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Native graphics make Bitmap.compress write real image bytes, which the upload test needs to see
 * JPEG files on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteActivityTest {
    private ApiServer server;
    private FragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        // The port comes from base_url, so the app's requests reach this server; a URL without a
        // port makes Uri.getPort return -1.
        server = ApiServer.start(Uri.parse(app().getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() {
        // Stopping after every test frees the port for the next test's server.
        server.stop();
    }

    private View tab(Class<? extends Fragment> type) {
        // Section "s1" is also the section the history test stores two of its three notes under,
        // so only those two are listed.
        NoteActivity.start(host(), "s1");
        activity = Screens.open(NoteActivity.class).get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Reached when the activity does not hold a fragment of the requested type.
        throw new AssertionError("no " + type);
    }

    private View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Without a measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null; later calls re-layout so that holders
        // match changed data.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private void typeNote(View note, String text) {
        ((EditText) note.findViewById(R.id.et_note)).setText(text);
    }

    private void pickFirstLabel(View note) {
        list(note, R.id.rv_lab).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    @Test
    public void labelsLoadAndOneIsPickedAlone() {
        server.addLabel("重点");
        server.addLabel("难点");
        View note = tab(NoteFragment.class);
        // Labels arrive from the server asynchronously, so the test waits until both are bound.
        waitFor(() -> count(note, R.id.rv_lab) == 2);
        pickFirstLabel(note);
        RecyclerView labs = list(note, R.id.rv_lab);
        labs.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Re-layout so the two holders show their updated backgrounds: the first label reverts to
        // bg_lab, leaving only the second selected.
        list(note, R.id.rv_lab);
        assertEquals(R.drawable.bg_lab, shadowOf(labs.findViewHolderForAdapterPosition(0).itemView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_lab_select, shadowOf(labs.findViewHolderForAdapterPosition(1).itemView.getBackground()).getCreatedFromResId());
        typeNote(note, "三角形");
        // tv_num shows the character count: "三角形" has 3 characters, giving "3".
        assertEquals("3", text(note, R.id.tv_num));
    }

    @Test
    public void addLabelReloadsTheListAndAnEmptyNameShowsTheServerError() {
        View note = tab(NoteFragment.class);
        click(note, R.id.iv_add_lab);
        ((EditText) popup().findViewById(R.id.et_lab)).setText("易错");
        // popup() is fetched again on each use because it returns the content of the latest popup
        // window.
        click(popup(), R.id.tv_sure);
        waitFor(() -> count(note, R.id.rv_lab) == 1);
        assertEquals("易错", server.labelNames().get(0));
        click(note, R.id.iv_add_lab);
        click(popup(), R.id.tv_sure);
        // The second add sends an empty name, and the server's rejection text is what gets
        // toasted.
        waitFor(() -> "标签名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        click(note, R.id.tv_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveRefusesAMissingLabelOrTextThenSavesAndCloses() {
        server.addLabel("重点");
        View note = tab(NoteFragment.class);
        waitFor(() -> count(note, R.id.rv_lab) == 1);
        click(note, R.id.tv_save);
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        pickFirstLabel(note);
        // Text made only of spaces is refused in the same way as no text.
        typeNote(note, "   ");
        click(note, R.id.tv_save);
        assertEquals("请输入笔记内容", ShadowToast.getTextOfLatestToast());
        typeNote(note, "勾股定理");
        click(note, R.id.tv_save);
        waitFor(() -> activity.isFinishing());
        assertEquals("勾股定理", server.noteContent(0));
        // A note saved without photos stores no images value at all.
        assertNull(server.noteImages(0));
    }

    private ArrayList<Photo> photos(int n) throws Exception {
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Files are written under the app's files dir as p0.png, p1.png, and so on, so each
            // call reuses the same names.
            File f = new File(app().getFilesDir(), "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(new Photo(f.getName(), f.getPath()));
        }
        return photos;
    }

    /** Taps the tile at position, which opens the album, and answers it with the photos. */
    private void pick(View note, int position, ArrayList<Photo> photos) {
        list(note, R.id.rv_image).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_image).performClick();
        ShadowActivity shadow = shadowOf((Activity) activity);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.huantansheng.easyphotos.ui.AlbumActivity", album.getComponent().getClassName());
        // The album's answer is faked with RESULT_OK and the photo list under the key the photo
        // library returns results in.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        idle();
    }

    @Test
    public void imageGridHoldsFiveWithoutTheTileAndADeleteBringsItBack() throws Exception {
        View note = tab(NoteFragment.class);
        pick(note, 0, photos(3));
        assertEquals(4, count(note, R.id.rv_image));
        pick(note, 3, photos(2));
        // Five photos fill the grid, so the add tile goes away and the count stays 5.
        assertEquals(5, count(note, R.id.rv_image));
        RecyclerView grid = list(note, R.id.rv_image);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        idle();
        // After one delete, 4 photos plus the returned add tile again give 5 items.
        assertEquals(5, count(note, R.id.rv_image));
        list(note, R.id.rv_image);
        // Position 4 is now the add tile, which shows no delete icon.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void saveWithImagesUploadsCompressedFilesAndJoinsTheirPaths() throws Exception {
        String label = server.addLabel("重点");
        View note = tab(NoteFragment.class);
        waitFor(() -> count(note, R.id.rv_lab) == 1);
        pick(note, 0, photos(2));
        pickFirstLabel(note);
        typeNote(note, "附图");
        click(note, R.id.tv_save);
        waitFor(() -> activity.isFinishing());
        // Uploaded image paths are stored joined by commas, one per photo.
        String[] paths = server.noteImages(0).split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            byte[] jpeg = server.upload(path);
            // Each upload must end in .jpg and begin with the bytes FF D8, showing the PNG files
            // were re-encoded as JPEG before upload.
            assertTrue(path, path.endsWith(".jpg") && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
        assertNotNull(label);
    }

    @Test
    public void historyShowsTheSectionsNotesAndDeletesOneAfterConfirming() {
        String label = server.addLabel("重点");
        server.addNote("s1", label, "第一条");
        server.addNote("s1", label, "第二条", "/uploads/a.jpg", "/uploads/b.jpg");
        server.addNote("s2", label, "别的小节");
        View history = tab(HistoryFragment.class);
        // Only the two "s1" notes are listed; the "s2" note is filtered out.
        waitFor(() -> count(history, R.id.rv_note) == 2);
        View row = list(history, R.id.rv_note).findViewHolderForAdapterPosition(0).itemView;
        // The later note comes first, and its text is shown after the "笔记内容：" prefix.
        assertEquals("笔记内容：第二条", text(row, R.id.tv_note));
        assertEquals("重点", text(row, R.id.tv_lab));
        assertFalse(((TextView) row.findViewById(R.id.tv_time)).getText().toString().isEmpty());
        // The note's two image paths fill its nested image grid.
        assertEquals(2, count(row, R.id.rv_image));
        row.findViewById(R.id.iv_delete).performClick();
        idle();
        // Deletion happens only after the confirm popup's button is pressed.
        click(popup(), R.id.tv_sure);
        waitFor(() -> count(history, R.id.rv_note) == 1);
        // Of three stored notes one was deleted, leaving "第一条" first on the server.
        assertEquals(2, server.noteCount());
        assertEquals("第一条", server.noteContent(0));
    }
}
