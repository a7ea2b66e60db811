/*
 * Shows the images chosen for a collage in a three-column grid and lets the user delete them,
 * reorder them by long-press dragging one tile onto another, and add more from the device gallery
 * through a checkbox dialog, then move on to FragmentFinalCollage. The selected list arrives as
 * the "arraylist" fragment argument and is shared by reference between the fragment,
 * SelectedImagesAdapter and the dialog's Select button, so every edit lands in the same list that
 * is later passed on. Each change to the list's size sends a "back_and_addButton" broadcast whose
 * "back" extra is "show" below ten images and "hide" at ten or more. The fragment expects its host
 * to be CollageActivity, whose header views it configures.
 */
package com.dalbefen.healthyhost;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalbefen.healthyhost.models.StringModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class FragmentSelectedImages extends Fragment {


    private View view;
    private RecyclerView recyclerView;
    private SelectedImagesAdapter selectedImagesAdapter;
    private RelativeLayout createCollageButon;
    /**
     * Images currently in the collage; replaced in onCreateView by the argument list, then changed
     * in place by the grid adapter and by the picker dialog.
     */
    private ArrayList<StringModel> selectedImagesUrls = new ArrayList<>();
    /**
     * Adapter of the picker dialog, rebuilt each time chooseImagesDialog opens the dialog.
     */
    private ImageAdapter imageAdapter;
    private TitleFontButton selectButtton;
    private GridView gridView;
    private AlertDialog alertDialog;
    /**
     * Every gallery image path found by the latest chooseImagesDialog query, in the order shown in
     * the picker grid.
     */
    private ArrayList<StringModel> imageUrls;
    private StringModel stringModel;


    /**
     * Set only in onAttach when the host is a CollageActivity; onCreateView and onResume use its
     * header views, so the fragment depends on that host.
     */
    CollageActivity collageActivity;


    public FragmentSelectedImages() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        // The header belongs to the activity, so it is reset on every resume, including when Back
        // pops FragmentFinalCollage off the back stack; the activity's finalFragment flag is
        // cleared at the same time.
        collageActivity.backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_vfit));
        collageActivity.title.setText(getResources().getString(R.string.create_new_collage));
        collageActivity.addButton.setVisibility(View.VISIBLE);
        collageActivity.finalFragment=false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity) {
            collageActivity = (CollageActivity) context;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_selected_images, container, false);




        // Tells the broadcast receiver to show the back arrow; this class sends the extra values
        // "backArrow", "show" and "hide".
        Intent intent = new Intent("back_and_addButton");
        intent.putExtra("back", "backArrow");
        getActivity().sendBroadcast(intent);


        // The add button is owned by the activity, so its listener is re-registered each time this
        // view is created, pointing it at the gallery picker.
        collageActivity.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImagesDialog();
            }
        });

        collageActivity.backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_vfit));


        selectedImagesUrls=getArguments().getParcelableArrayList("arraylist");


        // Ten is the image cap: below it the add button is shown, at ten or more it is hidden;
        // e.g. 9 images sends "show", 10 sends "hide".
        if (selectedImagesUrls.size()<10) {
            Intent intent1 = new Intent("back_and_addButton");
            intent1.putExtra("back", "show");
            getActivity().sendBroadcast(intent1);

        }
        else {
            Intent intent1 = new Intent("back_and_addButton");
            intent1.putExtra("back", "hide");
            getActivity().sendBroadcast(intent1);

        }

        recyclerView = view.findViewById(R.id.recycler_view_selected_images);
        createCollageButon = view.findViewById(R.id.btn_create_collage);


        selectedImagesAdapter = new SelectedImagesAdapter(getActivity(), selectedImagesUrls);

        // Nested scrolling is disabled so the grid does not take part in a parent's nested scroll;
        // the layout uses three columns.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(selectedImagesAdapter);



        createCollageButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list shows a toast instead of opening the next screen; otherwise the
                // same list instance goes on under the "arraylist" key, and addToBackStack lets
                // Back return here.
                if (selectedImagesUrls.size()>0) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("arraylist", selectedImagesUrls);
                    FragmentFinalCollage fragmentFinalCollage = new FragmentFinalCollage();
                    fragmentFinalCollage.setArguments(bundle);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.home_frame, fragmentFinalCollage, "FragmentFinalCollage");
                    fragmentTransaction.addToBackStack("FragmentFinalCollage");
                    fragmentTransaction.commit();
                }
                else  {

                    Toast.makeText(collageActivity, "No image to make collage", Toast.LENGTH_SHORT).show();

                }

            }
        });


        return view;
    }

    /**
     * Grid adapter over the selected list; mList is the fragment's selectedImagesUrls, so its
     * deletions and swaps are exactly what the Create button passes on.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<StringModel> mList;
        /**
         * Position of the tile the current drag started from, set on long press and read by the
         * drop target to know which item to swap with.
         */
        private int touchItemPosition;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView imageView;
            private ImageView delete;
            private RelativeLayout rel_layout;
            private RelativeLayout parent_layout;

            public MyViewHolder(View view) {
                super(view);
                rel_layout=view.findViewById(R.id.rel_layout);
                parent_layout=view.findViewById(R.id.rel_parent_layout);
                imageView =  view.findViewById(R.id.imageView);
                delete=view.findViewById(R.id.delete);
            }
        }


        public SelectedImagesAdapter(Context mContext, ArrayList<StringModel> mList) {
            this.mContext = mContext;

            this.mList = mList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_dialog_layout_selected_images, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setImageURI(Uri.fromFile(new File(mList.get(position).getImageUri())));

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // At least one image must stay, so deleting the last one shows the
                        // cannot_delete toast instead; notifyDataSetChanged rebinds every row,
                        // which matters because each listener captured its position as a final
                        // value when bound.
                        if (mList.size()>1) {
                            mList.remove(position);
                            notifyDataSetChanged();

                            // Re-sends the show/hide state for the new count; e.g. removing one of
                            // 10 images leaves 9 and sends "show".
                            if (mList.size()<10) {
                                Intent intent = new Intent("back_and_addButton");
                                intent.putExtra("back", "show");
                                getActivity().sendBroadcast(intent);
                            }
                            else {
                                Intent intent = new Intent("back_and_addButton");
                                intent.putExtra("back", "hide");
                                getActivity().sendBroadcast(intent);
                            }

                        }
                        else {
                            Toast.makeText(mContext, getResources().getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // Every tile is a drop target; the dragged tile's own view travels as the local state
            // passed to startDrag in the long-press handler.
            holder.rel_layout.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {

                    boolean didConsumeEvent = true;

                    switch (dragEvent.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            Log.e("DragEventfdf", "ACTION_DRAG_STARTED");
                            break;

                        case DragEvent.ACTION_DRAG_ENTERED:
                            Log.e("DragEventfdf", "ACTION_DRAG_ENTERED");
                            // Dims the tile under the finger; ACTION_DRAG_EXITED restores full
                            // opacity when the drag leaves it.
                            holder.parent_layout.setAlpha(0.6f);
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:
                            Log.e("DragEventfdf", "ACTION_DRAG_EXITED");
                            holder.parent_layout.setAlpha(1.0f);
                            break;

                        case DragEvent.ACTION_DROP:
                            Log.e("DragEventfdf", "ACTION_DROP");

                            // Dropped onto the dragged item itself
                            if (dragEvent.getLocalState() == view) {
                                // Returning false for a drop on the dragged view itself leaves the
                                // list unchanged.
                                didConsumeEvent = false;
                            } else {

                                // swap the dragged item with the drop target
                                StringModel me = mList.get(touchItemPosition);
                                StringModel el = mList.get(position);

                                // Both items are taken out and then put back swapped. Example:
                                // [A,B,C,D], drag from 1 onto 3: removal leaves [A,C], add(1,D)
                                // gives [A,D,C], add(3,B) gives [A,D,C,B].
                                mList.remove(me);
                                mList.remove(el);

                                Log.e("touchItemPositiontarget", String.valueOf(position));

                                // Both branches insert at the smaller index first; inserting at
                                // the larger first would land one place off or fall past the end
                                // of the shortened list.
                                if (touchItemPosition < position) {
                                    mList.add(touchItemPosition, el);
                                    mList.add(position, me);
                                } else {
                                    mList.add(position, me);
                                    mList.add(touchItemPosition, el);
                                }


                                try {
                                    // Only the two swapped rows are rebound; rows between them
                                    // keep their positions because a swap moves nothing else.
                                    // Errors from these calls are only printed.
                                    notifyItemChanged(position);
                                    notifyItemChanged(touchItemPosition);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                for (int i = 0; i < mList.size(); i++) {
                                    Log.e("glidedata", mList.get(i).getImageUri());
                                }
                            }

                            break;

                        case DragEvent.ACTION_DRAG_ENDED:
                            Log.e("DragEventfdf", "ACTION_DRAG_ENDED");

                            // ACTION_DRAG_ENDED reaches every tile that accepted the drag, and
                            // each one makes the dragged view visible again after the long press
                            // hid it.
                            View localS = (View) dragEvent.getLocalState();
                            localS.setVisibility(View.VISIBLE);
                            break;
                    }

                    return didConsumeEvent;
                }
            });


            holder.rel_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {


                    // Records the source position for the drop handler; one adapter instance holds
                    // it for all tiles.
                    touchItemPosition = position;
                    Log.e("touchItemPosition", String.valueOf(position));

                    // Create a new ClipData.
                    ClipData clipData = ClipData.newPlainText("", "");

                    // Instantiate the drag shadow builder.
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view);


                    // startDragAndDrop exists from API 24 (N); older versions use startDrag with
                    // the same arguments, passing the pressed view as local state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // Starts the drag
                        view.startDragAndDrop(clipData
                                , dragShadowBuilder
                                , view
                                , 0);

                    } else {

                        view.startDrag(clipData, dragShadowBuilder, view, 0);
                    }

                    // The source tile is hidden only when there is another tile to drop onto;
                    // ACTION_DRAG_ENDED shows it again.
                    if (mList.size()>1) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }
            });
        }



        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Loads every gallery image path, newest first by datetaken, into imageUrls and shows them in
     * a checkbox grid dialog; Select appends the checked images to selectedImagesUrls and
     * refreshes through adapterset. Nothing happens while the fragment is being removed.
     */
    private void chooseImagesDialog() {

        if(!isRemoving()) {

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        Cursor imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        imageUrls = new ArrayList<>();

        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            // The DATA column holds the image's file path, which is all a StringModel stores.
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            stringModel = new StringModel();
            stringModel.setImageUri(imagecursor.getString(dataColumnIndex));
            imageUrls.add(stringModel);


        }
        // Closed once every row has been copied into StringModel objects.
        if (!imagecursor.isClosed()) {
            imagecursor.close();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.create();
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout_choose_images, null);
        alertDialog.setView(mView);
        alertDialog.setCancelable(true);
        gridView = mView.findViewById(R.id.gridView);
        selectButtton = mView.findViewById(R.id.select);


        imageAdapter = new ImageAdapter(getActivity(), imageUrls);
        gridView.setAdapter(imageAdapter);


        selectButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked images are appended after the current ones in grid order; adapterset
                // then refreshes the grid and re-sends the add-button broadcast.
                selectedImagesUrls.addAll(imageAdapter.getSelectedItems());
                adapterset();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        }


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Picker grid adapter: checked state lives in mSparseBooleanArray keyed by grid position,
     * apart from the recycled row views, and already-selected plus checked images together are
     * capped at ten.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private SparseBooleanArray mSparseBooleanArray;
        private ArrayList<StringModel> mList;


        public ImageAdapter(Context context, ArrayList<StringModel> imageList) {

            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            this.mList = imageList;


        }

        /**
         * Marks each grid index whose path matches, ignoring case, a path already in
         * selectedImagesUrls; it scans the fragment's imageUrls, the same list chooseImagesDialog
         * passes to this adapter.
         */
        private void alreadySelectedImages() {
            if(selectedImagesUrls!=null && selectedImagesUrls.size()>0) {
                for (int i = 0; i < selectedImagesUrls.size(); i++) {
                    for (int j = 0; j < imageUrls.size(); j++) {

                        if (selectedImagesUrls.get(i).getImageUri().equalsIgnoreCase(imageUrls.get(j).getImageUri())) {

                            mSparseBooleanArray.put(j, true);

                        }
                    }
                }
            }
        }

        /**
         * Counts checked grid positions plus images already in the collage; e.g. 7 already
         * selected and 2 checked returns 9, so one more check is still allowed.
         */
        public int getSelectedCount() {
            int count = 0;

            for (int i = 0; i < mList.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    count++;
                }
            }
            return count+selectedImagesUrls.size() ;
        }


        /**
         * Returns new StringModel objects carrying only the image path of each checked position,
         * in grid order.
         */
        public ArrayList<StringModel> getSelectedItems() {

            ArrayList<StringModel> mTempArry = new ArrayList<>();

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
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row may be passed in, so the lookups and listeners below are redone for
            // the new position.
            if (view == null) {
                view = mInflater.inflate(R.layout.row_multiphoto_item, null);
            }
            final CheckBox mCheckBox = view
                    .findViewById(R.id.checkBox1);
            final ImageView imageView = view
                    .findViewById(R.id.imageView1);

            final RelativeLayout linearLayout = view
                    .findViewById(R.id.linear_layout);

            Glide.with(mContext)
                    .load("file://" + mList.get(position).getImageUri())
                    .thumbnail(0.5f)
                    .crossFade(500)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(true)
                    .into(imageView);


            // Tapping the tile toggles the checkbox and its stored state while under the limit. At
            // the limit it always unchecks, which still lets a checked tile be cleared; e.g. 8
            // selected plus 2 checked makes 10, so tapping an unchecked tile shows the toast and
            // leaves it unchecked.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSelectedCount()<10) {
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                        mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);

                    } else {
                        mCheckBox.setChecked(true);
                        mSparseBooleanArray.put((Integer) mCheckBox.getTag(), true);

                    }
                    }
                    else {
                        Toast.makeText(mContext, getResources().getString(R.string.maximum_limit_10), Toast.LENGTH_SHORT).show();
                        mCheckBox.setChecked(false);
                        mSparseBooleanArray.put((Integer) mCheckBox.getTag(), false);
                    }
                }
            });

            // The tag carries the position the listeners write to. The checked state is restored
            // from the array because a recycled row may still show another position's state.
            mCheckBox.setTag(position);
            mCheckBox.setChecked(mSparseBooleanArray.get(position));

            // By the time this runs the checkbox has already toggled itself, so its new state is
            // copied into the array; at the limit it is forced off.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getSelectedCount()<10) {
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

            return view;
        }

    }

    /**
     * Refreshes the selected grid after the list changed outside the adapter: sends the show/hide
     * broadcast for the new count, then detaches the old adapter and sets a fresh one over the
     * same list.
     */
    public void adapterset() {

        if (selectedImagesUrls.size()<10) {
            Intent intent = new Intent("back_and_addButton");
            intent.putExtra("back", "show");
            getActivity().sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent("back_and_addButton");
            intent.putExtra("back", "hide");
            getActivity().sendBroadcast(intent);
        }

        recyclerView.clearAnimation();
        recyclerView.setAdapter(null);
        selectedImagesAdapter = new SelectedImagesAdapter(getActivity(), selectedImagesUrls);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(selectedImagesAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
