/*
 * Drives the request form under Robolectric, with ReplacementServer answering its calls, through a
 * plain submit, gallery and camera photos, a photo that can't be decoded, a failed send, a refused
 * request and a missing address. Before each test, member() resets the server and stores
 * membership preferences. Each test then builds the form with form(), clicks its buttons and waits
 * on confirmation() or ReplacementServer.idleUntil for the asynchronous work. Assertions read the
 * server's state JSON: a "requests" array of records that carry the "sent" fields, ticket_number
 * and rec_id, and a "photos" object keyed by rec_id.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovik.upperarlington311.tasks.UploadPhotoTask_b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The request form opened by the map's Next, submitted with and without a gallery photo, refused, or without address. */
@RunWith(RobolectricTestRunner.class)
public class SubmitRequestTest {
    /**
     * This is the application the activity runs in, so preferences, permissions and resolver
     * cursors set on it before form() are the ones the form sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server starts once for the class; per-test state is cleared in member() instead of
     * restarting it.
     */
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void member() throws Exception {
        // The reset runs first so every test begins with empty requests and photos, which the
        // index-0 lookups and zero counts below rely on.
        ReplacementServer.reset();
        // Stores a valid membership with the default key; tests that need another key or URL
        // overwrite these preferences afterwards.
        member("YOUR_MEMBER_KEY");
    }

    @Test
    public void submitWithoutPhotoStoresTheTypedRequestAndReturnsToTheMenu() throws Exception {
        // The premise extra becomes the address text and task_desc becomes the task text, as the
        // next two asserts check.
        SubmitRequestActivity form = form("3600 Tremont Rd");
        assertEquals("3600 Tremont Rd", ((TextView) form.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("Pothole", ((TextView) form.findViewById(R.id.txtTaskDesc)).getText().toString());
        type(form, R.id.txtFullName, "Ann Reed");
        type(form, R.id.txtEmail, "ann@mail.example");
        type(form, R.id.txtPhoneNo, "614-555-0100");
        type(form, R.id.txtComments, "Deep hole by the curb");
        // The upload button submits the request even when no photo was chosen.
        form.findViewById(R.id.buttonUploadImage).performClick();

        // Returns once the first showing non-progress dialog appears, which is the reply to the
        // send.
        AlertDialog done = confirmation();
        // Index 0 is this test's request because the reset emptied the list.
        JSONObject rec = ReplacementServer.state().getJSONArray("requests").getJSONObject(0);
        JSONObject sent = rec.getJSONObject("sent");
        // Joining the fields lets one assertion show the typed fields plus the address and the
        // task code that came from the intent extras.
        assertEquals("Ann Reed|ann@mail.example|614-555-0100|Deep hole by the curb|3600 Tremont Rd|POT",
                String.join("|", sent.getString("full_name"), sent.getString("email"), sent.getString("phone_no"),
                        sent.getString("comments"), sent.getString("Address"), sent.getString("TaskID")));
        // The confirmation has to quote the ticket number the server assigned.
        assertTrue(shadowOf(done).getMessage().toString().contains(rec.getString("ticket_number")));
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the button's handler run before the menu start and the
        // finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMenu_A.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void submitWithGalleryPhotoUploadsItForTheNewRecord() throws Exception {
        // The saved sign-in name and e-mail under login_data are copied into the form's name and
        // e-mail fields at start, as the asserts after form() check.
        app.getSharedPreferences("login_data", 0).edit().putString("facebook_name", "Bo Łind")
                .putString("facebook_email", "bo@mail.example").commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 64x48 JPEG on disk, so the form can show a thumbnail and upload a file whose name
        // the server stores.
        File photo = new File(app.getFilesDir(), "pothole.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // A query on the picked URI returns one row whose DATA column holds the file path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{photo.getAbsolutePath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);

        SubmitRequestActivity form = form("3600 Tremont Rd");
        assertEquals("Bo Łind", ((TextView) form.findViewById(R.id.txtFullName)).getText().toString());
        assertEquals("bo@mail.example", ((TextView) form.findViewById(R.id.txtEmail)).getText().toString());
        form.findViewById(R.id.buttonGallery).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding the pick result back delivers the chosen URI to the form's activity result
        // handling.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView thumbnail = form.findViewById(R.id.largeThumbnailView);
        // The thumbnail loads asynchronously, so the wait for a BitmapDrawable keeps the submit
        // from running before the photo is attached.
        ReplacementServer.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        form.findViewById(R.id.buttonUploadImage).performClick();

        confirmation();
        JSONObject rec = ReplacementServer.state().getJSONArray("requests").getJSONObject(0);
        assertEquals("Bo Łind", rec.getJSONObject("sent").getString("full_name"));
        // Photos are grouped under the new record's rec_id, so this lookup shows the upload was
        // linked to the request just made.
        JSONObject stored = ReplacementServer.state().getJSONObject("photos")
                .getJSONArray(rec.getString("rec_id")).getJSONObject(0);
        assertEquals("pothole.jpg", stored.getString("file_name"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("success"));
    }

    @Test
    public void pickedPhotoWithoutAFilePathIsCopiedAndAFailedUploadStillConfirms() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The JPEG exists only as bytes served by the resolver, and the cursor offers DISPLAY_NAME
        // but no DATA path, so the form must copy the stream to get a file.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://photos.example/images/8");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
        row.setResults(new Object[][] {{"pothole.jpg"}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // Photo uploads go to an unreachable port, so the upload fails while the request itself
        // still reaches the server.
        app.getSharedPreferences("membership_data", 0).edit().putString("member_url_photo", "http://services.example:1/").commit();

        SubmitRequestActivity form = form("3600 Tremont Rd");
        form.findViewById(R.id.buttonGallery).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        ImageView thumbnail = form.findViewById(R.id.largeThumbnailView);
        ReplacementServer.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        form.findViewById(R.id.buttonUploadImage).performClick();

        confirmation();
        // The single recorded request shows that the failed photo upload did not stop the submit
        // or the confirmation.
        assertEquals(1, ReplacementServer.state().getJSONArray("requests").length());
    }

    @Test
    public void cameraPhotoIsScannedAtItsFileAndACancelledOneIsNotSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera feature and permission let the take-picture button start a capture intent
        // carrying an EXTRA_OUTPUT URI.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SubmitRequestActivity form = form("3600 Tremont Rd");
        form.findViewById(R.id.buttonTakePic).performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself at the file that the output URI's last segment names
        // under the external images dir, as a camera app would.
        File shot = new File(app.getExternalFilesDir("images"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The latest broadcast must carry that file's path, so the media scan targets the captured
        // file.
        assertEquals(shot.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());

        form.findViewById(R.id.buttonTakePic).performClick();
        // After this cancelled second capture, the submit uploads nothing and the photos object
        // stays empty, so the cancel also drops the first capture.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.buttonUploadImage).performClick();
        confirmation();
        assertEquals(0, ReplacementServer.state().getJSONObject("photos").length());
    }

    @Test
    public void failedSendShowsAnErrorAndKeepsTheForm() throws Exception {
        // An unreachable web-services URL makes the send fail.
        app.getSharedPreferences("membership_data", 0).edit().putString("member_url_web_services", "http://services.example:1/").commit();
        SubmitRequestActivity form = form("3600 Tremont Rd");
        form.findViewById(R.id.buttonUploadImage).performClick();
        // The failure is reported asynchronously, so the test waits for any toast before reading
        // its text.
        ReplacementServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The request could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void undecodablePhotoUploadReportsTheFailure() throws Exception {
        // Makes bitmap decoding fail on bytes that are not an image, instead of Robolectric's
        // default of accepting any data.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(app.getFilesDir(), "notes.jpg");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // A one-element array lets the lambda record its result; "pending" marks that the callback
        // has not run yet.
        String[] result = {"pending"};
        // Runs the upload task on its own, with no form, passing the file, its path and name, the
        // values SO and 1001, and the callback.
        new UploadPhotoTask_b(app, notes, notes.getPath(), "notes.jpg", "SO", "1001", r -> result[0] = r).execute();
        ReplacementServer.idleUntil(() -> !"pending".equals(result[0]));
        // The callback gets null on failure, and nothing reached the photos store.
        assertNull(result[0]);
        assertEquals(0, ReplacementServer.state().getJSONObject("photos").length());
    }

    @Test
    public void refusedRequestShowsItsMessageAndDoneOnlyClosesTheForm() throws Exception {
        // Swaps in a key the server refuses, overwriting the default stored in setup.
        member("EMPTY_MEMBER_KEY");
        SubmitRequestActivity form = form("3600 Tremont Rd");
        form.findViewById(R.id.buttonUploadImage).performClick();

        AlertDialog done = confirmation();
        assertEquals("Your request was not accepted: no valid task was selected.", shadowOf(done).getMessage().toString());
        // The refusal message is shown and no request is recorded.
        assertEquals(0, ReplacementServer.state().getJSONArray("requests").length());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the accepted case, dismissing starts no activity; the form only finishes.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(form.isFinishing());
    }

    @Test
    public void missingAddressShowsTheErrorAndOkayFinishes() {
        // A null premise means there is no address, so the error dialog is already showing once
        // setup returns.
        SubmitRequestActivity form = form(null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Address was not found. Please try again.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    private void member(String key) {
        // Uses commit, which writes synchronously, so the values are stored before the activity is
        // built and reads them.
        app.getSharedPreferences("membership_data", 0).edit().putBoolean("membershipValid", true)
                .putString("member_key", key).putString("member_url_web_services", "https://services.example/").commit();
    }

    private SubmitRequestActivity form(String premise) {
        // Builds the intent that the map's Next sends: task id, code and description, the premise
        // as the street address, and fixed city, postal, state, country and coordinate extras.
        Intent next = new Intent(app, SubmitRequestActivity.class).putExtra("task_id", "POT").putExtra("task_code", "POT")
                .putExtra("task_desc", "Pothole").putExtra("currentpremise", premise)
                .putExtra("currentcity", "Upper Arlington").putExtra("currentpostalcode", "43221")
                .putExtra("currentstate", "OH").putExtra("currentcountrycode", "US")
                .putExtra("currentlat", "40.0266").putExtra("currentlng", "-83.0628");
        // setup() takes the activity through create, start and resume, so dialogs raised at start
        // are already showing when it returns.
        return Robolectric.buildActivity(SubmitRequestActivity.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static AlertDialog confirmation() throws InterruptedException {
        // Progress dialogs also count as the latest alert dialog, so they are skipped; the wait
        // ends only when a showing dialog of another kind appears.
        ReplacementServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
