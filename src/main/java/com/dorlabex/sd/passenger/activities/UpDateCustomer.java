/*
 * Lets a signed-in passenger edit name, phone, email and profile picture. Current values live in
 * per-key SharedPreferences and changes are synced with server scripts through Volley POST
 * requests. On start SelectDateCustomer fills the form from preferences and loads the picture with
 * Glide; the picture menu hands off to Croperino for gallery or camera capture and cropping, and
 * onActivityResult uploads the cropped bitmap as Base64 through imageProFile. A changed name or
 * email goes out through UpDateCustomer, after which SelectImageCustomer re-reads the record into
 * preferences, while a changed phone leads to randomCode and sendMessageSMS and on to ConfirmCode.
 * The string "NULL" marks an unset name, email or image throughout, and one shared progressDialog
 * field is often opened by one request and closed by a later response.
 */
package com.dorlabex.sd.passenger.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.dorlabex.sd.passenger.Connections.ApiCall;
import com.dorlabex.sd.passenger.Line.VolleySingleton;
import com.dorlabex.sd.passenger.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * State lives in plain fields set in onCreate and SelectDateCustomer; listeners and Volley
 * callbacks, which Volley delivers on the main thread, read them later.
 */
public class UpDateCustomer extends AppCompatActivity{

    /**
     * Sent as the "Type" form field of every picture upload in imageProFile; it is static, so all
     * instances share it, and nothing here assigns it.
     */
    static int Type = 1;

    ImageView Back;
    LinearLayout DataCamera;

    /**
     * Spinner layout shown in place of the profile photo while Glide is loading it.
     */
    LinearLayout progressBar;

    /**
     * Shared by UpDateCustomer, imageProFile, sendMessageSMS and SelectImageCustomer. A request
     * that opens a dialog often leaves it for a later response to dismiss, so assigning a new
     * dialog here drops the only reference to one that may still be open.
     */
    ProgressDialog progressDialog;

    EditText CustName,CustPhone,CustEmail;

    LinearLayout ShowMessage,messageName;

    TextView Exit;

    Button Exits,NoExit,UpDate,DeleteImage,CancelCamera,finshMessageName;

    Context mContext;
    /**
     * Snapshot of the stored values taken by SelectDateCustomer. The UpDate listener compares the
     * form against these to decide what changed, and Back checks CustomerName for the "NULL"
     * marker; SelectImageCustomer writes only to preferences, so these are not refreshed after a
     * save.
     */
    String CustomerName,Phone,Email,ImageProFile;

    private int PICK_IMAGE_REQUEST = 1;
    boolean isImageSelected = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_up_date_customer);
        // Kept so anonymous listeners and Volley callbacks can reach the activity for dialogs,
        // intents and preferences.
        mContext=UpDateCustomer.this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // From API 23 the status bar is painted white, so the light-status-bar flag is added to
        // switch its icons to the dark variant and keep them visible; the existing flags are ORed
        // in so other UI flags survive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status bar icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            // White background
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // Mirrors the whole layout right-to-left on API 17 and up, whatever the device locale is.
        forceRTLIfSupported();

        // Configures Croperino's output file name and folders before any picker can be opened; the
        // name is built once here from the current time in milliseconds, in the form
        // IMG_<millis>.jpg.
        new CroperinoConfig("IMG_"+System.currentTimeMillis()+".jpg", "/MikeLau/Pictures", "/sdcard/MikeLau/Pictures");
        CroperinoFileUtil.setupDirectory(UpDateCustomer.this);
        
        // Every view is looked up before any listener below or SelectDateCustomer touches it.
        Back=(ImageView)findViewById(R.id.Back);
        DataCamera=(LinearLayout)findViewById(R.id.DataCamera);
        CustName=(EditText)findViewById(R.id.CustName);
        CustPhone=(EditText)findViewById(R.id.CustPhone);
        CustEmail=(EditText)findViewById(R.id.CustEmail);
        ShowMessage=(LinearLayout)findViewById(R.id.ShowMessage);
        messageName=(LinearLayout)findViewById(R.id.messageName);
        Exit=(TextView)findViewById(R.id.Exit);
        Exits=(Button)findViewById(R.id.Exits);
        NoExit=(Button)findViewById(R.id.NoExit);
        UpDate=(Button)findViewById(R.id.UpDate);
        DeleteImage=(Button)findViewById(R.id.DeleteImage);
        CancelCamera=(Button)findViewById(R.id.CancelCamera);
        finshMessageName=(Button)findViewById(R.id.finshMessageName);
        profile=(ImageView)findViewById(R.id.profile);
        profile2=(ImageView)findViewById(R.id.profile2);
        progressBar=(LinearLayout)findViewById(R.id.progressBar);



        // Both the real photo and its placeholder open the same source menu, so a picture can be
        // chosen whether or not one exists.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDataCamera();

            }
        });

        profile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDataCamera();

            }
        });

        // Starting state: overlays hidden and the real photo view shown; SelectDateCustomer may
        // then swap the photo for the progress bar while loading.
        ShowMessage.setVisibility(View.GONE);
        DataCamera.setVisibility(View.GONE);
        profile.setVisibility(View.VISIBLE);
        profile2.setVisibility(View.GONE);
        messageName.setVisibility(View.GONE);

        // Leaving is blocked while the stored name is still the "NULL" marker: the name prompt
        // appears instead of returning to MainActivity. onBackPressed applies the same rule.
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomerName.equals("NULL"))
                {
                    messageName.setVisibility(View.VISIBLE);
                }else {
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                }
            }
        });

        // Only opens the sign-out confirmation overlay; the sign-out itself happens in Exits.
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMessage.setVisibility(View.VISIBLE);
            }
        });


        // Confirmed sign-out writes "false" under Flag and replaces this screen with SignUp;
        // finish() takes this screen off the back stack.
        Exits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocale("Flag","false");
                ShowMessage.setVisibility(View.GONE);
                startActivity(new Intent(mContext,SignUp.class));
                finish();
            }
        });

        NoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMessage.setVisibility(View.GONE);
            }
        });

        // chooser records which source was asked for, so onRequestPermissionsResult can resume the
        // same action once permission arrives.
        findViewById(R.id.Gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser="gallery";
                prepareChooser();
            }
        });

        findViewById(R.id.Camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser="camera";
                prepareCamera();
            }
        });


        // Closes the menu before the server call; DeleteImage reports its own failures with a
        // dialog.
        DeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCamera.setVisibility(View.GONE);
                DeleteImage();
            }
        });

        CancelCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCamera.setVisibility(View.GONE);
            }
        });

        finshMessageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageName.setVisibility(View.GONE);
            }
        });

        // An empty name stops at the name prompt and a phone failing PhoneNumberValidation stops
        // with a toast. Otherwise a changed name or email sets isInsert and a changed phone sets
        // isMessage. isInsert goes to the server first and UpDateCustomer's response then handles
        // isMessage; a phone-only change goes straight to the SMS code; with no change the user
        // just returns to MainActivity.
        UpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CustName.getText().toString().isEmpty())
                {
                    messageName.setVisibility(View.VISIBLE);
                }else {
                    if (PhoneNumberValidation(CustPhone)) {
                        // Both flags are reset on every tap because they are fields that the
                        // asynchronous responses in UpDateCustomer and SelectImageCustomer read
                        // later.
                        isInsert = false;
                        isMessage = false;

                        // The comparison is exact, with no trimming: stored "abc" against a typed
                        // "abc " counts as a changed name.
                        if (!CustName.getText().toString().isEmpty() && !CustomerName.equals(CustName.getText().toString())) {
                            isInsert = true;
                        }

                        // The phone is compared to the stored value; a changed number is routed to
                        // SMS verification and is not part of the UpDateCustomer request.
                        if (!CustPhone.getText().toString().isEmpty() && !Phone.equals(CustPhone.getText().toString())) {
                            isMessage = true;
                        }

                        // An emptied email field does not count as a change, so clearing the email
                        // alone sends nothing; the "NULL" email is sent only when the name changed
                        // as well.
                        if (!CustEmail.getText().toString().isEmpty() && !Email.equals(CustEmail.getText().toString())) {
                            isInsert = true;
                        }

                        if (isInsert) {
                            UpDateCustomer();
                        } else {
                            if (isMessage) {
                                randomCode();
                            } else {
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                        }
                    }
                }
            }
        });

        // Runs after every view is found and sets the snapshot fields before any tap can reach the
        // listeners that compare against them.
        SelectDateCustomer();

    }

    /**
     * profile shows the current photo; profile2 is the placeholder shown after DeleteImage
     * succeeds.
     */
    ImageView profile,profile2;

    /**
     * Holds "camera" or "gallery", set just before a picker is requested; it stays null until the
     * first menu tap.
     */
    String chooser;
    /**
     * When Croperino's storage check passes, hides the menu and opens the gallery; otherwise the
     * gallery opens only after onRequestPermissionsResult sees both storage grants and calls this
     * again.
     */
    private void prepareChooser() {
        if (CroperinoFileUtil.verifyStoragePermissions(UpDateCustomer.this)) {
            DataCamera.setVisibility(View.GONE);
            Croperino.prepareGallery(UpDateCustomer.this);
        }
    }

    /**
     * When the camera check passes, hides the menu and opens the camera; otherwise nothing opens
     * until onRequestPermissionsResult sees the camera grant under request code 2 and calls this
     * again.
     */
    private void prepareCamera(){

        if (CroperinoFileUtil.verifyCameraPermissions(UpDateCustomer.this)) {
            DataCamera.setVisibility(View.GONE);
            Croperino.prepareCamera(UpDateCustomer.this);
        }
    }


    /**
     * Image pipeline driven by request codes: 2 and 1 both send the temp file to Croperino's
     * cropper, and 3 receives the cropped result and uploads it. Any result other than RESULT_OK,
     * such as a cancelled picker, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 2:
                // picked from gallery
                if (resultCode == RESULT_OK)
                {
                    // newGalleryFile is given the returned intent, and the cropper then reads
                    // getTempFile(), the same file the camera path crops.
                    CroperinoFileUtil.newGalleryFile(data, UpDateCustomer.this);
                    // The gallery path passes 0, 0 as the two integer crop arguments while the
                    // camera path passes 1, 1; that is the only difference between the two crop
                    // calls.
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), UpDateCustomer.this, true, 0, 0, R.color.gray, R.color.gray_variant);
                }
                break;
            case 1:
                // taken with the camera
                if (resultCode == RESULT_OK)
                {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), UpDateCustomer.this, true, 1, 1, R.color.gray, R.color.gray_variant);
                }
                break;
            case 3:
                // cropped image ready
                if (resultCode == RESULT_OK) {
                    try
                    {
                        // The cropped image is read from the temp file and shown in profile, then
                        // taken back out of the ImageView as a Bitmap, so the upload uses exactly
                        // the decoded image on screen.
                        Uri selectedUri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                        ImageView imageview = (ImageView) findViewById(R.id.profile); //sets imageview as the bitmap
                        imageview.setImageURI(selectedUri);

                        // The cast expects setImageURI to have produced a BitmapDrawable; anything
                        // else throws into the catch below and nothing is uploaded.
                        bitmap = ((BitmapDrawable)imageview.getDrawable()).getBitmap();

                        Log.e("uri", " " + selectedUri);
                        typeImage = getFileExtension(new File(String.valueOf(selectedUri)));
                        Log.e("typeImage", " " + typeImage);

                        // The upload starts right away; there is no separate confirm step after
                        // cropping.
                        imageProFile(bitmap);
                    } catch (Exception e) {
                        Log.e("Exception", " " + e);
                    }
                }
                break;

        }
    }



    /**
     * Last cropped picture and its extension, kept for the upload built later by imageProFile and
     * getFileDataFromDrawable.
     */
    Bitmap bitmap;
    String  typeImage;
    /**
     * Resumes the picker the user chose once permissions come back. Under code 2 a CAMERA grant
     * reruns the chosen action, and whenever the CAMERA entry is present storage permission is
     * checked too. Under code 1 the action reruns only when both read and write storage were
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its own result.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if(grantResult == PackageManager.PERMISSION_GRANTED) {

                            if (chooser.equals("camera")){
                                prepareCamera();
                            }else {
                                prepareChooser();
                            }

                        }
                        CroperinoFileUtil.verifyStoragePermissions(this);
                    }
                }
                break;
            case 1:
                // Example: READ granted but WRITE denied leaves permissionFlag_storage_gallery
                // false, so nothing opens and the user has to tap again.
                boolean permissionFlag_gallery = false, permissionFlag_storage_gallery = false;
                for(int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if(grantResult == PackageManager.PERMISSION_GRANTED) {
                            permissionFlag_gallery = true;
                        }
                    }
                    if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if(grantResult == PackageManager.PERMISSION_GRANTED) {
                            permissionFlag_storage_gallery = true;
                        }
                    }
                }
                if(permissionFlag_gallery && permissionFlag_storage_gallery) {

                    if (chooser.equals("camera")){
                        prepareCamera();
                    }else {
                        prepareChooser();
                    }

                }
                break;
        }
    }


    /**
     * Encodes the bitmap as Base64 text for a form field. The format follows typeImage
     * case-sensitively: png/PNG gives PNG, jpg/JPG/JPEG gives JPEG, webp/WEBP gives WEBP, each at
     * quality 80, which PNG ignores because it is lossless. Any other value, such as "jpeg" in
     * lower case, skips compression, leaving the stream with zero bytes to encode.
     */
    public String getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (typeImage.equals("png")||typeImage.equals("PNG")){
            bitmap.compress(Bitmap.CompressFormat.PNG,80, byteArrayOutputStream);


        }else  if (typeImage.equals("jpg")||typeImage.equals("JPG")||typeImage.equals("JPEG")){
            bitmap.compress(Bitmap.CompressFormat.JPEG,80, byteArrayOutputStream);

        }else  if (typeImage.equals("WEBP")||typeImage.equals("webp")){
            bitmap.compress(Bitmap.CompressFormat.WEBP,80, byteArrayOutputStream);

        }
        byte[] byteArrayImage = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output; the text goes into a form-encoded
        // field, where Volley URL-encodes it.
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }


    /**
     * Returns the text after the last dot of the file name, e.g. "a.b.png" gives "png". With no
     * dot, lastIndexOf returns -1, substring starts at 0 and the whole name comes back, so "photo"
     * stays "photo".
     */
    private String getFileExtension(File file) {

        String filename= file.getName();
        String extension="";
        try {
            extension = filename.substring(filename.lastIndexOf(".")+ 1, filename.length());

        } catch (Exception e) {
            extension="";
            return extension;
        }
        return extension;
    }



    /**
     * Opens the source menu and offers DeleteImage only when a stored photo exists; it reads
     * preferences rather than the ImageProFile field, so a deletion made earlier on this screen is
     * already reflected.
     */
    private void showDataCamera() {

        if (loadLocale("ImageProFile").equals("NULL"))
        {
            DeleteImage.setVisibility(View.GONE);
        }else {
            DeleteImage.setVisibility(View.VISIBLE);
        }

        DataCamera.setVisibility(View.VISIBLE);

    }


    /**
     * Set by the UpDate listener and read after the network round trip: isMessage decides whether
     * UpDateCustomer's success continues to SMS verification and whether SelectImageCustomer
     * stores the typed phone or the server's.
     */
    boolean isInsert=false,isMessage=false;

    /**
     * Posts the edited name and email to UpDateCustomers.php with the stored CustomerID and token.
     * A reply that parses as an integer other than -1 counts as success; any other reply, a
     * network error or no connection leads to a retry dialog. On success the progress dialog shown
     * here stays open until SelectImageCustomer's response closes it or sendMessageSMS replaces
     * it.
     */
    public void UpDateCustomer() {
        try {
            if (isNetworkConnected()) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("  " + mContext.getString(R.string.BeginConnecting) + "  ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                String url = ApiCall.ipAddress+"UpDateCustomers.php";

                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // cancelAll runs before SelectImageCustomer queues its request, so that
                        // follow-up request is not cancelled by it.
                        requestQueue.cancelAll(mContext);
                        // Example: a reply of "1" or " 1\n" parses to 1 and succeeds; "ok" and
                        // "-1" both give -1 and show the retry dialog.
                        if (number(response) != -1) {
                            // Refreshes stored profile data from the server alongside the next
                            // step; the navigation below does not wait for it.
                            SelectImageCustomer();
                            Log.w("isMessage else", "...............isMessage else");
                            if (isMessage) {
                                randomCode();
                            } else {
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                        } else {
                            progressDialog.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                            alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        // A retry rebuilds the request from whatever the form
                                        // contains at that moment.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            UpDateCustomer();
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                        alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                .setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        UpDateCustomer();
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> Login = new HashMap<String, String>();
                        // getParams runs when Volley sends the request, so these values are read
                        // at send time, not when UpDateCustomer was called.
                        Login.put("CustomerID", loadLocale("CustomerID"));
                        Login.put("CustomerName", CustName.getText().toString());
                        if (!CustEmail.getText().toString().isEmpty()) {
                            Login.put("Email", CustEmail.getText().toString());
                        }else {
                            // "NULL" marks a missing email, matching how SelectDateCustomer treats
                            // a stored "NULL".
                            Login.put("Email", "NULL");
                        }
                        // The token is sent both in the body as tocken and in the Authorization
                        // header.
                        Login.put("tocken", loadLocale("tocken"));

                        return Login;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept","application/json");
                        headers.put("Content-Type","application/x-www-form-urlencoded");
                        //the token goes here
                        headers.put("Authorization",loadLocale("tocken"));
                        return headers;
                    }
                };
                // 30-second initial timeout, with Volley's default retry count and backoff
                // multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }else {
                // No active network: the retry button calls UpDateCustomer again, while the other
                // button closes this screen without saving.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                UpDateCustomer();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch (Exception | OutOfMemoryError e)
        {

        }


    }


    /**
     * In milliseconds; used as each request's initial timeout and as the delay before
     * SelectImageCustomer retries after an error.
     */
    int timeOutVolley=30000;
    /**
     * Creates a four-digit verification code, stores it under numberCode and texts it to the typed
     * phone. nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999: a draw of 0
     * becomes 1000 and a draw of 8999 becomes 9999.
     */
    public void randomCode(){

        SecureRandom r = new SecureRandom();
        int Code = (r.nextInt(9000) + 1000);
        saveLocale("numberCode", String.valueOf(Code));

        String phoneNumber=CustPhone.getText().toString();
        // Spaces are written as %20 because the text is appended unencoded to the SMS URL's query
        // string.
        String MessageText =(Code+"%20is%20your%20Safari%20Verification%20Code.");

        // The fixed prefix 249 goes before the nine-character number that PhoneNumberValidation
        // accepted when Save was tapped, giving twelve characters.
        sendMessageSMS("249"+phoneNumber,MessageText);

    }
    /**
     * Sends the SMS through a URL on ApiCall.sms carrying every value in its query string, as a
     * POST with no body fields; on success it records verification state in preferences and opens
     * ConfirmCode. Any older progress dialog is dismissed first because this call reuses the
     * shared field.
     */
    public void sendMessageSMS(final String Phone, final String message){

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("  " + mContext.getString(R.string.BeginConnecting) + "  ");
            progressDialog.setCancelable(false);
            progressDialog.show();

            String msgText="&smstext="+message ;
            // The same number is listed twice, separated by ";", in the Nums parameter.
            String Numbers ="&Nums="+Phone+";" +Phone;
            String PassWord ="sms_user&pwd=YOUR_SMS_PASSWORD";
            String Sender="&Sender=Safari";
            // Query order is user (with the password field right after it), smstext, Sender, Nums;
            // none of the pieces are URL-encoded here.
            String allPar =msgText+Sender+Numbers;
            String url = ApiCall.sms + "?user="+PassWord+allPar;
            final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any successful reply counts as sent; the body is not inspected.
                    progressDialog.dismiss();
                    requestQueue.cancelAll(mContext);
                    Log.w("onResponse", "OK");
                    saveLocale("save","true");
                    saveLocale("timeFlag","true");
                    saveLocale("messageCode","false");
                    saveLocale("typeRegistry","false");
                    saveLocale("OrderID", "0");
                    // The typed phone is saved as the stored phone before the code has been
                    // confirmed.
                    saveLocale("Phone", CustPhone.getText().toString());
                    saveLocale("Flag","null");
                    startActivity(new Intent(mContext,ConfirmCode.class));
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                    alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // A retry resends the same number and text, so the code
                                    // already stored under numberCode still matches.
                                    sendMessageSMS(Phone,message);
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        }catch (Exception e){
            Log.w("ExceptionSMS", " "+e);
        }
    }

    /**
     * Asks DeleteImage.php to remove the stored photo for CustomerID. On an integer reply other
     * than -1 the view switches to the placeholder and ImageProFile becomes "NULL", so
     * showDataCamera hides the delete button next time. Unlike the other calls, this one uses its
     * own local progress dialog and dismisses it in both callbacks.
     */
    public void DeleteImage() {
        try {
            if (isNetworkConnected()) {
                final ProgressDialog  progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("  " + mContext.getString(R.string.BeginConnecting) + "  ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                String url = ApiCall.ipAddress+"DeleteImage.php";

                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        requestQueue.cancelAll(mContext);
                        if (number(response) != -1) {
                            DataCamera.setVisibility(View.GONE);
                            profile.setVisibility(View.GONE);
                            profile2.setVisibility(View.VISIBLE);
                            saveLocale("ImageProFile","NULL");
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                            alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // A retry sends the same CustomerID and token again,
                                            // read fresh from preferences.
                                            DeleteImage();
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                        alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                .setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        DeleteImage();
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> Login = new HashMap<String, String>();
                        Login.put("CustomerID", loadLocale("CustomerID"));
                        Login.put("tocken", loadLocale("tocken"));

                        return Login;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept","application/json");
                        headers.put("Content-Type","application/x-www-form-urlencoded");
                        //the token goes here
                        headers.put("Authorization",loadLocale("tocken"));
                        return headers;
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                DeleteImage();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With no network, this button closes the whole screen, not just
                                // the dialog.
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch (Exception | OutOfMemoryError e)
        {

        }


    }
    /**
     * Uploads the cropped bitmap to UploadProFile.php as Base64 together with CustomerID and Type.
     * Success here means the reply is not exactly "-1", with no trimming or integer parse as in
     * number(), so " -1" counts as success. On success SelectImageCustomer stores the new image
     * URL in preferences and closes the shared dialog.
     */
    public void imageProFile(final Bitmap bitmap) {
        try {
            if (isNetworkConnected()) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("  " + mContext.getString(R.string.BeginConnecting) + "  ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                String url = ApiCall.ipAddress+"UploadProFile.php";

                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.cancelAll(mContext);
                        if (!response.equals("-1")) {
                            SelectImageCustomer();

                        } else {
                            progressDialog.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                            alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // The retry reuses the same captured bitmap, so the
                                            // user does not have to crop again.
                                            imageProFile(bitmap);
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                        alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                                .setCancelable(false)
                                .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        imageProFile(bitmap);
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> Login = new HashMap<String, String>();
                        // Compression runs inside getParams when Volley builds the request body on
                        // its network thread, again on each retry, and reads typeImage at that
                        // moment.
                        Login.put("ImageProFile", getFileDataFromDrawable(bitmap));
                        Login.put("CustomerID", loadLocale("CustomerID"));
                        Login.put("Type", String.valueOf(Type));

                        return Login;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept","application/json");
                        headers.put("Content-Type","application/x-www-form-urlencoded");
                        //the token goes here
                        headers.put("Authorization",loadLocale("tocken"));
                        return headers;
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                imageProFile(bitmap);
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // With no network, the negative button closes the screen and the
                                // cropped picture is not uploaded.
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch (Exception | OutOfMemoryError e)
        {

        }


    }

    /**
     * Loads name, phone, email and image URL from preferences into the snapshot fields and the
     * form. A name or email equal to "NULL" leaves its field empty while the phone is always
     * shown; a key never saved reads as an empty string, not "NULL". The phone is also copied
     * under tempPhone.
     */
    public void SelectDateCustomer(){
        try {

            CustomerName = loadLocale("CustomerName");
            Phone = loadLocale("Phone");
            Email = loadLocale("Email");
            ImageProFile = loadLocale("ImageProFile");

            CustPhone.setText(Phone);
            saveLocale("tempPhone",loadLocale("Phone"));

            if (!CustomerName.equals("NULL")) {
                CustName.setText(CustomerName);
            }

            if (!Email.equals("NULL")) {
                CustEmail.setText(Email);
            }

            Log.e("ImageProFile 2", " "+ImageProFile);

            // With a stored URL, the photo stays hidden behind the progress bar until Glide
            // delivers it. Disk and memory caching are turned off, so a photo replaced on the
            // server under the same URL is fetched fresh.
            if (!ImageProFile.equals("NULL"))
            {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                profile.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(loadLocale("ImageProFile"))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e("onLoadFailed ", " "+e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false still lets Glide set the drawable into profile
                                // after the views are swapped.
                                progressBar.setVisibility(View.GONE);
                                profile.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .apply(options)
                        .into(profile);
            }else {
                profile.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }


        }catch (Exception e){
        }

    }

    /**
     * Fetches the customer record from SelectCustomers.php and stores name, phone, email and image
     * URL in preferences. Each key is read with getString, so a missing key throws and the catch
     * skips every save after it. The locals shadow the snapshot fields, which keep their old
     * values. The shared progress dialog is closed in both callbacks.
     */
    public void SelectImageCustomer() {
        try {
            if (isNetworkConnected()) {
                String url = ApiCall.ipAddress+"SelectCustomers.php";
                final RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        progressDialog.dismiss();
                        requestQueue.cancelAll(mContext);
                        if (response != null) {
                            try {
                                JSONObject mJsonObject = new JSONObject(response);
                                String CustomerName = mJsonObject.getString("CustomerName");
                                String Phone = mJsonObject.getString("Phone");
                                String Email = mJsonObject.getString("Email");
                                String ImageProFile = mJsonObject.getString("ImageProFile");
                                saveLocale("CustomerName", CustomerName);
                                // After a phone change the typed number is kept, because
                                // UpDateCustomer never sends the phone to the server.
                                if (isMessage) {
                                    saveLocale("Phone", CustPhone.getText().toString());
                                }else {
                                    saveLocale("Phone", Phone);
                                }
                                saveLocale("Email", Email);
                                saveLocale("ImageProFile", ImageProFile);

                            } catch (Exception e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // On error it retries after timeOutVolley ms (30 seconds) for as long as
                        // the activity is not finishing; the check repeats when the delay ends
                        // because the user may have left in the meantime.
                        if (!isFinishing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        SelectImageCustomer();
                                    }
                                }
                            }, timeOutVolley);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> Login = new HashMap<String, String>();
                        Login.put("CustomerID", loadLocale("CustomerID"));
                        return Login;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        //the token goes here
                        headers.put("Authorization", loadLocale("tocken"));
                        return headers;
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOutVolley, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } else {
                // With no network, the retry button refetches while the other button only closes
                // the dialog, unlike the update and upload calls, where it closes the screen.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.AllName10));
                alertDialogBuilder.setMessage(mContext.getString(R.string.AllName11))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.AllName12), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                SelectImageCustomer();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.AllName13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch (Exception | OutOfMemoryError e)
        {

        }

    }

    /**
     * Parses a trimmed integer reply; text that is not an integer gives -1, the same as a literal
     * -1. Example: "12\n" gives 12 and "done" gives -1. Only NumberFormatException is caught.
     */
    private int number(String reply) {
        try {
            return Integer.valueOf(reply.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * True whenever an active network exists; it does not check that the network is actually
     * connected or reaches the internet.
     */
    boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Accepts exactly nine characters whose first is 9 or 1: 912345678 and 112345678 pass, while
     * 812345678 or an eight-character number fails, with the field marked and a toast shown.
     * Characters after the first are not checked to be digits.
     */
    public boolean PhoneNumberValidation(EditText mobileNumberEditText) {
        if (mobileNumberEditText.getText().length() != 9) {
            mobileNumberEditText.setError("");
            Toast.makeText(mContext, mContext.getString(R.string.inCorrectPhoneNumber), Toast.LENGTH_LONG).show();
            return false;
        }else {
            if (mobileNumberEditText.getText().length() == 9) {
                String firstDigit=mobileNumberEditText.getText().toString().substring(0, 1);
                if (!firstDigit.equals("9")&&!firstDigit.equals("1")){
                    mobileNumberEditText.setError("");
                    Toast.makeText(mContext, mContext.getString(R.string.inCorrectPhoneNumber), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each key is stored in its own SharedPreferences file named after the key, holding that
     * single entry. commit() writes synchronously on the calling thread, so a following loadLocale
     * sees the value.
     */
    public void saveLocale(String key,String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the per-key file that saveLocale writes; a key that was never saved returns an
     * empty string.
     */
    public String loadLocale(String Key) {
        SharedPreferences prefs = mContext.getSharedPreferences(Key, Context.MODE_PRIVATE);
        return prefs.getString(Key, "");
    }
    /**
     * Same rule as the Back button: while the stored name is still "NULL", the name prompt appears
     * and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (CustomerName.equals("NULL"))
        {
            messageName.setVisibility(View.VISIBLE);
        }else {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    }
}
