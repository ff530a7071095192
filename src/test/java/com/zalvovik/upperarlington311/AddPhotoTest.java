/*
 * Robolectric tests of the photo step reached from a request row. Each test opens the request list
 * through ViewRequestsTest helpers, clicks the first row's camera icon, and builds UploadActivity
 * from the intent that click started. It then answers the gallery pick with a local file. The
 * first test checks the empty listing, a successful upload, and that the listed name matches what
 * the replacement server stored under request 1001. The second checks that an undecodable file
 * shows the image failure text and stores nothing.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.zalvovik.upperarlington311.upload.UploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The row's camera icon, a gallery photo uploaded with UploadPhotoTask and then listed through TaskGetImages. */
@RunWith(RobolectricTestRunner.class)
public class AddPhotoTest {
    /**
     * Called before each test, so the stored-photo state read at the end of a test comes from a
     * server reset in that same test.
     */
    @Before
    public void server() throws Exception {
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    @Test
    public void galleryPhotoIsUploadedAndListedForTheRequest() throws Exception {
        RequestActivity list = ViewRequestsTest.requestList(null);
        ViewRequestsTest.row(list, 0).findViewById(R.id.iconCamera).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView images = upload.findViewById(R.id.txtUploadImages);
        // The images text starts blank, so waiting for any text makes sure the first listing has
        // been shown before it is asserted.
        ReplacementServer.idleUntil(() -> images.getText().length() > 0);
        assertEquals("No photos for this request yet.", images.getText().toString());

        upload.findViewById(R.id.btnUploadGallery).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 30 green bitmap saved as JPEG at quality 90 gives the picked Uri a real,
        // decodable file.
        File photo = new File(upload.getCacheDir(), "porch.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the pick intent with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        TextView result = upload.findViewById(R.id.txtUploadResult);
        // Waiting on the listing heading and then checking the result text covers both the upload
        // and the listing shown after it.
        ReplacementServer.idleUntil(() -> images.getText().toString().startsWith("Photos of this request:"));
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("Upload success"));
        // Photos are keyed by request id. Since the first row was used, exactly one file must be
        // stored under 1001.
        JSONArray stored = ReplacementServer.state().getJSONObject("photos").getJSONArray("1001");
        assertEquals(1, stored.length());
        // The listing ends with a newline and the stored file name, which ties the displayed name
        // to the server's record.
        assertTrue(images.getText().toString().endsWith("\n" + stored.getJSONObject(0).getString("file_name")));
    }

    @Test
    public void undecodablePhotoShowsTheFailure() throws Exception {
        RequestActivity list = ViewRequestsTest.requestList(null);
        ViewRequestsTest.row(list, 0).findViewById(R.id.iconCamera).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.btnUploadGallery).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        // Disallowing invalid image data makes Robolectric's bitmap decoding fail for the text
        // file instead of producing a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(upload.getCacheDir(), "notes.jpg");
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        TextView result = upload.findViewById(R.id.txtUploadResult);
        ReplacementServer.idleUntil(() -> result.getText().toString().equals(upload.getString(R.string.image_failed)));
        // An empty photos object means nothing was stored for any request.
        assertEquals(0, ReplacementServer.state().getJSONObject("photos").length());
    }
}
