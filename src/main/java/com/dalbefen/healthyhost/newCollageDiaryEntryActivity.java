/*
 * Turns a picture handed in at launch into a meal or progress diary entry. onCreate reads the
 * image, rotates it by its EXIF orientation, scales its longer side to 1000 pixels and shows it.
 * The user picks a meal type through onSetMealType. The picture can then be saved through
 * ProgressPicturesViewModel with onSaveInfo, or shared through the system chooser via
 * requestPermissions, and both paths first require a meal type, a prepared picture and a network
 * connection. m_selectedType and m_entryPicture are the state both paths read, and flag and
 * isSaving keep a save from starting twice.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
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
import com.dalbefen.healthyhost.models.ProgressPicturesViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class newCollageDiaryEntryActivity extends AppCompatActivity {

    /**
     * Request code used by both permission methods and by the AfterPermissionGranted annotation,
     * so EasyPermissions can route a grant back to requestPermissions.
     */
    private static final int RC_VIDEO_APP_PERM = 124;
    /**
     * Set by createImageFile to the absolute path of the temp file it creates.
     */
    String mCurrentPhotoPath;

    private LinearLayout m_breakfastBox;
    private LinearLayout m_lunchBox;
    private LinearLayout m_dinnerBox;
    private LinearLayout m_progress_picturesBox;
    private ImageView m_imageView;
    private EditText m_description;
    private ImageView m_breakfast;
    private ImageView m_lunch;
    private ImageView m_dinner;
    private ImageView m_progress_pictures;
    private CheckBox m_instagram;
    private CheckBox m_facebook;
    private CheckBox m_feed;
    private ProgressBar m_spinner;
    /**
     * Stays null until onSetMealType matches a known view id; while null, both save and share stop
     * at the meal-required dialog.
     */
    private DiaryEntry.MealType m_selectedType;

    /**
     * Set only when onCreate finishes rotating and scaling the launch picture; while null, save
     * and share stop at the missing-image dialog.
     */
    private Bitmap m_entryPicture = null;


    /**
     * Cleared by the save button before it calls onSaveInfo, so repeated taps are ignored until
     * onSaveInfo or its completion callback sets it back to true.
     */
    private boolean flag = true;
    /**
     * True while a save is in progress, from validation until the callback from saveEntry runs.
     */
    private boolean isSaving = false;

    /**
     * Finds the views, wires the share, feed and save handlers, then prepares the launch picture.
     * The picture is kept only if every step of its preparation succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_collage_diary_entry);


        m_breakfastBox = (LinearLayout) findViewById(R.id.new_entry_breakfast_box);
       m_lunchBox = (LinearLayout) findViewById(R.id.new_entry_lunch_box);
        m_dinnerBox = (LinearLayout) findViewById(R.id.new_entry_dinner_box);
        m_progress_picturesBox = (LinearLayout) findViewById(R.id.new_entry_other_box);

        m_imageView = (ImageView) findViewById(R.id.new_entry_imageView);
        m_description = (EditText) findViewById(R.id.new_entry_editTextDescription);

        m_breakfast = (ImageView) findViewById(R.id.new_entry_breakfast);
        m_lunch = (ImageView) findViewById(R.id.new_entry_lunch);
        m_dinner = (ImageView) findViewById(R.id.new_entry_dinner);
        m_progress_pictures = (ImageView) findViewById(R.id.new_entry_other);
        m_feed = (CheckBox) findViewById(R.id.new_entry_feed);
        // Share checks the same three conditions as onSaveInfo, in the same order, before asking
        // for permissions and sharing.
        LinearLayout share = (LinearLayout) findViewById(R.id.new_diary_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_selectedType == null) {
                    AppUtils.showOKDialog(newCollageDiaryEntryActivity.this, getString(R.string.a_meal_is_required));
                } else if (m_entryPicture == null) {
                    AppUtils.showOKDialog(newCollageDiaryEntryActivity.this, getString(R.string.an_image_is_missing));
                } else if (!AppUtils.isNetworkAvailable(newCollageDiaryEntryActivity.this)) {
                    AppUtils.showOKDialog(newCollageDiaryEntryActivity.this, R.string.no_internet_connection);
                } else {
                    requestPermissions();
                }
            }
        });
        // Posting to the feed is for subscribers only: for anyone else the box is unchecked again
        // right away and the subscription dialog activity is opened.
        m_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getApplication().isUserSubscribed()) {
                    m_feed.setChecked(false);
                    Intent intent = new Intent(newCollageDiaryEntryActivity.this, Transparent_Subscription_Dialog_Actvity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        m_spinner = (ProgressBar) findViewById(R.id.new_diary_spinner);

        flag = true;
        // The flag check lets only the first tap through. onSaveInfo re-enables the button on a
        // failed check, and the save callback re-enables it when the save finishes.
        final TitleFontButton newDiaryEntry = (TitleFontButton) findViewById(R.id.new_diary_entry);
        newDiaryEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    onSaveInfo(v);
                }
            }
        });


        // The "data" extra is read as a Uri. Its pixels come from the shared Utils field, and the
        // Uri is used only to find the file whose EXIF orientation is read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Uri imageUri = (Uri) extras.get("data");

            if(imageUri != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;

                if (imageUri != null) {

                    Log.e("qqq3", imageUri.toString());

                    // The picture itself is handed over through Utils.bitmap
                    Bitmap bitmap = Utils.bitmap;

                    // The shared field is cleared once read, so this activity keeps the only
                    // reference it took.
                    Utils.bitmap = null;

                    // If anything here throws, for example an unreadable path or a missing bitmap,
                    // the exception is swallowed and m_entryPicture stays null.
                    try {
                        ExifInterface ei = new ExifInterface(AppUtils.getPath(imageUri, this));
                        int image_orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Log.d("EXIF", "Exif: " + image_orientation);


                        // a ends up as the picture's height after rotation and b as its width. A
                        // 90 or 270 degree turn swaps the two, which is why width and height trade
                        // places here.
                        int a, b;
                        boolean isRotated = false;
                        Matrix matrix = new Matrix();
                        // Every other orientation, mirrored ones included, is left unrotated.
                        if (image_orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            isRotated = true;
                            matrix.postRotate(90);
                        } else if (image_orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                            matrix.postRotate(180);
                        } else if (image_orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            isRotated = true;
                            matrix.postRotate(270);
                        }

                        if (isRotated == true) {
                            a = bitmap.getWidth();
                            b = bitmap.getHeight();   // bitmap.getWidth and bitmap.getHeight are inter-changed
                        } else {
                            a = bitmap.getHeight();
                            b = bitmap.getWidth();
                        }

                        double ratio, height, width;
                        int finalWidth = 1000, finalHeight = 1000;

                        // The longer side is scaled to 1000 and the shorter side keeps the ratio.
                        // For example, a 3000x4000 portrait gives a=4000 and b=3000, so ratio=0.75
                        // and the result is 750x1000. A square goes to the else branch and becomes
                        // 1000x1000.
                        if (a > b) {
                            ratio = (double) b / (double) a;
                            height = finalHeight;
                            width = ratio * (double) finalWidth;
                        } else {
                            ratio = (double) a / (double) b;
                            width = finalWidth;
                            height = ratio * (double) finalHeight;
                        }

                        // The matrix is applied to the full bitmap, with filtering. The unrotated
                        // size was already accounted for through a and b, so the scale in the next
                        // step matches the rotated result.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                matrix, true);
                        // The (int) casts truncate, so for example 0.75*1000 gives exactly 750,
                        // but a fractional side rounds down.
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, false);


                        m_imageView.setImageBitmap(bitmap);
                        m_entryPicture = bitmap;

                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Validates the meal type, the picture and the network, showing a dialog and resetting both
     * guards on the first check that fails. Otherwise it shows the spinner, encodes the picture as
     * PNG bytes and hands them to saveEntry. A second call while isSaving is true only re-enables
     * the button.
     */
    public void onSaveInfo(View v) {
        if(!isSaving) {
            try {
                isSaving = true;
                if (m_selectedType == null) {
                    AppUtils.showOKDialog(this, getString(R.string.a_meal_is_required));
                    isSaving = false;
                    flag = true;
                } else if (m_entryPicture == null) {
                    AppUtils.showOKDialog(this, getString(R.string.an_image_is_missing));
                    isSaving = false;
                    flag = true;
                } else if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showOKDialog(this, R.string.no_internet_connection);
                    isSaving = false;
                    flag = true;
                } else {
                    showSpinner(true);
                    byte[] entryData = null;
                    if (m_entryPicture != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        m_entryPicture.compress(Bitmap.CompressFormat.PNG, 20, stream);
                        entryData = stream.toByteArray();
                    }
                    // The feed box can only be checked by a subscriber, because its click handler
                    // unchecks it for anyone else.
                    boolean postToFeed = m_feed.isChecked();
                    // The entry title is "Progress picture from - " plus the current day, English
                    // month abbreviation and full year.
                    DateFormat df = new SimpleDateFormat("d MMM yyy", Locale.ENGLISH);
                    ProgressPicturesViewModel.getInstance().saveEntry("Progress picture from - " + df.format(new Date()), m_selectedType.getValue(),
                            entryData, new Date(), postToFeed, new OnCompleteInterface() {

                                // Of the listener's overloads, only this Task one does anything.
                                // On success the activity closes; on failure an error dialog is
                                // shown and both guards are reset so the user can try again.
                                @Override
                                public void onComplete(Task task) {

                                    showSpinner(false);
                                    if (task.isSuccessful()) {
                                        finish();
                                    } else {
                                        AppUtils.showOKDialog(newCollageDiaryEntryActivity.this, R.string.something_went_wrong);
                                    }
                                    isSaving = false;
                                    flag = true;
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

                                @Override
                                public void onComplete(boolean complete) {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            flag = true;
        }
    }

    /**
     * Forwards the result to EasyPermissions, which then calls the method annotated with the
     * matching request code once every permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs on the share tap and again through EasyPermissions after a grant. It stores
     * m_entryPicture in MediaStore with an empty title and shares the returned URI, with "<meal
     * type>: <description>" as text.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing

            String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(),
                    m_entryPicture, "", null);
            Uri bmpUri = Uri.parse(pathofBmp);

            Intent shareCardIntent = new Intent(Intent.ACTION_SEND);
            shareCardIntent.setType("image/*");
            shareCardIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareCardIntent.putExtra(Intent.EXTRA_TEXT, m_selectedType.toString() + ": " + m_description.getText().toString());

            startActivity(Intent.createChooser(shareCardIntent, "Share to"));

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
            Log.i("facebook", "Permission requested");
        }
    }

    /**
     * Creates an empty uniquely named .jpg file, with a timestamp prefix, in the app's external
     * pictures directory and records its path in mCurrentPhotoPath.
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

        // Remember the file path
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Only asks for the permissions and shares nothing itself. Because it uses the same request
     * code, a grant here is still routed by EasyPermissions to the annotated requestPermissions.
     */
    private void requestPermissionsNoAction() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
            Log.i("facebook", "Permission requested");
        }
    }

    /**
     * Maps the tapped view's id to a meal type and sets the four check images so that only the
     * chosen one shows check_on. Breakfast accepts either its box or its image id, while the other
     * three accept only their box ids. Unknown ids and a null view leave the selection unchanged.
     */
    public void onSetMealType(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.new_entry_breakfast_box:
                case R.id.new_entry_breakfast:
                    m_breakfast.setImageResource(R.mipmap.check_on);
                    m_lunch.setImageResource(R.mipmap.check_off);
                    m_dinner.setImageResource(R.mipmap.check_off);
                    m_progress_pictures.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.breakfast;
                    break;

                case R.id.new_entry_lunch_box:
                    m_lunch.setImageResource(R.mipmap.check_on);
                    m_breakfast.setImageResource(R.mipmap.check_off);
                    m_dinner.setImageResource(R.mipmap.check_off);
                    m_progress_pictures.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.lunch;
                    break;

                case R.id.new_entry_dinner_box:
                    m_dinner.setImageResource(R.mipmap.check_on);
                    m_breakfast.setImageResource(R.mipmap.check_off);
                    m_lunch.setImageResource(R.mipmap.check_off);
                    m_progress_pictures.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.dinner;
                    break;

                case R.id.new_entry_other_box:
                    m_progress_pictures.setImageResource(R.mipmap.check_on);
                    m_breakfast.setImageResource(R.mipmap.check_off);
                    m_lunch.setImageResource(R.mipmap.check_off);
                    m_dinner.setImageResource(R.mipmap.check_off);
                    m_selectedType = DiaryEntry.MealType.fit_pic;
                    break;

                default:
                    Log.i("welcome page", "default");
                    break;
            }
        }
    }

    /**
     * INVISIBLE keeps the spinner's layout space when hidden, so the screen does not shift. A null
     * spinner is skipped.
     */
    private void showSpinner(boolean show) {
        Log.i("SPINNER", "show spinner=" + show);
        if (m_spinner != null) {
            m_spinner.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
