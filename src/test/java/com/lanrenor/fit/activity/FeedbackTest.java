/*
 * Writes five small JPEGs to a temporary folder and registers them in the media store. It then
 * sends feedback with text, a phone number and four chosen pictures through the About screen and
 * checks what the server stored, down to each uploaded file's bytes. The album is a separate
 * screen; the test hands its result code and intent back to the feedback screen itself. A second
 * case stops the server to check that a failed submit reports the failure and keeps the form open.
 * The method order is fixed because the stopped server stays stopped for any test that runs after
 * it.
 */
package com.lanrenor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrenor.fit.JobTest;
import com.lanrenor.fit.R;
import com.lanrenor.fit.TestServer;

import host.PictureStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** J19: feedback with up to four pictures from the phone's album, sent from About to the server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the one that stops the server last
public class FeedbackTest extends JobTest {

    @Test
    public void feedbackWithFourPicturesReachesTheServer() throws Exception {
        PictureStore.install();
        File dir = Files.createTempDirectory("pictures").toFile();
        for (int i = 1; i <= 5; i++) { // five pictures on the phone, newest last
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // Each picture gets its own colour, so every file's bytes differ and the byte check
            // can tie each upload to its file.
            g.setColor(new Color(0x30 * i, 0x80, 0xff - 0x30 * i));
            g.fillRect(0, 0, 40, 30);
            File f = new File(dir, "IMG_" + i + ".jpg");
            ImageIO.write(img, "jpg", f);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, f.getPath());
            // Only the file path is stored in the row; the album finds the pictures through these
            // media store entries.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        loggedInWithWatch("13800001901");
        MainActivity main = open(MainActivity.class);
        run(1000);
        main.findViewById(R.id.txtFeedback).performClick(); // 个人中心: 关于
        Activity about = follow(main);
        about.findViewById(R.id.txtFeedback).performClick();
        Activity feedback = follow(about);

        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast()); // refused: nothing sent (one feedback below)
        ((EditText) feedback.findViewById(R.id.editContent)).setText("表带扣有点松");
        ((EditText) feedback.findViewById(R.id.editPhone)).setText("13912345678");
        // The content is six characters, counted against the 200 allowed, hence 6/200.
        assertTrue(texts(feedback).contains("6/200"));

        GridView cells = feedback.findViewById(R.id.imgRaise);
        // With no pictures chosen, position 0 holds the only cell, the add cell.
        cells.performItemClick(cells.getChildAt(0), 0, 0); // the add cell
        // The request is peeked, not taken, so receiveResult below can answer it.
        Intent request = shadowOf(feedback).peekNextStartedActivity();
        Activity album = follow(feedback);
        run(200);
        GridView grid = album.findViewById(R.id.gridAlbum);
        // All five pictures are clicked, position and id both i; only four may be chosen.
        for (int i = 0; i < 5; i++) grid.performItemClick(grid.getChildAt(i), i, i);
        assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast()); // the fifth is refused
        album.findViewById(R.id.btnNext).performClick(); // 完成
        // The album's result code and intent are replayed to the feedback screen as the answer to
        // the peeked request.
        shadowOf(feedback).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        run(200);
        assertTrue(texts(feedback).contains("4/4"));
        assertEquals(4, cells.getAdapter().getCount()); // no add cell at four
        assertTrue(cells.getChildAt(3).getWidth() > 0); // five cells across
        assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.btnDelete).getVisibility()); // the add cell's view, now a picture

        feedback.findViewById(R.id.btnSubmit).performClick();
        TestServer.waitFor(feedback::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The server's feedback list is read back as JSON, with the entries in its data array.
        JsonArray received = JsonParser.parseString(TestServer.post("/feedback/list", "user_code", "13800001901"))
                .getAsJsonObject().getAsJsonArray("data");
        assertEquals(1, received.size());
        JsonObject f = received.get(0).getAsJsonObject();
        assertEquals(List.of("表带扣有点松", "13912345678", "13800001901", "phone"), List.of(f.get("content").getAsString(),
                f.get("moblie").getAsString(), f.get("user_name").getAsString(), f.get("phone_mode").getAsString()));
        // files is a comma-separated list of stored names, each fetched under /files/ on the
        // server.
        String[] files = f.get("files").getAsString().split(",");
        assertEquals(4, files.length);
        for (int i = 0; i < 4; i++) { // newest first, as the album lists them
            try (InputStream in = new URL(TestServer.url() + "/files/" + files[i]).openStream()) {
                // Upload i is compared with IMG_(5 - i): the first is IMG_5, the newest, and the
                // refused fifth click was IMG_1.
                assertArrayEquals(Files.readAllBytes(new File(dir, "IMG_" + (5 - i) + ".jpg").toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void submitWhileTheNetworkFailsSaysSoAndKeepsTheForm() throws Exception {
        loggedInWithWatch("13800001902");
        Activity feedback = open(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.editContent)).setText("表带扣有点松");
        // the network fails: the server stops (it runs outside Robolectric's sandbox, so its class is the system loader's)
        ClassLoader.getSystemClassLoader().loadClass(StandInServer.class.getName()).getMethod("stop").invoke(null);
        feedback.findViewById(R.id.btnSubmit).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("操作失败"));
        // The loading dialog must be closed after the failure, and the screen stays open with its
        // text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(feedback.isFinishing());
    }
}
