/*
 * Shows a food diary as a list of days, each row laying out that day's entry photos in a
 * two-column grid with a title, an entry count, a share button and an add-photo button. Each row
 * takes the date string at its position in the dates list and uses it as the key into the map of
 * diary entries. Tapping a photo opens a dialog with the entry's text. Tapping share sends the
 * day's images to the feed through DiaryViewModel for subscribed users, and otherwise broadcasts
 * "foodNotify". The sharing flag and the dialog field are shared by all rows, so only one share is
 * pending at a time per adapter.
 */
package com.dalbefen.healthyhost.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.DiaryEntry;
import com.dalbefen.healthyhost.FoodDiaryFragment;
import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.DiaryViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TwoColumnListImageAdapter extends ArrayAdapter<String> {

    /**
     * Diary entries keyed by the date strings in m_names; a date with no key shows only its title.
     */
    private HashMap<String, ArrayList<DiaryEntry>> m_listData;
    private ArrayList<String> m_names;
    /**
     * Activity used to start the camera, send the subscription broadcast and host entry dialogs;
     * the base adapter's context is the separate first constructor argument.
     */
    private Activity m_a;
    /**
     * Label of the most recent entry's meal, overwritten by each entry as rows bind.
     */
    private String m_mealType;
    /**
     * Latest dialog opened by dialog(); its OK button dismisses whichever dialog this field holds
     * at the moment of the tap.
     */
    private AlertDialog alertDialogAndroid;
    /**
     * True from a share tap until the feed save reports back.
     */
    private boolean m_isSharing = false;

    public TwoColumnListImageAdapter(Activity c, Activity a, ArrayList<String> dates, HashMap<String, ArrayList<DiaryEntry>> entries) {
        super(c, 0, dates);
        m_listData = entries;
        m_names = dates;
        m_a=a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_food_diary_item, parent, false);
            }

            GridLayout grid = (GridLayout) convertView.findViewById(R.id.list_images);
            // A recycled row keeps its old photos, so the grid is emptied before this day's cells
            // are added.
            grid.removeAllViews();

            ImageView share = (ImageView) convertView.findViewById(R.id.food_diary_share);
            // The position is stored on the button because shareEntryButtonClicked reads it back
            // through getTag at tap time.
            share.setTag(position);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-subscribers get a "foodNotify" broadcast through the activity instead of
                    // a share.
                    if(MyApplication.getApplication().isUserSubscribed()){
                        shareEntryButtonClicked(v);
                    }else {
                        Intent intent = new Intent("foodNotify");
                        m_a.sendBroadcast(intent);
                    }
                }
            });

            ImageView addNew = (ImageView) convertView.findViewById(R.id.food_diary_add_circle);
            addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Starts a camera capture into a new image file under the diary request
                        // code, so the result returns to the activity's onActivityResult; a
                        // failure creating the file is only printed.
                        AppUtils.captureImageRequest(m_a, FoodDiaryFragment.REQUEST_IMAGE_FOR_FOOD_DIARY, AppUtils.createImageFile(getContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            final String dateString = m_names.get(position);

            if (dateString != null) {

                ArrayList<DiaryEntry> entries = m_listData.get(dateString);

                int column = 0;
                int row = 0;

                if (entries != null) {

                    RelativeLayout[] iv = new RelativeLayout[entries.size()];

                    for (int i = 0; i < entries.size(); i++) {

                        DiaryEntry record = entries.get(i);

                        if (record != null) {

                            final String url = record.image;

                            // Maps meal values 0 to 3 to breakfast, lunch, dinner and other; any
                            // other value leaves the label from an earlier entry. A null value
                            // fails unboxing, and the outer handler stops binding the row.
                            Integer meal = record.mealType.getValue();

                            switch (meal) {

                                case 0:
                                    m_mealType = MyApplication.getApplication().getBaseContext().getString(R.string.breakfast);
                                    break;

                                case 1:
                                    m_mealType = MyApplication.getApplication().getBaseContext().getString(R.string.lunch);
                                    break;

                                case 2:
                                    m_mealType = MyApplication.getApplication().getBaseContext().getString(R.string.dinner);
                                    break;

                                case 3:
                                    m_mealType = MyApplication.getApplication().getBaseContext().getString(R.string.other);
                                    break;
                            }

                            final String body = record.text;

                            // Entries without an image get no cell, so column and row count only
                            // pictured entries, while the entry count below counts all of them.
                            if (url != null) {

                                LayoutInflater li = LayoutInflater.from(MyApplication.getApplication().getBaseContext());

                                // Inflated with no parent; the GridLayout params set below supply
                                // its size and cell.
                                RelativeLayout mCustomView = (RelativeLayout) li.inflate(R.layout.community_list_grid_layout, null);

                                ImageView imageView = (ImageView) mCustomView.findViewById(R.id.insights_image);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setClickable(true);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Entries with no text open no dialog when tapped.
                                        if (body != null)
                                            dialog(m_a, body);
                                    }
                                });
                                iv[i] = mCustomView;

                                // two cells per row, wrapping to the next row
                                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                                param.height = 0;
                                param.width = 0;
                                param.rightMargin = 0;
                                param.topMargin = 0;
                                // Zero width and height with weight 1 let the grid split its width
                                // evenly between the two columns and its height between the rows.
                                param.columnSpec = GridLayout.spec(column++, 1, 1f);
                                param.rowSpec = GridLayout.spec(row, 1, 1f);

                                // Example: the third pictured entry goes to column 0 of row 1,
                                // after which column is 1 and row stays 1.
                                if (column > 1) {
                                    column = 0;
                                    row++;
                                }

                                iv[i].setLayoutParams(param);

                                grid.addView(iv[i]);

                                if (url != null) {
                                    Log.e("wwwwwwww",url);
                                    // Glide fetches the image asynchronously and sets it on the
                                    // view once loaded.
                                    Glide.with(getContext())
                                            .load(url)
                                            .into(imageView);
                                } else {
                                    imageView.setImageBitmap(null);
                                }
                            }

                        } else {
                            Log.i("record is null", "default");
                        }
                    }

                    TitleTextView title = (TitleTextView) convertView.findViewById(R.id.food_diary_item_title);
                    String namesTitle = m_names.get(position);
                    if (namesTitle != null) {
                        title.setText(namesTitle);
                    } else {
                        title.setText("");
                    }
                    title.setTextColor(getContext().getResources().getColor(R.color.faded_text));

                    BodyTextView entry = (BodyTextView) convertView.findViewById(R.id.food_diary_item_entries);
                    // Counts every entry, including null records and ones without a photo; two or
                    // more read as "entries".
                    int size = entries.size();
                    if (size >= 0) {
                        entry.setText(size + ((size > 1) ? " entries" : " entry"));
                    } else {
                        entry.setText("");
                    }

                    ViewGroup.LayoutParams p = grid.getLayoutParams();
                    DisplayMetrics displayMetrics = MyApplication.getApplication().getBaseContext().getResources().getDisplayMetrics();
                    // Uses the screen width less 20 pixels, not the grid's own width, so cells are
                    // sized as squares of half that width.
                    int widthPixels = displayMetrics.widthPixels - 20;

                    // placed counts the images placed above, two per row. Example on a
                    // 1080-px-wide screen: widthPixels is 1060, so one image gives 1060, four give
                    // 530 × 2 = 1060, and three give 530 × (1 + 1) = 1060.
                    int placed = row * 2 + column;
                    // With no pictured entry, placed is 0, which counts as even, so the grid
                    // height becomes 0.
                    int pairs = placed / 2;

                    // a single image fills the width; otherwise rows of half-width squares
                    if (placed == 1)
                        p.height = widthPixels;
                    else if (pairs * 2 == placed) {
                        p.height = (widthPixels / 2) * row;
                    } else {
                        p.height = (widthPixels / 2) * (row + 1);
                    }
                    // Setting the params again makes the grid lay out with the computed height.
                    grid.setLayoutParams(p);
                } else {
                    // A date missing from the map still shows its date string as the title, with
                    // an empty count.
                    Log.i("day is null", "default");
                    ((TitleTextView) convertView.findViewById(R.id.food_diary_item_title)).setText(dateString);
                    ((BodyTextView) convertView.findViewById(R.id.food_diary_item_entries)).setText("");
                }
            }

        } catch (Exception e) {
            // Any failure leaves the row partly bound, and it is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Shows a non-cancellable message box whose close button is hidden, so OK is the only way out.
     * The new dialog is kept in alertDialogAndroid, and the OK listener reads that field when
     * tapped.
     */
    private void dialog(Context context, String message) {

        View mView = LayoutInflater.from(context).inflate(R.layout.layout_confirm, null);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(mView);
        alertDialogBuilderUserInput.setCancelable(false);

        TextView text = (TextView) mView.findViewById(R.id.text);
        text.setText(message);

        Button continuee = (Button) mView.findViewById(R.id.continuee);
        continuee.setText("Ok");

        Button close = (Button) mView.findViewById(R.id.close);
        close.setVisibility(View.GONE);

        continuee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
            }
        });

        alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Saves the tapped day's images to the feed with a caption built from the first entry's date,
     * then reports the result in an OK dialog.
     */
    private void shareEntryButtonClicked(View v) {

        // Further taps are ignored while a share is pending. Only the Task callback, or a day with
        // nothing to share, clears the flag, so the other callbacks never re-enable sharing.
        if (!m_isSharing) {

            m_isSharing = true;

            int position = (int) v.getTag();

            // Holds one path per entry in entry order, null ones included, so it can differ from
            // the grid, which skips entries without an image.
            String[] images = getImagesForDay(position);
            // A day with no entry, or whose first entry has no date, has nothing to share.
            if (getEntryDate(position) == null) {
                m_isSharing = false;
                return;
            }

            // The pattern gives the day without a leading zero, the English short month name and
            // the year, appended after the caption prefix.
            DateFormat df = new SimpleDateFormat("d MMM yyy", Locale.ENGLISH);
            Date date = getEntryDate(position);

            // The feed save runs through the shared DiaryViewModel instance, and its Task result
            // decides which message the OK dialog shows.
            DiaryViewModel.getInstance().saveToFeed(images, "My day in pictures - " + df.format(date), new OnCompleteInterface() {
                @Override
                public void onComplete(boolean complete) {

                }

                @Override
                public void onComplete(Task task) {

                    // Cleared before the dialog is shown, so a later tap can share again whatever
                    // the outcome.
                    m_isSharing = false;

                    if (task.isSuccessful())
                        AppUtils.showOKDialog(getContext(), R.string.day_shared_to_feed);
                    else
                        AppUtils.showOKDialog(getContext(), R.string.something_went_wrong);
                }

                @Override
                public void onComplete(ArrayList<Post> data) {

                }

                @Override
                public void onComplete(Object[] data) {

                }

                @Override
                public void onComplete(HashMap<String, ArrayList<Recipe>> mappedRecipes) {

                }
            });
        }
    }

    /**
     * Collects the image field of each entry for the day at pos. It returns null when the date has
     * no entries in the map, and an empty day gives an empty array.
     */
    private String[] getImagesForDay(int pos) {

        String[] images = null;

        String heading = m_names.get(pos);
        ArrayList<DiaryEntry> entries = m_listData.get(heading);

        if(entries != null) {

            ArrayList<String> images1 = new ArrayList<String>();

            for (int i = 0; i < entries.size(); i++) {

                DiaryEntry d = entries.get(i);
                images1.add(d.image);
            }

            images = images1.toArray(new String[0]);
        }

        return images;
    }

    /**
     * Returns the date of the day's first entry, or null when the date has no entry list or the
     * list is empty; later entries are not consulted.
     */
    private Date getEntryDate(int pos) {

        Date date = null;

        String heading = m_names.get(pos);
        ArrayList<DiaryEntry> entries = m_listData.get(heading);

        if(entries != null) {

            if(entries.size() > 0) {

                DiaryEntry d = entries.get(0);
                date = d.entryDate;
            }
        }

        return date;
    }
}
