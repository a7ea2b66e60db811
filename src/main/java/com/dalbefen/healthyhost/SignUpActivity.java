/*
 * Collects a new account's first name, last name, email and password, validates them in a fixed
 * order, and passes them with a PNG-encoded profile picture to the shared UserViewModel for
 * sign-up. The picture comes from a camera capture or from another image result handled in
 * onActivityResult. That handler reads EXIF orientation, rotates and scales the image so its
 * longer side is 600 pixels, shows it and stores it in m_profilePicture, which onSignUp reads
 * later. The spinner is shown when work starts and hidden on each validation failure and when the
 * sign-up callback arrives. On success the code refreshes subscription state, stores the first
 * name and opens WelcomeActivity.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyFontButton;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Tag for most log lines in this class; the sign-up failure and spinner logs use their own
     * tags.
     */
    private final String m_logTag 			= "SIGNUP";
    private EditText     m_firstName;
    private EditText     m_lastName;
    private EditText     m_email;
    private EditText     m_password;

    /**
     * Last picture accepted in onActivityResult, already rotated and scaled; onSignUp replaces
     * null with a bundled drawable before encoding.
     */
    private Bitmap       m_profilePicture 	= null;

    private ProgressBar  m_spinner;
    private ImageView 	 m_imageView;

    /**
     * Shared singleton set in onCreate; it runs the sign-up and subscription lookups.
     */
    UserViewModel       m_userViewModel;

    /**
     * Request code handed to EasyPermissions when onCamera finds permissions missing.
     */
    private static final int RC_VIDEO_APP_PERM 	= 124;
    /**
     * Request code for the camera capture; onActivityResult compares against it to choose the
     * camera branch.
     */
    static final         int REQUEST_IMAGE_CAPTURE            = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup);
        // Views are looked up once here, and every handler below relies on these fields being set.
        m_spinner = (ProgressBar)findViewById(R.id.signup_spinner);
        m_imageView = (ImageView)findViewById(R.id.signup_imageView);
        m_firstName = (EditText)findViewById(R.id.signup_firstname);
        m_lastName  = (EditText)findViewById(R.id.signup_lastname);
        m_email 	= (EditText)findViewById(R.id.signup_email);
        m_password 	= (EditText)findViewById(R.id.signup_password);
        m_userViewModel = UserViewModel.getInstance();
        TitleFontButton signup = (TitleFontButton) findViewById(R.id.signup_go);
        signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSignUp();
            }
        });
        BodyFontButton terms = (BodyFontButton) findViewById(R.id.signup_terms2);
        terms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onTerms();
            }
        });
        ImageView camera = (ImageView) findViewById(R.id.signup_take_picture);
        camera.setClickable(true);
        camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onCamera();
            }
        });
    }

    public void onSignUp(){
        Log.i(m_logTag, "onSignUp clicked");
        showSpinner(true);
        String first = m_firstName.getText().toString().trim();
        if (first.length() <= 0){
            showSpinner(false);
            AppUtils.showOKDialog(this,"Please enter your first name");
        }
        else {
            String last = m_lastName.getText().toString().trim();
            if (last.length() <= 0){
                showSpinner(false);
                AppUtils.showOKDialog(this,"Please enter your last name");
            }
            else {
                String email = m_email.getText().toString().trim();
                if (email.length() < 8) {
                    showSpinner(false);
                    AppUtils.showOKDialog(this, R.string.enter_email_address_dialog);
                } else if (!AppUtils.isValitEmailAddress(email)) {
                    showSpinner(false);
                    AppUtils.showOKDialog(this, R.string.enter_valid_email_address_dialog);
                } else {
                    // The password is not trimmed, so spaces count toward the six-character
                    // minimum; "abc   " passes.
                    String password = m_password.getText().toString();
                    if (password.length() < 6) {
                        showSpinner(false);
                        AppUtils.showOKDialog(this, R.string.password_needs_to_be);
                    } else {
                        if (!AppUtils.isNetworkAvailable(this)) {
                            showSpinner(false);
                            AppUtils.showOKDialog(SignUpActivity.this, R.string.no_internet_connection);
                        } else {
                            byte[] b = null;
                            // Without a chosen picture, the bundled drawable is decoded instead;
                            // if that decode yields null, b stays null and is passed on as is.
                            if (m_profilePicture == null)
                                m_profilePicture = BitmapFactory.decodeResource(getResources(), R.drawable.anonuser);
                            if (m_profilePicture != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so Bitmap.compress ignores the quality value 10
                                // here.
                                m_profilePicture.compress(Bitmap.CompressFormat.PNG, 10, baos);
                                b = baos.toByteArray();
                            }
                            // Password and names are re-read through AppUtils.getText instead of
                            // the trimmed locals. Of the callback overloads, only the Task one has
                            // a body.
                            m_userViewModel.signUp(this, email, AppUtils.getText(m_password), AppUtils.getText(m_firstName), AppUtils.getText(m_lastName), b, new OnCompleteInterface() {
                                @Override
                                public void onComplete(boolean complete) {

                                }

                                @Override
                                public void onComplete(ArrayList<Post> done) {

                                }

                                @Override
                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                }

                                @Override
                                public void onComplete(Object[] data) {

                                }

                                @Override
                                public void onComplete(Task task) {
                                    // The spinner is hidden for both outcomes before the result is
                                    // inspected.
                                    showSpinner(false);
                                    if (task.isSuccessful()) {
                                        // The Google subscription lookup runs only when the
                                        // application has not yet recorded a successful check. Its
                                        // result is written into MyApplication asynchronously and
                                        // is not awaited before WelcomeActivity starts.
                                        if(!MyApplication.getApplication().isSubs_checked_successfully()){
                                            UserViewModel.getInstance().getUserSubscribedThroughGoogle(SignUpActivity.this, new OnCompleteInterface() {
                                                @Override
                                                public void onComplete(boolean IsUserSubscribed) {
                                                    MyApplication.getApplication().setUserSubscribed(IsUserSubscribed);
                                                }

                                                @Override
                                                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                                }

                                                @Override
                                                public void onComplete(Object[] data) {

                                                }

                                                @Override
                                                public void onComplete(ArrayList<Post> done) {

                                                }

                                                @Override
                                                public void onComplete(Task task) {

                                                }
                                            });
                                        }

                                        // This app flavor shows the first-time dialog and the subscription dialog
                                        if(getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")){
                                            // For this one package name, the first-time dialog
                                            // flag is set in the default shared preferences and
                                            // the application is told to show the subscription
                                            // dialog. Other package names skip this step.
                                            SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
                                            _sp.edit().putBoolean("FIRST_TIME_DIALOG_SHOW", true).apply();
                                            MyApplication.getApplication().setDIALOG_EVERY_TIME("");
                                            MyApplication.getApplication().setShowSubscriptionDialog(true);
                                        }
                                        UserViewModel.getInstance().getCurrentUser();
                                        // Stores the trimmed first name captured during
                                        // validation.
                                        Defaults.getInstance().setFirstName(first);
                                        Intent intent = new Intent(SignUpActivity.this, WelcomeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // On failure, the exception message is logged and shown to
                                        // the user, and the user is marked as not subscribed.
                                        Log.i("SIGN UP", "Failed to register: " + task.getException().getMessage());
                                        AppUtils.showOKDialog(SignUpActivity.this, task.getException().getMessage());
                                        MyApplication.getApplication().setUserSubscribed(false);
                                    }
                                }

                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs both INTERNET and WRITE_EXTERNAL_STORAGE. When both are granted, it creates an image
     * file and launches the capture with REQUEST_IMAGE_CAPTURE. Otherwise it asks for them through
     * EasyPermissions under RC_VIDEO_APP_PERM. Errors while creating the file or launching the
     * capture are only printed.
     */
    public void onCamera(){
        Log.i(m_logTag, "onCamera clicked");
        String[] perms = { Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if(EasyPermissions.hasPermissions(this, perms)) {
            try {
                AppUtils.captureImageRequest(this,REQUEST_IMAGE_CAPTURE,AppUtils.createImageFile(getApplicationContext()));
            }catch (Exception e){e.printStackTrace();}

        } else {
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
        }
    }
    /**
     * Opens the terms page with an ACTION_VIEW intent; if no activity can handle it, startActivity
     * throws and a toast asks for a browser.
     */
    public void onTerms() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policies.example/app-policies/terms.html"));
            startActivity(browserIntent);
        } catch (Exception e) {
            AppUtils.showLongToast(this,"No application can handle this request, please install a web browser");
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        showSpinner(true);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decoding at one eighth of the width and height limits memory; a 4000x3000 photo
            // decodes to 500x375, which the 600-pixel target below then enlarges.
            bounds.inSampleSize = 8;
            String fileUri = MyApplication.getApplication().fileUriString;
            if (fileUri != null) {
                // decodeFile and ExifInterface take a file path, so the content scheme prefix is
                // removed from the stored string first.
                Bitmap bm = BitmapFactory.decodeFile(fileUri.replace("content://",""),bounds);
                try {
                    ExifInterface exif = new ExifInterface(fileUri.replace("content://",""));
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                    Matrix matrix = new Matrix();
                    // trans is true for 90 and 270 degree rotations, which swap width and height;
                    // 180 degrees and every other orientation keep them.
                    boolean trans = true;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        trans = false;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    } else {
                        trans = false;
                    }
                    // The target size is computed in the orientation after rotation, so the longer
                    // side becomes 600 pixels and the other keeps the aspect ratio, truncated.
                    int h = bm.getHeight();
                    int w = bm.getWidth();
                    if (trans) {
                        h = bm.getWidth();
                        w = bm.getHeight();
                    }
                    // Worked example: a 500x375 decode with ROTATE_90 swaps to w=375 and h=500.
                    // Since h > w, nw=0.75, so h=600 and w=450. A square image takes the else
                    // branch and becomes 600x600.
                    if (h > w){
                        double nw = w / (double)h;
                        h = 600;
                        w = (int)(h*nw);
                    }else{
                        double nh 	= h / (double)w;
                        w 			= 600;
                        h 			= (int)(nh*w);
                    }
                    // The rotation is applied to the full decoded bitmap with filtering. Its
                    // output already has the swapped dimensions, so scaling to w by h keeps the
                    // proportions.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, w, h, false);
                    if (scaledBitmap != null){
                        m_imageView.setImageBitmap(scaledBitmap);
                        m_profilePicture = scaledBitmap;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            showSpinner(false);

        } else if (requestCode == 14342 && resultCode == RESULT_OK) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inSampleSize = 8;
            Uri galleryImageUri = data.getData();
            if (galleryImageUri != null) {
                // Declared outside the try so the finally block can close it.
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(galleryImageUri);
                    Bitmap orig = BitmapFactory.decodeStream(is);
                    // Orientation starts at 0, which matches none of the rotation constants. If
                    // AppUtils.getPath or the EXIF read throws an IOException, the image is used
                    // without rotation.
                    int exifOrientation = 0;
                    try {
                        ExifInterface exif = new ExifInterface(AppUtils.getPath(galleryImageUri,this));
                        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                    catch (IOException e) {e.printStackTrace();}
                    Log.d("EXIF", "Exif: " + exifOrientation);
                    Matrix matrix = new Matrix();
                    boolean trans = true;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        trans = false;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    } else {
                        trans = false;
                    }
                    // Same size calculation as the camera branch, applied to the decoded bitmap.
                    int h = orig.getHeight();
                    int w = orig.getWidth();
                    if (trans) {
                        h = orig.getWidth();
                        w = orig.getHeight();
                    }
                    if (h > w){
                        double nw = w / (double)h;
                        h = 600;
                        w = (int)(h*nw);
                    }else{
                        double nh 	= h / (double)w;
                        w 			= 600;
                        h 			= (int)(nh*w);
                    }
                    // Same rotate-then-scale order as the camera branch; the resulting bitmap
                    // replaces any earlier picture.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, w, h, false);
                    if (scaledBitmap != null){
                        m_imageView.setImageBitmap(scaledBitmap);
                        m_profilePicture = scaledBitmap;
                    }
                }catch (Exception e){e.printStackTrace();}
                finally {
                    showSpinner(false);
                    try{
                        is.close();
                    }catch (Exception e){}
                }
            }
            showSpinner(false);
        }
        showSpinner(false);

    }
    /**
     * INVISIBLE keeps the spinner's layout space, so surrounding views do not shift. The null
     * check skips the change when the view was not found in the layout.
     */
    private void showSpinner(boolean show){
        Log.i("SPINNER", "show spinner=" + show );
        if (m_spinner != null)
            m_spinner.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
