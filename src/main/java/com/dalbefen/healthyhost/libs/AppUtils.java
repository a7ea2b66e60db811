/*
 * Static helpers over Android services: string preferences, OK dialogs and long toasts,
 * connectivity and e-mail checks, and camera capture. createImageFile and captureImageRequest work
 * as a pair. The first makes an empty, uniquely named JPEG file. The second hands that file to the
 * camera and records its path in MyApplication.
 */
package com.dalbefen.healthyhost.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.dalbefen.healthyhost.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App helpers: preferences, dialogs, toasts, the network and e-mail checks and the camera capture.
 */
public class AppUtils {

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void saveToPrefs(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a read straight after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void deleteFromPrefs(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    public static void showOKDialog(Context context, int messageId) {
        showOKDialog(context, context.getString(messageId));
    }

    public static void showOKDialog(Context context, String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is not
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean isValitEmailAddress(String email) {
        // Matches the whole string against Android's e-mail pattern. A null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    public static File createImageFile(Context context) throws IOException {
        // The timestamp has one-second resolution. createTempFile adds a random part between
        // prefix and suffix, so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // If this returns null, createTempFile falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Asks the camera to write its picture into file. The file's path is kept in
     * MyApplication.fileUriString, where the result handlers read it.
     */
    public static void captureImageRequest(Activity activity, int requestCode, File file) {
        // Stored before the camera starts, so the result handler can find the picture by this
        // path.
        MyApplication.getApplication().fileUriString = file.getAbsolutePath();
        // The authority must match a declared FileProvider whose paths cover file, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path behind a content URI of the media store, or the path of a file URI.
     */
    public static String getPath(Uri uri, Context context) {
        // A file URI already carries its path, so no query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor gives null. An empty result also gives null, and otherwise the DATA value
        // of the first row is returned.
        if (cursor == null) {
            return null;
        }
        try {
            // getColumnIndexOrThrow throws if the provider lacks the DATA column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closed in finally, so the cursor is released even when reading it throws.
            cursor.close();
        }
    }
}
