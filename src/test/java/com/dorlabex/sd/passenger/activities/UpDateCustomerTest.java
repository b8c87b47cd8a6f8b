/*
 * Tests the UpDateCustomer profile screen against the server. Each test first creates a passenger
 * there and copies its record into prefs, then opens the screen and checks both the prefs and the
 * server's record afterwards. The cases are a first save of name and email after LoadingData, a
 * missing name, a changed phone confirmed through ConfirmCode, and a gallery picture that is
 * cropped and uploaded. The rest cover deleting a stored picture and retries after an unreadable
 * reply. customer() reads the record for the current CustomerID pref, so it must follow
 * passenger().
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.R;
import com.mikelau.croperino.CropImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Base64;

public class UpDateCustomerTest extends AppTest {

    /**
     * Robolectric's (legacy) ImageDecoder shadow has no file-descriptor decoder for SDK 34+, so ImageView.setImageURI
     * (file://) throws here, where a device decodes the file; given no descriptor, ImageDecoder reads the file as a stream.
     */
    @Implements(ContentResolver.class)
    public static class NoFileDescriptors extends ShadowContentResolver {
        @Implementation
        protected AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }
    }

    /** A passenger on the server, with the prefs LoadingData stores for it. */
    private static void passenger(String phone, String name, String email) throws Exception {
        // Signing up returns JSON holding the passengerId and the tocken that the app keeps as
        // prefs.
        JSONObject p = new JSONObject(server("/service/Passenger?action=signUpPassenger&Phone=" + phone));
        String id = p.getString("passengerId");
        // Without a name the record keeps its unset values, which the server returns as the string
        // NULL; the email checks below rely on this.
        if (name != null) server("/service/Passenger?action=UpDateCustomers.php&CustomerID=" + id + "&CustomerName=" + name + "&Email=" + email);
        pref("CustomerID", id);
        pref("tocken", p.getString("tocken"));
        // The four fields are copied from the server's record rather than from the arguments, so
        // the prefs match exactly what the server stored, NULL values included.
        JSONObject c = customer();
        for (String key : new String[]{"CustomerName", "Phone", "Email", "ImageProFile"}) pref(key, c.getString(key));
    }

    private static JSONObject customer() throws Exception {
        return new JSONObject(server("/service/Passenger?action=SelectCustomers.php&CustomerID=" + pref("CustomerID")));
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A 20 by 20 solid red PNG, used both as the gallery file and as the Base64 upload.
     */
    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void waitForPicture(UpDateCustomer profile) {
        ImageView shown = profile.findViewById(R.id.profile);
        // The picture counts as shown only when the view is visible, has a drawable and the
        // progress bar is gone, so a visible image that is still loading does not pass.
        waitFor("the picture", () -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null
                && profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void newPassengerSavesNameAndEmail() throws Exception {
        passenger("915000001", null, null);
        // A passenger with no name makes LoadingData start the profile screen; the intent it
        // started is then built into a real activity, so the screen gets the same extras.
        LoadingData loading = start(LoadingData.class);
        waitFor("the profile", () -> startedBy(loading) != null);
        UpDateCustomer profile = Robolectric.buildActivity(UpDateCustomer.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        assertEquals("915000001", text(profile, R.id.CustPhone));
        assertEquals("", text(profile, R.id.CustName));
        type(profile, R.id.CustName, "Hassan");
        type(profile, R.id.CustEmail, "hassan@example.com");
        profile.findViewById(R.id.UpDate).performClick();
        // Waiting for both conditions means the checks below see the saved name and the started
        // MainActivity together.
        waitFor("the refreshed profile", () -> pref("CustomerName").equals("Hassan") && startedBy(profile) != null);
        assertEquals(MainActivity.class.getName(), startedBy(profile));
        assertEquals("hassan@example.com", pref("Email"));
        assertEquals("Hassan", customer().getString("CustomerName"));
        assertEquals("hassan@example.com", customer().getString("Email"));
    }

    @Test
    public void emptyNameShowsNameMessage() throws Exception {
        passenger("915000002", null, null);
        UpDateCustomer profile = start(UpDateCustomer.class);
        type(profile, R.id.CustEmail, "x@example.com");
        profile.findViewById(R.id.UpDate).performClick();
        // The name message appears on the click itself, with no wait, so the empty name is caught
        // before any request.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.messageName).getVisibility());
        waitFor("idle", () -> true);
        assertNull(startedBy(profile));
        // The server's email is still NULL, so the typed email was never sent.
        assertEquals("NULL", customer().getString("Email"));
    }

    @Test
    public void changedPhoneIsConfirmedBySmsCode() throws Exception {
        passenger("915000003", "Musa", "musa@example.com");
        UpDateCustomer profile = start(UpDateCustomer.class);
        // Changing only the phone makes the save go through ConfirmCode instead of straight to
        // MainActivity.
        type(profile, R.id.CustPhone, "915000004");
        profile.findViewById(R.id.UpDate).performClick();
        waitFor("ConfirmCode", () -> startedBy(profile) != null);
        ConfirmCode confirm = Robolectric.buildActivity(ConfirmCode.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(4, pref("numberCode").length());
        // The SMS text starts with the code followed by a space, so its first word is the code;
        // typing it into the first field is enough for ConfirmCode to go on, with no button press.
        type(confirm, R.id.ConfirmCode1, server("/sms/last?phone=915000004").split(" ")[0]);
        waitFor("LoadingData", () -> startedBy(confirm) != null);
        assertEquals(LoadingData.class.getName(), startedBy(confirm));
        assertEquals("915000004", customer().getString("Phone"));
        // Flag reads true once the new phone is confirmed.
        assertEquals("true", pref("Flag"));
    }

    @Test
    @Config(shadows = NoFileDescriptors.class)
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        passenger("915000005", "Sara", "NULL");
        // Storage permissions are granted first so that the gallery choice can start the picker.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(context().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(png()); }

        UpDateCustomer profile = start(UpDateCustomer.class);
        // Tapping the picture opens the choices. Gallery starts a picker for result with request
        // code 2, and the picker's result then starts the cropper with request code 3.
        profile.findViewById(R.id.profile).performClick();
        profile.findViewById(R.id.Gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // The picker's reply carries the file URI of the PNG written above, which is why this test
        // sets the NoFileDescriptors shadow.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // The real cropper activity is created from the intent it was sent, and its own result
        // code and intent are handed back to the profile.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is done when ImageProFile holds a URL under the server's images path, and the
        // server's record must hold the same URL.
        waitFor("the uploaded picture", () -> pref("ImageProFile").startsWith(SERVER + "/images/"));
        assertEquals(pref("ImageProFile"), customer().getString("ImageProFile"));

        // A fresh profile screen and MainActivity's drawer must both load the picture from that
        // stored URL.
        waitForPicture(start(UpDateCustomer.class));
        MainActivity main = start(MainActivity.class);
        ImageView drawer = main.findViewById(R.id.profile);
        waitFor("the drawer picture", () -> drawer.getVisibility() == View.VISIBLE && drawer.getDrawable() != null
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void showsStoredProfileAndDeletesPicture() throws Exception {
        passenger("915000006", "Omar", "omar@example.com");
        // Base64 text can contain +, / and =, so it is URL-encoded before it goes in the query;
        // the reply is the picture's URL, stored as the pref the screen loads.
        pref("ImageProFile", server("/service/Passenger?action=UploadProFile.php&CustomerID=" + pref("CustomerID")
                + "&ImageProFile=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png()), "UTF-8")));
        UpDateCustomer profile = start(UpDateCustomer.class);
        assertEquals("Omar", text(profile, R.id.CustName));
        assertEquals("915000006", text(profile, R.id.CustPhone));
        assertEquals("omar@example.com", text(profile, R.id.CustEmail));
        waitForPicture(profile);

        // Tapping the picture reveals DeleteImage. Deleting sets both the pref and the server
        // record to NULL and swaps the picture view for profile2.
        profile.findViewById(R.id.profile).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.DeleteImage).getVisibility());
        profile.findViewById(R.id.DeleteImage).performClick();
        waitFor("the deleted picture", () -> pref("ImageProFile").equals("NULL"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile2).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile).getVisibility());
        assertEquals("NULL", customer().getString("ImageProFile"));
    }

    /** Gives the next request of the profile an unreadable reply, then waits for the retry dialog and taps retry. */
    private static void unreadableReply(UpDateCustomer profile, int button) {
        // The bad address is set only around the click, so just this one request gets the
        // unreadable reply and the retry goes to the real server.
        String api = ApiCall.ipAddress;
        ApiCall.ipAddress = SERVER + "/ip?action=";
        profile.findViewById(button).performClick();
        ApiCall.ipAddress = api;
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise a progress dialog
        // that is showing would be taken for the retry dialog.
        waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unreadableUpdateOrDeleteReplyOffersRetry() throws Exception {
        passenger("915000007", "Huda", "NULL");
        UpDateCustomer profile = start(UpDateCustomer.class);
        // The delete is retried after the unreadable reply and must end with profile2 shown.
        unreadableReply(profile, R.id.DeleteImage);
        waitFor("the deleted picture", () -> profile.findViewById(R.id.profile2).getVisibility() == View.VISIBLE);
        type(profile, R.id.CustName, "Hiba");
        // The name change is then saved through the same failure and retry, and must reach
        // MainActivity with the new name stored on the server.
        unreadableReply(profile, R.id.UpDate);
        waitFor("the map", () -> startedBy(profile) != null);
        assertEquals(MainActivity.class.getName(), startedBy(profile));
        assertEquals("Hiba", customer().getString("CustomerName"));
    }
}
