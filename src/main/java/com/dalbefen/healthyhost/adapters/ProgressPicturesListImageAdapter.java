/*
 * Shows progress pictures as a vertical list of days, where each row holds a horizontal strip of
 * that day's diary entry images. The outer adapter maps a position to a date string in m_names and
 * looks that string up in m_listData. Each bind builds a new inner HorizontalCollageListAdapter
 * over a reversed copy of the day's entries. Both levels share the day map, the hosting activity
 * and the m_isSharing flag. Whole-day and single-image shares post through
 * ProgressPicturesViewModel.saveToFeed, and deletes go through deleteentry and then edit the
 * shared map before refreshing.
 */
package com.dalbefen.healthyhost.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbefen.healthyhost.DiaryEntry;
import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Post;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.ProgressPicturesViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.google.android.gms.tasks.Task;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProgressPicturesListImageAdapter extends RecyclerView.Adapter<ProgressPicturesListImageAdapter.MyViewHolder> {


    /**
     * Callback for a tap on one collage image; it receives that entry's image string. The inner
     * adapter calls it without a null check, so imageclick must be set before rows can be tapped.
     */
    public interface OnImageclick {
        void onImageClick(String img);
    }

    private OnImageclick onImageclick;
    private Activity m_a;
    /**
     * Day map keyed by the strings in m_names. The inner adapter's delete path removes entries
     * from these lists directly, so the caller's map changes too.
     */
    private HashMap<String, ArrayList<DiaryEntry>> m_listData;
    /**
     * Row order: position i shows the day whose key is m_names.get(i), and getItemCount is this
     * list's size.
     */
    private ArrayList<String> m_names;
    /**
     * Set while a whole-day share is in flight so repeated taps start no second save. It is
     * cleared in the save callback, or at once when the day has no date.
     */
    private boolean m_isSharing = false;
    /**
     * Reassigned on every bind, so it holds only the adapter of the row bound last.
     */
    private HorizontalCollageListAdapter horizontalCollageListAdapter;
    /**
     * Spinner for a confirmed delete, shared across rows and replaced on each confirmed delete.
     */
    private ProgressDialog progress;

    /**
     * Stores references to the given list and map, not copies, so later changes by the caller show
     * after a refresh.
     */
    public ProgressPicturesListImageAdapter(Activity c, ArrayList<String> dates, HashMap<String, ArrayList<DiaryEntry>> entries) {
        m_listData = entries;
        m_names = dates;
        m_a = c;
    }

    /**
     * Registers the image-tap listener used by every inner strip.
     */
    public void imageclick(OnImageclick onImageclick) {
        this.onImageclick = onImageclick;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView listView;
        private ImageView share;
        private TitleTextView title;
        private BodyTextView entry;


        public MyViewHolder(View view) {
            super(view);

            listView = view.findViewById(R.id.list_images);
            share = view.findViewById(R.id.food_diary_share);
            title = view.findViewById(R.id.food_diary_item_title);
            entry = view.findViewById(R.id.food_diary_item_entries);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_progress_pictures_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Wires the day's share button, then fills the row with a horizontal list of the day's
     * entries, the date as title and an entry count. Any exception is caught and printed, which
     * leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // Share Button
            holder.share.setTag(position);
            // The position stored as the tag lets shareEntryButtonClicked find the day from the
            // clicked view alone.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only subscribers share. Anyone else triggers a "Notify" broadcast with extra
                    // "notnotify", on which the screen's receiver opens the subscription offer.
                    if (MyApplication.getApplication().isUserSubscribed()) {
                        shareEntryButtonClicked(v);
                    } else {
                        Intent intent = new Intent("Notify");
                        intent.putExtra("notify", "notnotify");
                        m_a.sendBroadcast(intent);
                    }
                }
            });

            // Day entries
            String dateString = m_names.get(position);
            if (dateString != null) {

                // Copies the day's list before reversing so the map's own order is untouched; the
                // strip therefore shows entries in the reverse of map order.
                ArrayList<DiaryEntry> entries = new ArrayList<>();
                entries.addAll(m_listData.get(dateString));
                Collections.reverse(entries);
                if (entries != null) {


                    // The date comes from the first entry in map order, which is the last image in
                    // the reversed strip. The inner adapter receives it for its single-image share
                    // text.
                    Date date = getEntryDate(position);
                    horizontalCollageListAdapter = new HorizontalCollageListAdapter(m_a,entries, dateString, date);

                    // The inner list's size does not follow its content, and nested scrolling is
                    // off so it takes no part in the outer list's scrolling.
                    holder.listView.setHasFixedSize(true);
                    holder.listView.setNestedScrollingEnabled(false);

                    // use a linear layout manager
                    holder.listView.setLayoutManager(new LinearLayoutManager(m_a, LinearLayoutManager.HORIZONTAL, false));

                    // specify an adapter
                    holder.listView.setAdapter(horizontalCollageListAdapter);

                    String namesTitle=  m_names.get(position);
                    if (namesTitle != null) {
                        holder.title.setText(namesTitle);
                    } else {
                        holder.title.setText("");
                    }

                    // One package name gets a black title; every other package uses the faded text
                    // colour.
                    if (m_a.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit"))
                    {

                        holder.title.setTextColor(m_a.getResources().getColor(android.R.color.black));
                    } else
                    {
                        holder.title.setTextColor(m_a.getResources().getColor(R.color.faded_text));
                    }
                    // Counts the copied list, e.g. 1 gives "1 entry" and 3 gives "3 entries".
                    int size = entries.size();

                    if (size >= 0) {
                        holder.entry.setText(size + (size > 1 ? " entries" : " entry"));
                    } else {
                        holder.entry.setText("");
                    }


                }
                else {
                    Log.i("day is null", "default");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Swaps elements inward from both ends, reversing arr from start to end inclusive. For
     * example, a length-4 array with 0 and 3 swaps 0 with 3, then 1 with 2. Nothing happens when
     * start >= end, as with one or zero elements.
     */
    void reverseArray(String arr[], int start, int end) {
        String temp;
        while (start < end) {
            temp = arr[start];
            arr[start] = arr[end];
            arr[end] = temp;
            start++;
            end--;
        }
    }

    @Override
    public int getItemCount() {
        return m_names.size();
    }

    /**
     * Posts all images of the tapped day to the feed as one post. The day index comes from the tag
     * set in onBindViewHolder, and the flag blocks a second share until the save callback runs.
     */
    private void shareEntryButtonClicked(View v) {
        if (!m_isSharing) {
            m_isSharing = true;

            int id = (Integer) v.getTag();

            String[] images = getImagesForDay(id);
            // A day with no entry left, or whose first entry has no date, has nothing to share.
            if (getEntryDate(id) == null) {
                m_isSharing = false;
                return;
            }

            if (images != null) {
                // getImagesForDay returns map order, so reversing puts the images in the order the
                // strip shows them.
                reverseArray(images, 0, images.length - 1);
            }

            // Uses English month abbreviations whatever the device locale. The text becomes the
            // prefix plus the formatted date of the day's first map entry.
            DateFormat df = new SimpleDateFormat("d MMM yyy", Locale.ENGLISH);

            String text = "Progress picture from - ";

            // Plural wording for two or more images.
            if (images.length > 1) {
                text = "Progress pictures from - ";
            }
            Date date = getEntryDate(id);


            text += df.format(date);

            ProgressPicturesViewModel vm = ProgressPicturesViewModel.getInstance();
            vm.saveToFeed(images, text, new OnCompleteInterface() {
                @Override
                public void onComplete(boolean complete) {

                }

                // Of the callback's overloads, only this one acts here. It clears the sharing flag
                // so the next tap can share again, then shows a success or failure dialog on the
                // activity.
                @Override
                public void onComplete(Task task) {
                    m_isSharing = false;

                    if (task.isSuccessful()) {
                        AppUtils.showOKDialog(m_a, R.string.day_shared_to_feed);
                    } else {
                        AppUtils.showOKDialog(m_a, R.string.something_went_wrong);
                    }
                }

                @Override
                public void onComplete(ArrayList<Post> data) {

                }

                @Override
                public void onComplete(Object[] data) {

                }

                @Override
                public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                }
            });

        }
    }

    /**
     * Collects each entry's image for the day at idx in map order, null images included. It
     * returns null when the day key has no list and an empty array when the list is empty.
     */
    private String[] getImagesForDay(int idx) {
        String heading = m_names.get(idx);
        ArrayList<DiaryEntry> entries = m_listData.get(heading);
        ArrayList<String> images = new ArrayList<>();
        String[] ss = null;
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                DiaryEntry d = entries.get(i);
                images.add(d.image);
            }
            ss = images.toArray(new String[0]);
        }
        return ss;
    }

    /**
     * Returns the date of the day's first entry in map order, or null when the key is missing or
     * its list is empty.
     */
    private Date getEntryDate(int idx) {
        Date entryDate = null;
        String heading = m_names.get(idx);
        ArrayList<DiaryEntry> entries = m_listData.get(heading);

        if (entries != null && entries.size() > 0) {
            DiaryEntry d = entries.get(0);
            entryDate = d.entryDate;
        }
        return entryDate;
    }

    /**
     * Full refresh of the outer list: each day row rebinds and so gets a new inner adapter built
     * from the current map.
     */
    public void notifyList() {
        notifyDataSetChanged();
    }


    /**
     * Horizontal strip of one day's entries. It works on the reversed copy made in the outer bind,
     * but a delete also removes the entry from the outer map list stored under dateString.
     */
    public class HorizontalCollageListAdapter extends RecyclerView.Adapter<HorizontalCollageListAdapter.MyViewHolder> {

        private ArrayList<DiaryEntry> entries;
        private Context mContext;
        private String m_mealType;
        private String dateString;
        private Date date;
        /**
         * Assigned just before the delete confirmation is shown; the dialog's buttons dismiss the
         * dialog through this field.
         */
        private AlertDialog alertDialogAndroid;

        public HorizontalCollageListAdapter(Activity context, ArrayList<DiaryEntry> entries,String dateString,Date date) {
            mContext = context;
            this.entries = entries;
            this.dateString = dateString;
            this.date = date;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private SelectableRoundedImageView collageImage;
            private ImageView shareCollage,deleteCollage;


            public MyViewHolder(View view) {
                super(view);
                collageImage = view.findViewById(R.id.collage_image);
                shareCollage =view.findViewById(R.id.share_collage);
                deleteCollage =view.findViewById(R.id.delete_collage);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_horizontal_collage_list, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Sets the image, the tap callback, and the share and delete handlers for one entry. Each
         * handler looks up entries.get(position) using the position captured at bind time.
         */
        @Override
        public void onBindViewHolder(ProgressPicturesListImageAdapter.HorizontalCollageListAdapter.MyViewHolder holder, final int position) {
            DiaryEntry record = entries.get(position);

            holder.collageImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.collageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageclick.onImageClick(entries.get(position).image);
                }
            });

            if (record != null) {

                // Maps mealType values 0 to 3 to breakfast, lunch, dinner and progress pictures.
                // Any other value leaves m_mealType at whatever an earlier bind set.
                switch (record.mealType.getValue()) {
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
                        m_mealType = MyApplication.getApplication().getBaseContext().getString(R.string.progress_pictures);

                }

                // A null image clears the bitmap so a reused view does not keep an earlier entry's
                // picture.
                String url = record.image;
                if (url != null)
                    ImageLoader.getInstance().displayImage(url, holder.collageImage);

                else holder.collageImage.setImageBitmap(null);
            }
            // Shares only this image, titled with the day date passed in at construction.
            // Non-subscribers get the same "Notify" broadcast as the day share.
            holder.shareCollage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MyApplication.getApplication().isUserSubscribed()) {
                        final DiaryEntry record = entries.get(position);
                        DateFormat df = new SimpleDateFormat("d MMM yyy", Locale.ENGLISH);
                        String text = "Progress picture from - ";
                        ProgressPicturesViewModel vm = ProgressPicturesViewModel.getInstance();
                        vm.saveToFeed(new String[]{record.image}, text + df.format(date), new OnCompleteInterface() {
                            @Override
                            public void onComplete(boolean complete) {

                            }

                            @Override
                            public void onComplete(Task task) {
                                // Clears the outer adapter's sharing flag; this path itself
                                // neither checks nor sets it.
                                m_isSharing = false;

                                if (task.isSuccessful()) {
                                    AppUtils.showOKDialog(m_a, R.string.day_shared_to_feed);
                                } else {
                                    AppUtils.showOKDialog(m_a, R.string.something_went_wrong);
                                }
                            }

                            @Override
                            public void onComplete(ArrayList<Post> data) {

                            }

                            @Override
                            public void onComplete(Object[] data) {

                            }

                            @Override
                            public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                            }
                        });
                    }else {
                        Intent intent = new Intent("Notify");
                        intent.putExtra("notify", "notnotify");
                        mContext.sendBroadcast(intent);
                    }

                      }


            });

            // Asks for confirmation in a non-cancelable dialog built from layout_confirm_delete;
            // only the yes button goes on to delete.
            holder.deleteCollage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
                    View mView = layoutInflaterAndroid.inflate(R.layout.layout_confirm_delete, null);
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
                    alertDialogBuilderUserInput.setView(mView);
                    alertDialogBuilderUserInput.setCancelable(false);
                    TextView text = mView.findViewById(R.id.text);
                    Button yes = mView.findViewById(R.id.continuee);
                    Button cancel = mView.findViewById(R.id.close);

                    text.setText(mContext.getResources().getString(R.string.delete_confirm));
                    yes.setText(mContext.getResources().getString(R.string.yes));
                    cancel.setText(mContext.getResources().getString(R.string.cancel));
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The spinner is shown only when the entry has an id and a network is
                            // available. With a null id, the tap just closes the confirmation.
                            alertDialogAndroid.dismiss();
                            final DiaryEntry record = entries.get(position);
                            progress = new ProgressDialog(m_a);
                            progress.setMessage("Wait...");
                            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progress.setCancelable(false);
                            String imageUrl=record.image;
                            String id = record.id;
                            if (id != null) {


                                if (AppUtils.isNetworkAvailable(m_a)) {
                                    progress.show();
                                    ProgressPicturesViewModel vm = ProgressPicturesViewModel.getInstance();
                                    vm.deleteentry(mContext, imageUrl, id, new OnCompleteInterface() {
                                        @Override
                                        public void onComplete(boolean complete) {

                                        }

                                        @Override
                                        public void onComplete(Task task) {

                                            // On success the entry leaves both the outer map list,
                                            // removed via equals, and this strip's copy at
                                            // position. If other entries remain, the outer list is
                                            // refreshed; if it was the day's last entry, a
                                            // "Notify" broadcast with extra "notify" is sent
                                            // instead and no refresh happens here.
                                            if (task.isSuccessful()) {

                                                progress.dismiss();
                                                Toast.makeText(mContext, "Collage deleted", Toast.LENGTH_SHORT).show();
                                                ArrayList<DiaryEntry> images = m_listData.get(dateString);
                                                if (entries.size() > 1) {
                                                    images.remove(entries.get(position));
                                                    entries.remove(position);
                                                    notifyList();

                                                } else {
                                                    images.remove(entries.get(position));
                                                    entries.remove(position);
                                                    Intent intent = new Intent("Notify");
                                                    intent.putExtra("notify", "notify");
                                                    mContext.sendBroadcast(intent);
                                                }


                                            } else {

                                                progress.dismiss();
                                                AppUtils.showOKDialog(m_a, R.string.something_went_wrong);
                                            }

                                        }

                                        @Override
                                        public void onComplete(ArrayList<Post> data) {

                                        }

                                        @Override
                                        public void onComplete(Object[] data) {

                                        }

                                        @Override
                                        public void onComplete(HashMap<String, ArrayList<Recipe>> data) {

                                        }
                                    });

                                } else {
                                    // Without a network the confirmation closes, nothing is
                                    // deleted and the spinner is never shown.
                                    Toast.makeText(m_a, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialogAndroid.dismiss();
                        }
                    });

                    // Creation comes after the button listeners are set. The listeners read
                    // alertDialogAndroid only when clicked, by which time this assignment has run.
                    alertDialogAndroid = alertDialogBuilderUserInput.create();
                    alertDialogAndroid.show();
                }


            });

        }

        @Override
        public int getItemCount() {
            // Counts this strip's copy, which shrinks as entries are deleted.
            return entries.size();

        }

    }
}
