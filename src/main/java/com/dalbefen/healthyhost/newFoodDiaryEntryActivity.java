/*
 * Builds a food diary entry from a picture handed in by the launching intent, a meal type and a
 * description, then either saves it or passes the picture to another app. onCreate decodes the
 * picture from the "data" extra, rotates it by its EXIF orientation and scales its longer side to
 * 1000 pixels, keeping it in m_entryPicture. Both actions need that picture plus m_selectedType,
 * set by onSetMealType. Saving goes through onSaveInfo to DiaryViewModel and finishes on success.
 * Sharing goes through requestPermissions, which EasyPermissions calls again once the permissions
 * are granted.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.DiaryViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class newFoodDiaryEntryActivity extends AppCompatActivity {
    /**
     * Stays null until onSetMealType handles a known view id, and both the save and share checks
     * refuse to go on while it is null.
     */
    private DiaryEntry.MealType  m_selectedType;
    private LinearLayout m_breakfastBox;
    private LinearLayout m_lunchBox;
    private LinearLayout m_dinnerBox;
    private LinearLayout m_otherBox;

    private ImageView m_breakfast;
    private ImageView m_lunch;
    private ImageView m_dinner;
    private ImageView m_other;
    private ImageView m_imageView;
    private CheckBox m_feed;
    private CheckBox m_facebook;
    private CheckBox m_instagram;
    private EditText m_description;
    private ProgressBar m_spinner;
    /**
     * Only set once decoding, rotation and scaling all succeed, so a failure in onCreate leaves it
     * null and both actions show the missing-image dialog.
     */
    private Bitmap m_entryPicture = null;
    private static final int RC_VIDEO_APP_PERM = 124;


     @Override
    protected void onDestroy() {
        super.onDestroy();
         // Sends a broadcast with action "TEMP" each time the activity is destroyed, whether or
         // not an entry was saved.
         Intent mIntent = new Intent("TEMP");
         sendBroadcast(mIntent);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_food_diary_entry);
        m_breakfastBox = (LinearLayout)findViewById(R.id.new_entry_breakfast_box);
        m_lunchBox = (LinearLayout)findViewById(R.id.new_entry_lunch_box);
        m_dinnerBox = (LinearLayout)findViewById(R.id.new_entry_dinner_box);
        m_otherBox = (LinearLayout)findViewById(R.id.new_entry_other_box);
        m_imageView = (ImageView)findViewById(R.id.new_entry_imageView);
        m_description = (EditText)findViewById(R.id.new_entry_editTextDescription);
        m_breakfast = (ImageView)findViewById(R.id.new_entry_breakfast);
        m_lunch = (ImageView)findViewById(R.id.new_entry_lunch);
        m_dinner = (ImageView)findViewById(R.id.new_entry_dinner);
        m_other = (ImageView)findViewById(R.id.new_entry_other);
        m_feed = (CheckBox)findViewById(R.id.new_entry_feed);

        // Runs the same three checks as onSaveInfo in the same order, so only the first failing
        // check shows a dialog, and then takes the share path instead of saving.
        final LinearLayout share = (LinearLayout)findViewById(R.id.new_diary_share);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (m_selectedType == null) {
                    AppUtils.showOKDialog(newFoodDiaryEntryActivity.this, getString(R.string.a_meal_is_required));
                } else if (m_entryPicture == null) {
                    AppUtils.showOKDialog(newFoodDiaryEntryActivity.this, getString(R.string.an_image_is_missing));
                } else if (!AppUtils.isNetworkAvailable(newFoodDiaryEntryActivity.this)) {
                    AppUtils.showOKDialog(newFoodDiaryEntryActivity.this, R.string.no_internet_connection);
                } else {
                    requestPermissions();
                }
            }
        });



        m_spinner = (ProgressBar)findViewById(R.id.new_diary_spinner);
        // For a user who is not subscribed, the tick is undone at once and the subscription dialog
        // opens, so onSaveInfo reads the box as unchecked; subscribed users keep whatever state
        // they toggled.
        m_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MyApplication.getApplication().isUserSubscribed()){
                    m_feed.setChecked(false);
                    Intent intent = new Intent(newFoodDiaryEntryActivity.this, Transparent_Subscription_Dialog_Actvity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        final TitleFontButton share_btn = (TitleFontButton)findViewById(R.id.new_diary_entry);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveInfo(v);
            }
        });

        //Process picked image, the image is passed as the "data" extra
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            // decodeFile and ExifInterface both receive this Uri's string form as a file path, so
            // the extra is expected to hold a plain path string.
            Uri imageLocation = (Uri)extras.get("data");
            if(imageLocation != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, so a 4000x3000 photo arrives as 2000x1500
                // before rotation and scaling.
                options.inSampleSize = 2;
                if (imageLocation != null) {
                    String imagePath = imageLocation.toString();
                    Log.e("qqq3",imagePath);
                    // decodeFile returns null when the file can't be decoded; the getHeight or
                    // getWidth calls below then throw, and the catch leaves m_entryPicture null.
                    Bitmap imageBimap = BitmapFactory.decodeFile(imagePath, options);
                    try {
                        boolean rotated = false;
                        ExifInterface exif = new ExifInterface(imagePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Log.d("EXIF", "Exif: " + orientation);
                        Matrix matrix = new Matrix();
                        // Only 90 and 270 swap width and height, so only they set rotated.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            rotated = true;
                            matrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            rotated = true;
                            matrix.postRotate(270);
                        }
                        int targetWidth, targetHeight;
                        // With the 2000x1500 example and ORIENTATION_ROTATE_90, the upright target
                        // is 1500 wide by 2000 high.
                        if(rotated){
                            targetWidth = imageBimap.getHeight();
                            targetHeight = imageBimap.getWidth();
                        }else{
                            targetWidth = imageBimap.getWidth();
                            targetHeight = imageBimap.getHeight();
                        }
                        // Scale so that the longer side is 1000 pixels
                        int newWidth, newHeight;
                        // Continuing the example, 1500 is not greater than 2000, so newHeight is
                        // 1000 and newWidth is (int)(1000.0 * 0.75) = 750; a square image also
                        // takes this branch and becomes 1000x1000.
                        if(targetWidth > targetHeight) {
                            newWidth = 1000;
                            newHeight = (int) (1000.0 * ((double) targetHeight / (double) targetWidth));
                        }else{
                            newHeight = 1000;
                            newWidth = (int) (1000.0 * ((double) targetWidth / (double) targetHeight));
                        }
                        // Applies the rotation to the whole bitmap, with filtering, so its new
                        // size matches targetWidth and targetHeight and the scale step below keeps
                        // the aspect ratio.
                        imageBimap = Bitmap.createBitmap(imageBimap, 0, 0, imageBimap.getWidth(), imageBimap.getHeight(), matrix, true);
                        // Passing false turns off filtering during the resize.
                        imageBimap =  Bitmap.createScaledBitmap(imageBimap, newWidth, newHeight, false );
                        m_imageView.setImageBitmap(imageBimap);
                        m_entryPicture = imageBimap;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    /**
     * Called by the share_btn listener. It repeats the share path's validation, then shows the
     * spinner and hands a PNG copy of the picture to DiaryViewModel.saveEntry, with the rest of
     * the work done in the Task callback.
     */
    public void onSaveInfo(View view){
        if(m_selectedType == null) {
            AppUtils.showOKDialog(this, getString(R.string.a_meal_is_required));
        }else if(m_entryPicture == null) {
            AppUtils.showOKDialog(this, getString(R.string.an_image_is_missing));
        }else if(!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showOKDialog(this,R.string.no_internet_connection);
        }else{
                showSpinner(true);
                byte[] imageData = null;
                if(m_entryPicture != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    m_entryPicture.compress(Bitmap.CompressFormat.PNG, 20, stream);
                    imageData = stream.toByteArray();
                }
                boolean postToFeed = m_feed.isChecked();
                // The saved text is the meal type's string form, a colon and a space, then the
                // typed description; the entry is stamped with the current time and flagged for
                // the feed only if the checkbox is still ticked.
                DiaryViewModel.getInstance().saveEntry(m_selectedType.toString() + ": " + m_description.getText().toString(), m_selectedType.getValue(), imageData, new Date(), postToFeed, new OnCompleteInterface() {
                    @Override
                    public void onComplete(boolean success) {

                    }

                    @Override
                    public void onComplete(Object[] results) {

                    }

                    // Of the callback's overloads, only this one does anything. The spinner is
                    // hidden either way; success closes the activity, while failure keeps it open
                    // with the typed data so the user can try again.
                    @Override
                    public void onComplete(Task task) {
                        showSpinner(false);
                        if(task.isSuccessful()){
                            newFoodDiaryEntryActivity.this.finish();
                        }else{
                            AppUtils.showOKDialog(newFoodDiaryEntryActivity.this, R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onComplete(ArrayList<Post> posts) {

                    }

                    @Override
                    public void onComplete(HashMap<String, ArrayList<Recipe>> recipes) {

                    }
                });
        }
    }

    /**
     * Set by createImageFile to the absolute path of the file it creates.
     */
    String mCurrentPhotoPath;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what lets it call the method annotated with
        // RC_VIDEO_APP_PERM once every requested permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * With permissions already held, it shares right away; otherwise it asks for them and returns,
     * and EasyPermissions calls it again after a grant, so the share runs on that second call.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions(){
        String[] perms = {android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Writes the bitmap into the shared image store with an empty title each time a share
            // runs, and the returned content Uri string is what the receiving app gets as
            // EXTRA_STREAM.
            String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), m_entryPicture,"",null);
            Uri bmpUri = Uri.parse(pathofBmp);
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
            // Uses the same "type: description" text format as the saved diary entry.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_selectedType.toString() + ": " + m_description.getText().toString());
            startActivity(Intent.createChooser(emailIntent, "Share to"));
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
            Log.i("facebook", "Permission requested");
        }
    }

    /**
     * Names the file with the "JPEG_" prefix and a timestamp to the second; createTempFile adds
     * its own unique characters before ".jpg", so two calls in the same second still get distinct
     * files in the app's external Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Makes the same permission check as requestPermissions but shares nothing when the
     * permissions are already held; because it uses the same request code, a grant still triggers
     * requestPermissions through the annotation.
     */
    private void requestPermissionsNoAction(){
        String[] perms = {android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
            Log.i("facebook", "Permission requested");
        }
    }

    /**
     * Works like a radio group: the chosen meal's icon gets check_on, the other three get
     * check_off and m_selectedType is set. Breakfast answers to both its box and its icon id,
     * while lunch, dinner and other answer only to their box ids. Any other id just logs and keeps
     * the earlier choice, and a null view is ignored.
     */
    public void onSetMealType(View v){

        if(v != null){
            switch (v.getId()) {
                case R.id.new_entry_breakfast_box:
                case R.id.new_entry_breakfast:
                    {
                        m_breakfast.setImageResource(R.mipmap.check_on);
                        m_lunch.setImageResource(R.mipmap.check_off);
                        m_dinner.setImageResource(R.mipmap.check_off);
                        m_other.setImageResource(R.mipmap.check_off);
                        m_selectedType = DiaryEntry.MealType.breakfast;
                        break;
                    }
                case R.id.new_entry_lunch_box:
                    {
                        m_lunch.setImageResource(R.mipmap.check_on);
                        m_breakfast.setImageResource(R.mipmap.check_off);
                        m_dinner.setImageResource(R.mipmap.check_off);
                        m_other.setImageResource(R.mipmap.check_off);
                        m_selectedType = DiaryEntry.MealType.lunch;
                        break;
                    }
                case R.id.new_entry_dinner_box:
                {
                    m_dinner.setImageResource(R.mipmap.check_on);
                    m_breakfast.setImageResource(R.mipmap.check_off);
                    m_lunch.setImageResource(R.mipmap.check_off);
                    m_other.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.dinner;
                    break;
                }
                case R.id.new_entry_other_box:
                {
                    m_other.setImageResource(R.mipmap.check_on);
                    m_breakfast.setImageResource(R.mipmap.check_off);
                    m_lunch.setImageResource(R.mipmap.check_off);
                    m_dinner.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.other;
                    break;
                }
                default:
                {
                    Log.i("welcome page", "default");
                    break;
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so the screen does not
     * shift when it toggles; a missing spinner view is skipped.
     */
    private void showSpinner(boolean show){
        Log.i("SPINNER", "show spinner=" + show);
        if(m_spinner != null){
            m_spinner.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
    }

}
