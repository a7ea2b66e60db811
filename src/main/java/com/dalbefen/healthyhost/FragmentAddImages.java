/*
 * Lets the user pick up to ten gallery images and hands their file paths to
 * FragmentSelectedImages. Tapping the add button checks storage and internet permissions through
 * EasyPermissions, then chooseImagesDialog queries MediaStore newest first into imageUrls and
 * shows them in a grid dialog backed by ImageAdapter. The adapter tracks checked positions, and
 * the dialog's select button copies the checked paths into selectedImagesUrls before
 * selectedImages replaces this fragment. onAttach must find a CollageActivity before onCreateView
 * and onResume, because both write to its toolbar fields.
 */
package com.dalbefen.healthyhost;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalbefen.healthyhost.models.StringModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FragmentAddImages extends Fragment {
    CollageActivity collageActivity;
    private GridView gridView;

    private View view;
    private LinearLayout addImagesLayout;
    private TitleFontButton addImagesButton;
    private AlertDialog alertDialog;
    /**
     * Paths from the latest MediaStore query, rebuilt on every dialog open and shared with
     * ImageAdapter, which reads it directly for its count and its thumbnails.
     */
    private ArrayList<StringModel> imageUrls;
    private TitleFontButton selectButtton;
    private ImageAdapter imageAdapter;
    private ImageView galleryPlaceHolder;
    private StringModel stringModel;
    private static final int RC_VIDEO_APP_PERM = 124;

    /**
     * Filled only by the dialog's select button and then read by selectedImages to build the next
     * fragment's arguments.
     */
    private ArrayList<StringModel> selectedImagesUrls = new ArrayList<StringModel>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // collageActivity stays null for any other host, and the toolbar calls in onCreateView and
        // onResume depend on it.
        if (context instanceof CollageActivity) {
            collageActivity = (CollageActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again whenever the fragment becomes visible, for example after Back from
        // FragmentSelectedImages, so the shared toolbar is reset to this screen's state each time.
        collageActivity.backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_vfit));
        collageActivity.title.setText(getResources().getString(R.string.create_new_collage));
        collageActivity.addButton.setVisibility(View.GONE);
        collageActivity.finalFragment=false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_images, container, false);
        collageActivity.addButton.setVisibility(View.GONE);
        collageActivity.backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_vfit));
        addImagesLayout = (LinearLayout) view.findViewById(R.id.add_whole_layout);
        addImagesButton = (TitleFontButton) view.findViewById(R.id.add_images);
        galleryPlaceHolder = (ImageView) view.findViewById(R.id.placeHolder);

        addImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built only after the permission check passes; see
                // requestPermissions.
                requestPermissions();
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call the annotated requestPermissions again
        // once every permission is granted, which opens the dialog without a second tap.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three permissions must be held; if any one is missing, the whole set is requested
        // again.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Any exception while querying or building the dialog is printed and swallowed, so the
            // tap then does nothing visible.
            try {
                chooseImagesDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EasyPermissions.requestPermissions(this, "Permission required to share images",
                    RC_VIDEO_APP_PERM, perms);
            Log.i("facebook","Permission requested");
        }
    }

    private void chooseImagesDialog() {
        // Skips the query and the dialog if the fragment is already being removed, for example
        // when the permission callback arrives while leaving the screen.
        if (!this.isRemoving()) {
            String[] projection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
            // Newest photos first, so the grid's position 0 is the most recent DATE_TAKEN.
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
            Cursor imagecursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, orderBy);

            this.imageUrls = new ArrayList<>();
            // Each row becomes a StringModel that holds only the DATA column, the file path, so
            // grid position i matches cursor row i.
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                stringModel = new StringModel();
                stringModel.setImageUri(imagecursor.getString(dataColumnIndex));
                this.imageUrls.add(stringModel);
            }
            if (!imagecursor.isClosed()) {
                imagecursor.close();
            }

            alertDialog = new AlertDialog.Builder(getActivity()).create();
            View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout_choose_images, null);
            alertDialog.setView(mView);
            alertDialog.setCancelable(true);
            gridView = (GridView) mView.findViewById(R.id.gridView);

            selectButtton = (TitleFontButton) mView.findViewById(R.id.select);
            // The adapter gets the same list object as imageUrls, so its mList and the outer field
            // stay in step.
            imageAdapter = new ImageAdapter(getActivity(), imageUrls);
            gridView.setAdapter(imageAdapter);
            selectButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first stops picks from an earlier opening of the dialog from piling
                    // up.
                    selectedImagesUrls.clear();
                    selectedImagesUrls.addAll(imageAdapter.getSelectedItems());
                    // With nothing checked the dialog just closes and the user stays here.
                    if (selectedImagesUrls.size()>0) {
                        selectedImages();
                        alertDialog.dismiss();
                    }
                    else {
                        alertDialog.dismiss();
                    }
                }
            });
            alertDialog.show();
        }
    }

    public void selectedImages(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Bundle bundle = new Bundle();
        // The receiving fragment must read the key "arraylist"; StringModel is parcelable, because
        // putParcelableArrayList requires it.
        bundle.putParcelableArrayList("arraylist",selectedImagesUrls);
        FragmentSelectedImages fragment = new FragmentSelectedImages();
        fragment.setArguments(bundle);
        transaction.setTransition(4096);
        // Replace plus addToBackStack means Back pops FragmentSelectedImages and shows this
        // fragment again, which triggers onResume.
        transaction.replace(R.id.home_frame, fragment, "FragmentSelectedImages");
        transaction.addToBackStack("FragmentSelectedImages");
        transaction.commit();
    }

    /**
     * Grid adapter whose selection is held by position in mSparseBooleanArray rather than in the
     * recycled views, so checks survive scrolling.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Maps grid position to checked state; positions never written read as false.
         */
        private SparseBooleanArray mSparseBooleanArray;
        private Context mContext;
        private ArrayList<StringModel> mList;

        public ImageAdapter(Context context, ArrayList<StringModel> imageList) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            this.mList = imageList;

        }

        /**
         * Walks positions in order and copies the path of each checked one into a fresh
         * StringModel, so the result follows gallery order, newest first, not the order of
         * tapping.
         */
        public ArrayList<StringModel> getSelectedItems() {
            ArrayList<StringModel> mTempArry = new ArrayList<StringModel>();
            for (int i = 0; i < mList.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    StringModel stringModel = new StringModel();
                    stringModel.setImageUri(mList.get(i).getImageUri());
                    mTempArry.add(stringModel);
                }

            }
            return mTempArry;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);
            }
            final CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            final RelativeLayout linearLayout = (RelativeLayout) convertView.findViewById(R.id.linear_layout);

            Glide.with(mContext).load("file://" + imageUrls.get(position).getImageUri()).
                    thumbnail(0.5f).
                    crossFade(500).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    skipMemoryCache(true).
                    into(imageView);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is taken before toggling, so at 9 checked one more tap reaches 10;
                    // at 10, any tap on the cell clears that cell and shows the limit message
                    // instead.
                    if (getSelectedCount() < 10) {
                        if (mCheckBox.isChecked()) {
                            mCheckBox.setChecked(false);
                            mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);
                        } else {
                            mCheckBox.setChecked(true);
                            mSparseBooleanArray.put((Integer) mCheckBox.getTag(), true);
                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.maximum_limit_10), Toast.LENGTH_SHORT).show();
                        mCheckBox.setChecked(false);
                        mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);
                    }


                }
            });

            // The tag must be the current position because recycled views are reused, and both
            // click handlers read the tag to know which position to update.
            mCheckBox.setTag(position);
            // Restores the checked state from the array, since a recycled view still shows the
            // previous position's check.
            mCheckBox.setChecked(mSparseBooleanArray.get(position));
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckBox has already toggled itself when this runs, so isChecked() is the
                    // new state and is just recorded; at 10 checked the box is forced back off.
                    if (getSelectedCount() < 10) {
                        if (!mCheckBox.isChecked()) {
                            mCheckBox.setChecked(false);
                            mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);
                        } else {
                            mCheckBox.setChecked(true);
                            mSparseBooleanArray.put((Integer) mCheckBox.getTag(), true);
                        }
                    }
                    else {
                        mCheckBox.setChecked(false);
                        mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);
                    }
                }
            });

            return convertView;
        }

        /**
         * Full scan over every position on each tap, with no running total kept.
         */
        public int getSelectedCount() {
            int count = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    count++;
                }
            }
            return count;
        }

    }


}
