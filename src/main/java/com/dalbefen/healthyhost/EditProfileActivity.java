/*
 * Lets the signed-in user edit their name, email, target weight, weight unit, notification setting
 * and profile picture, and clear their progress log. onCreate fills the form from Session's
 * current user and shows the stored target weight, kept in kilograms, in the chosen unit. onSave
 * checks the weight range, network, email and names, then updates the notification token. It then
 * calls UserViewModel.updateUserProfile and, only if that succeeds, setTargetWeight, before
 * copying the results into Defaults and closing. A captured or picked photo goes through
 * onActivityResult, where it is rotated by its EXIF tag and scaled so its longer side is 600
 * pixels, then uploaded by updateProfileImage and reloaded by onResume.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.models.ProgressViewModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyEditText;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Log tag used only by onCamera; the other log calls pass their own tags.
     */
    private final String m_logTag = "SIGNUP";
    private Switch m_notifications;
    private BodyTextView m_units;
    private ProgressBar m_spinner;
    /**
     * Request code that onCamera passes to EasyPermissions when asking for the camera-flow
     * permissions.
     */
    private static final int RC_VIDEO_APP_PERM = 124;
    private ImageView m_imageView;
    private RadioButton m_unitsLb;
    private RadioButton m_unitsKG;
    private final String m_lb = "lb";
    private final String m_kg = "kg";
    BodyEditText m_first;
    BodyEditText m_last;
    BodyEditText m_email;
    /**
     * Target weight in kilograms as read from the user in onCreate; edits to the text field never
     * write back to it, so onCheckUnitsChange always converts this stored value.
     */
    double m_targetWeight;
    /**
     * 0 means pounds and 1 means kilograms; every range check, conversion and the value sent to
     * updateUserProfile branch on this field.
     */
    private long m_unitPref = 0;
    private boolean m_invalidWeight = false;
    /**
     * Latest captured or picked photo; stays null until onActivityResult sets it, and
     * updateProfileImage substitutes a bundled default image while it is null.
     */
    private Bitmap m_profilePicture = null;


    BodyEditText m_target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_profile);

        // Read once here and used to fill every field, so later changes to the session user are
        // not shown until the activity is recreated.
        final User u = Session.getInstance().getCurrentUser();

        m_first = (BodyEditText) findViewById(R.id.editProfile_firstName);
        m_first.setText(u.getFirstName());
        // When the package name equals this fixed id, the name, weight and unit texts get an
        // alternate colour, and below the email field is greyed and disabled.
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_first.setTextColor(this.getResources().getColor(R.color.healthySecondary));
        }
        m_last = (BodyEditText) findViewById(R.id.editProfile_lastName);
        m_last.setText(u.getLastName());
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_last.setTextColor(this.getResources().getColor(R.color.healthySecondary));
        }
        m_email = (BodyEditText) findViewById(R.id.editProfile_email);
        m_email.setText(u.getEmail());
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_email.setTextColor(this.getResources().getColor(R.color.not_editable));
        }

        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_email.setEnabled(false);
        }else{
            m_email.setEnabled(true);
        }
        m_target = (BodyEditText) findViewById(R.id.editProfile_weight);
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_target.setTextColor(this.getResources().getColor(R.color.healthySecondary));
        }
        m_notifications = (Switch) findViewById(R.id.editProfile_notifications);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
        // The switch starts from the locally stored preference and defaults to on when nothing has
        // been saved yet; onSave writes the same key.
        boolean allowNotifications = sharedPrefs.getBoolean("sendNotifications", true);
        m_notifications.setChecked(allowNotifications);

        LinearLayout notificationswitch = (LinearLayout) findViewById(R.id.notification_holder);
        // Must be set before the unit switch below, because onCheckUnitsChange reads
        // m_targetWeight to fill the weight field.
        m_targetWeight = u.getTargetWeight();

        m_spinner = (ProgressBar) findViewById(R.id.edit_profile_spinner);
        m_imageView = (ImageView) findViewById(R.id.editProfile_imageView);
        m_units = (BodyTextView) findViewById(R.id.editProfile_weightUnits);
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")) {
            m_units.setTextColor(this.getResources().getColor(R.color.healthySecondary));
        }
        TitleFontButton save = (TitleFontButton) findViewById(R.id.edit_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        m_unitsKG = (RadioButton) findViewById(R.id.editProfile_metricRadio);
        m_unitsLb = (RadioButton) findViewById(R.id.editProfile_imperialRadio);
        m_unitPref = u.getUnitRef();
        // A stored value other than 0 or 1 checks neither radio button and leaves the unit label
        // unset; the line below then shows the unconverted kilogram value.
        switch((int)m_unitPref) {
            case 0:
                m_unitsLb.setChecked(true);
                onCheckUnitsChange(m_unitsLb);
                break;
            case 1:
                m_unitsKG.setChecked(true);
                onCheckUnitsChange(m_unitsKG);
                break;
        }
        // This runs after onCheckUnitsChange and replaces its truncated text with the
        // CommonUtils.round result for the same unit.
        m_target.setText((m_unitPref==0?CommonUtils.round(CommonUtils.kgToLb(m_targetWeight),0):CommonUtils.round(m_targetWeight,0))+"");
        // All three callbacks are empty, so typing runs no checks; the range is enforced only by
        // the editor action below and by onSave.
        m_target.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        m_target.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the editor action accepts 99 to 281 lb or 44 to 128 kg. A value below
                // 98 or above 280 lb, or below 44 or above 128 kg, is replaced with the limit and
                // a toast is shown. An empty field counts as 0, below the limit.
                if (m_target.getText().toString().isEmpty()) m_target.setText("0");
                if (m_unitPref==0) {
                    //lbs

                    if(Float.parseFloat(m_target.getText().toString())>=99 && Float.parseFloat(m_target.getText().toString())<=281){
                        m_target.clearFocus();
                        m_target.setBackground(getResources().getDrawable(android.R.color.transparent));
                    }else{
                        if(Float.parseFloat(m_target.getText().toString())<98 || Float.parseFloat(m_target.getText().toString())>280){
                            if(Float.parseFloat(m_target.getText().toString())<98){
                                m_target.setText("98.0");
                                    Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error2),Toast.LENGTH_SHORT).show();
                            }else if(Float.parseFloat(m_target.getText().toString())>280){
                                m_target.setText("280.0");
                                Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error1),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (m_unitPref == 1) {
                    //kg
                    if(Float.parseFloat(m_target.getText().toString())>=44 && Float.parseFloat(m_target.getText().toString())<=128){
                        m_target.clearFocus();
                        m_target.setBackground(getResources().getDrawable(android.R.color.transparent));
                    }else{

                        if (Float.parseFloat(m_target.getText().toString()) < 44 || Float.parseFloat(m_target.getText().toString()) > 128) {
                            if(Float.parseFloat(m_target.getText().toString())<44){
                                m_target.setText("44.0");
                                Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error3),Toast.LENGTH_SHORT).show();

                            }else if(Float.parseFloat(m_target.getText().toString())>128){
                                m_target.setText("128.0");
                                Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error4),Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                }
                // The keyboard is hidden on every path, including when a value was clamped, and
                // returning true consumes the action so the default editor handling does not run.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_target.getWindowToken(), 0);
                return true;
            }
        });
    }
    /**
     * Switches the label and m_unitPref, and replaces the field with the stored target in the new
     * unit, cut to a whole number by the int cast. Anything typed before the switch is discarded,
     * not converted. Its View argument picks the unit by the radio button's id.
     */
    public void onCheckUnitsChange(View view) {
        if (view.getId() == R.id.editProfile_imperialRadio) {
            m_units.setText(m_lb);
            m_unitPref = 0;
            m_target.setText((int)(CommonUtils.kgToLb(m_targetWeight)) + "");
        } else if (view.getId() == R.id.editProfile_metricRadio) {
            m_units.setText(m_kg);
            m_unitPref = 1;
            m_target.setText(((int)(m_targetWeight)) + "");
        }
    }
    /**
     * A failure in super.onResume is only printed, so the image reload below still runs.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return;
            }
        }
        try {
            User u = Session.getInstance().getCurrentUser();
            // The signature from UserViewModel is part of Glide's cache key, so a new signature
            // makes Glide load the image again even when the URL is unchanged; updateProfileImage
            // calls this method after an upload for that reason.
            Glide.with(this)
                 .load(u.getProfileImage())
                 .signature(new StringSignature(""+UserViewModel.getInstance().getProfileSignature()))
                 .into(m_imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //photo
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Starts a camera capture into a file from AppUtils.createImageFile, and the result comes back
     * to onActivityResult under REQUEST_IMAGE_CAPTURE. Any exception while creating the file or
     * starting the capture is only printed.
     */
    public void onCamera(View v) {
        Log.i(m_logTag, "onCamera clicked");

        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions must already be held; the capture starts only in that case.
        if (EasyPermissions.hasPermissions(this, perms)) {
            try {
                AppUtils.captureImageRequest(this,REQUEST_IMAGE_CAPTURE,AppUtils.createImageFile(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, "Permission required to share images", RC_VIDEO_APP_PERM, perms);

            // This branch only asks for the permissions, and nothing in this method starts the
            // capture afterwards, so the user has to tap again once they are granted.
            Log.i("facebook","Permission requested");
        }


    }
    public void onChangePassword(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }
    /**
     * Uploads m_profilePicture as PNG bytes through UserViewModel and, on success, reloads the
     * picture through onResume. The no-network check runs before the spinner is shown, so the
     * early return leaves no spinner behind.
     */
    private void updateProfileImage() {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showOKDialog(this, R.string.no_internet_connection);
            return;
        }

        showSpinner(true);

        byte[] bytesImageProfile = null;
        // With no picture chosen, the bundled anonymous-user image is uploaded in its place, so a
        // call before any capture still sends bytes.
        if (m_profilePicture == null) {
            m_profilePicture = BitmapFactory.decodeResource(
                    EditProfileActivity.this.getResources(), R.drawable.anonuser);
        }
        if (m_profilePicture != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument of 10 does not change the output.
            m_profilePicture.compress(Bitmap.CompressFormat.PNG, 10, stream);
            bytesImageProfile = stream.toByteArray();
        }
        UserViewModel.getInstance().updateProfileImage(this,
                FirebaseAuth.getInstance().getCurrentUser(),
                bytesImageProfile,
                new OnCompleteInterface() {
                    @Override
                    public void onComplete(boolean complete) {

                    }

                    // Only this overload acts; the spinner is hidden on both success and failure
                    // before either branch runs.
                    @Override
                    public void onComplete(Task task) {
                        showSpinner(false);
                        if (!task.isSuccessful()) {
                            AppUtils.showOKDialog(EditProfileActivity.this,
                                    R.string.something_went_wrong);
                        } else {
                            UserViewModel.getInstance().getCurrentUser();

                            // Calls the lifecycle method directly to rerun the Glide load with the
                            // current profile signature.
                            EditProfileActivity.this.onResume();
                        }
                    }

                    @Override
                    public void onComplete(ArrayList<Post> data) {
                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                    }

                    @Override
                    public void onComplete(Object[] data) {
                    }
                });
    }
    /**
     * Runs the checks in this order: weight range, network, email, first name, last name. Each
     * failure returns before anything is saved. It then writes the notification setting, and saves
     * the profile and the target weight in two chained remote calls.
     */
    public void onSave() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_target.getWindowToken(), 0);
        // Save applies its own limits: 98 to 280 lb and 44 to 127 kg. An out-of-range value is set
        // to the limit and the method returns, so the user sees the corrected value and must press
        // save again. An empty field counts as 0, below the limit.
        if (m_target.getText().toString().isEmpty()) m_target.setText("0");
        // Example: 300 with pounds selected becomes "280.0" and the method returns. A second press
        // of save then passes the 98 to 280 check with 280.
        if (m_unitPref==0) {
            //lbs

            if(Float.parseFloat(m_target.getText().toString())>=98 && Float.parseFloat(m_target.getText().toString())<=280){
                m_target.clearFocus();
                m_target.setBackground(getResources().getDrawable(android.R.color.transparent));
            }else{
                if(Float.parseFloat(m_target.getText().toString())<98 || Float.parseFloat(m_target.getText().toString())>280){
                    if(Float.parseFloat(m_target.getText().toString())<98){
                        m_target.setText("98.0");
                        Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error2),Toast.LENGTH_SHORT).show();
                        return;

                    }else if(Float.parseFloat(m_target.getText().toString())>280){
                        m_target.setText("280.0");
                        Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error1),Toast.LENGTH_SHORT).show();

                        return;

                    }
                }
            }
        } else if (m_unitPref == 1) {
            //kg
            if(Float.parseFloat(m_target.getText().toString())>=44 && Float.parseFloat(m_target.getText().toString())<=127){
                m_target.clearFocus();
                m_target.setBackground(getResources().getDrawable(android.R.color.transparent));
            }else{

                if (Float.parseFloat(m_target.getText().toString()) < 44 || Float.parseFloat(m_target.getText().toString()) > 127) {
                    // The outer test already ensures the value is below 44 or above 127, so this
                    // 44.4 comparison picks the same values as a plain below-44 test would.
                    if(Float.parseFloat(m_target.getText().toString())<44.4){
                        m_target.setText("44.0");
                        Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error3),Toast.LENGTH_SHORT).show();
                return;
                    }else if(Float.parseFloat(m_target.getText().toString())>127){
                        m_target.setText("127.0");
                        Toast.makeText(EditProfileActivity.this, ""+getResources().getString(R.string.weight_error4),Toast.LENGTH_SHORT).show();
                return;
                    }
                }
            }

        }

        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showOKDialog(this, R.string.no_internet_connection);
            return;
        }

        // The spinner is shown before the field checks, so each failing check below must hide it
        // again before showing its dialog.
        showSpinner(true);
        String email = m_email.getText().toString().trim();
        if (email.length() <= 8) {
            showSpinner(false);
            AppUtils.showOKDialog(EditProfileActivity.this, R.string.enter_email_address);
            return;
        }
        if (!AppUtils.isValitEmailAddress(email)) {
            showSpinner(false);
            AppUtils.showOKDialog(EditProfileActivity.this, R.string.enter_valid_email_address_dialog);
            return;
        }

        // Unlike the email, the names are not trimmed, so a name of only spaces passes this check.
        final String first = m_first.getText().toString();
        if (first.length() == 0) {
            showSpinner(false);
            AppUtils.showOKDialog(EditProfileActivity.this, R.string.enter_first_name);
            return;
        }

        final String last = m_last.getText().toString();
        if (last.length() == 0) {
            showSpinner(false);
            AppUtils.showOKDialog(EditProfileActivity.this, R.string.enter_last_name);
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        // When no token is available, neither the stored preference nor the server token list is
        // changed, so a flipped switch is not saved.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            if (m_notifications.isChecked()) {
                editor.putBoolean("sendNotifications", true).apply();
                UserViewModel.getInstance().addTokenToUser(token);
            } else {
                editor.putBoolean("sendNotifications", false).apply();
                UserViewModel.getInstance().deleteTokenToUser(token);
            }
        }

        // Sends the email, names and unit preference. The target weight goes in a second call that
        // starts only after this one reports true, so a failed profile update leaves the weight
        // unchanged.
        UserViewModel.getInstance().updateUserProfile(FirebaseAuth.getInstance().getCurrentUser(),
                email,
                first,
                last,
                m_unitPref,
                new OnCompleteInterface() {
                    // The result arrives through the boolean overload here; the other overloads of
                    // this listener are empty.
                    @Override
                    public void onComplete(boolean complete) {
                        if (complete == true) {
                            try {
                                // The field was range-checked above, so with kilograms selected it
                                // holds between 44 and 127 here.
                                double weight = Double.parseDouble(m_target.getText().toString());
                                if (m_unitPref == 0) {
                                    // With pounds selected, the entry goes through
                                    // CommonUtils.lbToKg first, so setTargetWeight gets a value
                                    // in the unit shown directly when m_unitPref is 1.
                                    weight = CommonUtils.lbToKg(weight);
                                }

                                // A final copy is needed because the inner listener cannot capture
                                // weight, which is reassigned.
                                final double f_weight = weight;
                                //set the target weight in the model
                                UserViewModel.getInstance().setTargetWeight(weight, new OnCompleteInterface() {
                                    @Override
                                    public void onComplete(boolean complete) {

                                    }

                                    @Override
                                    public void onComplete(Task task) {
                                        // On failure, only the unit preferences reach Defaults, the
                                        // target weight and first name are left as they were, and
                                        // the activity stays open with the error shown.
                                        if (task.isSuccessful()) {
                                            // On success the unit, target weight and first name go
                                            // into Defaults, and the activity closes only on this
                                            // path.
                                            UserViewModel.getInstance().getCurrentUser();
                                            Defaults d = Defaults.getInstance();
                                            d.setPrefUnit(m_unitPref);
                                            d.setUnits(m_unitPref);
                                            d.setWeightTarget(f_weight);
                                            d.setFirstName(first);
                                            showSpinner(false);
                                            finish();
                                        }else {
                                            UserViewModel.getInstance().getCurrentUser();
                                            Defaults d = Defaults.getInstance();
                                            d.setPrefUnit(m_unitPref);
                                            d.setUnits(m_unitPref);
                                            showSpinner(false);
                                            AppUtils.showOKDialog(EditProfileActivity.this, R.string.something_went_wrong);
                                        }
                                    }

                                    @Override
                                    public void onComplete(ArrayList<Post> data) {

                                    }

                                    @Override
                                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                    }

                                    @Override
                                    public void onComplete(Object[] data) {

                                    }
                                });
                            } catch (Exception ex) {
                                // An exception while parsing or starting the weight update only
                                // hides the spinner; no dialog is shown and the activity stays
                                // open.
                                showSpinner(false);
                                ex.printStackTrace();
                            }
                        } else {
                            // A failed profile update stops the chain, so setTargetWeight never
                            // runs and Defaults is not touched.
                            showSpinner(false);
                            AppUtils.showOKDialog(EditProfileActivity.this, R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onComplete(Task task) {
                    }

                    @Override
                    public void onComplete(ArrayList<Post> data) {
                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> data) {
                    }

                    @Override
                    public void onComplete(Object[] data) {
                    }

                });
    }
    /**
     * Handles two results: a camera capture matched by REQUEST_IMAGE_CAPTURE, read from a file
     * path, and request code 14342, read from the content URI in the result intent. Both decode,
     * rotate, scale, show and upload the picture the same way. A cancelled result matches neither
     * branch and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 15;
            // The path comes from fileUriString on the application object, not from the result
            // intent; a null path skips the whole branch.
            String sucUri = MyApplication.getApplication().fileUriString;

            Log.e("sasasas",String.valueOf(sucUri));

            if (sucUri != null) {
                try {

                    // inSampleSize asks the decoder for a smaller bitmap; a value that is not a
                    // power of two may be rounded down by the decoder.
                    Bitmap bitmap = BitmapFactory.decodeFile(sucUri, options);
                    ExifInterface exif = null;
                    exif = new ExifInterface(sucUri);
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                    Matrix matrix = new Matrix();
                    int width = 1;
                    int height = 1;
                    boolean changeDimensions = false;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                        changeDimensions = true;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        changeDimensions = true;
                    }
                    // The target size is worked out on the dimensions after rotation. Example: a
                    // 400x300 bitmap tagged ROTATE_90 counts as 300 wide and 400 high, so ratio is
                    // 0.75, height becomes 600 and width 450.
                    if (changeDimensions) {
                        width = bitmap.getHeight();
                        height = bitmap.getWidth();
                    } else {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    // The longer side is set to 600 and the shorter one keeps the aspect ratio.
                    // Example: 640x480 with no rotation gives ratio 0.75, width 600 and height
                    // 450.
                    double ratio;
                    if (width > height) {
                        ratio = (double) height / (double) width;
                        width = 600;
                        height = (int) (ratio * (double) width);
                    } else {
                        ratio = (double) width / (double) height;
                        height = 600;
                        width = (int) (ratio * (double) height);
                    }
                    // Applying the matrix over the whole source bitmap produces the rotated image,
                    // whose dimensions match the swapped values used above.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    // The last argument turns off filtering, so the resize samples pixels without
                    // smoothing.
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                    if (bitmap != null && m_imageView != null) {

                        // The picture is shown at once, before the upload finishes.
                        // m_profilePicture must be set first because updateProfileImage reads that
                        // field.
                        m_imageView.setImageBitmap(bitmap);
                        m_profilePicture = bitmap;
                        updateProfileImage();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else if (requestCode == 14342 && resultCode == RESULT_OK) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            // The picked item is read through the content resolver. This branch reads data without
            // a null check, unlike the camera branch, which does not use the intent.
            Uri sucUri = data.getData();
            if (sucUri != null) {

                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(sucUri);

                    // This decode is called without the options object built above, so the stream
                    // is decoded at full size.
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    ExifInterface exif = null;
                    exif = new ExifInterface(AppUtils.getPath(sucUri,this));
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                    Matrix matrix = new Matrix();
                    int width = 1;
                    int height = 1;
                    boolean changeDimensions = false;
                    // Same orientation handling as the camera branch, using the path that
                    // AppUtils.getPath resolves from the content URI.
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                        changeDimensions = true;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        changeDimensions = true;
                    }
                    if (changeDimensions) {
                        width = bitmap.getHeight();
                        height = bitmap.getWidth();
                    } else {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    double ratio;
                    if (width > height) {
                        ratio = (double) height / (double) width;
                        width = 600;
                        height = (int) (ratio * (double) width);
                    } else {
                        ratio = (double) width / (double) height;
                        height = 600;
                        width = (int) (ratio * (double) height);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                    if (bitmap != null && m_imageView != null) {

                        m_imageView.setImageBitmap(bitmap);
                        m_profilePicture = bitmap;
                        updateProfileImage();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    // When openInputStream threw, imageStream is still null; the exception from
                    // close is then caught and ignored.
                    try {
                        imageStream.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
    /**
     * Asks for confirmation before clearing the progress log through ProgressViewModel. Only the
     * delete button starts the reset.
     */
    public void showResetData(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.reset_your_progress_data))
                .setMessage(getText(R.string.this_will_permanently_delete))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSpinner(true);
                        ProgressViewModel.getInstance().resetLog(new OnCompleteInterface() {
                            @Override
                            public void onComplete(boolean complete) {}

                            @Override
                            public void onComplete(Task task) {
                                // Success only hides the spinner; the screen stays open with no
                                // message, and only a failure shows an error dialog.
                                showSpinner(false);
                                if (!task.isSuccessful()) {
                                    AppUtils.showOKDialog(EditProfileActivity.this, "Error resetting health log");
                                }
                            }

                            @Override
                            public void onComplete(ArrayList<Post> data) {
                            }

                            @Override
                            public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                            }

                            @Override
                            public void onComplete(Object[] data) {}
                        });
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Empty on purpose; the dialog closes on its own when a button is pressed.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    /**
     * Guards against a missing spinner view; INVISIBLE keeps the spinner's layout space, so the
     * form does not shift when it toggles.
     */
    private void showSpinner(boolean show) {
        Log.i("SPINNER","show spinner="+show);
        if (m_spinner != null) {
            m_spinner.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
    }
}
