/*
 * Shows a preview collage of the images chosen earlier and, on a button tap, saves that collage to
 * the device media store and opens the diary entry screen with the saved image's URI. The image
 * list comes from the fragment arguments, and its size, from 1 to 10, picks one of ten prebuilt
 * layouts, each holding exactly that many PhotoView slots; settingImages shows that layout and
 * hides the rest. onCreateView inflates the view, binds every view in findingIds, and then fills
 * the slots, in that order, because the filling reads fields that the binding sets. The click
 * handler captures the visible layout through getBitmap into the shared bitmap field, copies it to
 * the static Utils.bitmap, and stores it under a title made by randomString. The fragment also
 * changes the host CollageActivity's title, add button and finalFragment flag.
 */
package com.dalbefen.healthyhost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.StringModel;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Needs a CollageActivity host: onResume and onCreateView read and change that activity's public
 * fields through collageActivity without checking for null.
 */
public class FragmentFinalCollage extends Fragment {

    /**
     * Root of the inflated layout, assigned in onCreateView; findingIds looks up every child view
     * through it, so it must be set first.
     */
    private View view;
    /**
     * Starts empty and is replaced by the argument list in onCreateView; its size alone decides
     * which layout is shown, which slots are filled and which layout gets captured.
     */
    private ArrayList<StringModel> selectedImages = new ArrayList<>();
    /**
     * Slot fields are grouped by layout: the group named for N belongs to the layout for N images,
     * and slot k of that group shows list item k-1.
     */
    PhotoView one_1;
    PhotoView two_1, two_2;
    PhotoView three_1, three_2, three_3;
    PhotoView four_1, four_2, four_3, four_4;
    PhotoView five_1, five_2, five_3, five_4, five_5;
    PhotoView six_1, six_2, six_3, six_4, six_5, six_6;
    PhotoView seven_1, seven_2, seven_3, seven_4, seven_5, seven_6, seven_7;
    PhotoView eight_1, eight_2, eight_3, eight_4, eight_5, eight_6, eight_7, eight_8;
    PhotoView nine_1, nine_2, nine_3, nine_4, nine_5, nine_6, nine_7, nine_8, nine_9;
    PhotoView ten_1, ten_2, ten_3, ten_4, ten_5, ten_6, ten_7, ten_8, ten_9, ten_10;
    private TextView text;
    /**
     * btnCreateCollage is a RelativeLayout that acts as the button; the other ten are the collage
     * containers for 1 to 10 images.
     */
    private RelativeLayout btnCreateCollage, oneLayout, twolayout, threelayout, fourlayout, fivelayout, sixlayout, sevenlayout, eightlayout, ninelayout, tenlayout;
    /**
     * Last captured collage image, written by getBitmap and read by the click handler right after;
     * it stays null until a capture happens.
     */
    private Bitmap bitmap;

    /**
     * Assigned in onAttach only when the host context is a CollageActivity.
     */
    CollageActivity collageActivity;


    /**
     * Runs on each resume, so the host's title, hidden add button and finalFragment flag are set
     * again whenever this fragment comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        collageActivity.finalFragment = true;
        collageActivity.title.setText(getResources().getString(R.string.collage_preview));
        collageActivity.addButton.setVisibility(View.GONE);
        // Broadcasts the "back_and_addButton" action with extra "back" set to "crossIcon"; only
        // receivers registered for that action string get it, so the action and extra key must
        // match them exactly.
        Intent backButton = new Intent("back_and_addButton");
        backButton.putExtra("back", "crossIcon");
        getActivity().sendBroadcast(backButton);
    }

    /**
     * The only place collageActivity is set; a host that is not a CollageActivity leaves it null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity){
            collageActivity = (CollageActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: inflate, bind views, set the caption, fill the slots, then wire the button,
     * since each step uses fields set by the steps before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collage_layout, container, false);

        // Hides the host's add button as soon as the view is built, so it is already gone before
        // onResume hides it again.
        collageActivity.addButton.setVisibility(View.GONE);
        // Expects a Parcelable list under the key "arraylist"; the fragment must be created with
        // arguments, because getArguments is read directly here.
        selectedImages = getArguments().getParcelableArrayList("arraylist");

        findingIds();
        text.setText(getResources().getString(R.string.final_collage_string));
        // Fills slots once, when the view is created; later changes to selectedImages are not
        // shown unless this runs again.
        settingImages();
        btnCreateCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captures the layout that settingImages made visible for the same size; a size
                // outside 1 to 10 matches no branch and leaves bitmap as it was.
                if (selectedImages.size() == 1) {
                    getBitmap(oneLayout);
                } else if (selectedImages.size() == 2) {
                    getBitmap(twolayout);
                } else if (selectedImages.size() == 3) {
                    getBitmap(threelayout);
                } else if (selectedImages.size() == 4) {
                    getBitmap(fourlayout);
                } else if (selectedImages.size() == 5) {
                    getBitmap(fivelayout);
                } else if (selectedImages.size() == 6) {
                    getBitmap(sixlayout);
                } else if (selectedImages.size() == 7) {
                    getBitmap(sevenlayout);
                } else if (selectedImages.size() == 8) {
                    getBitmap(eightlayout);
                } else if (selectedImages.size() == 9) {
                    getBitmap(ninelayout);
                } else if (selectedImages.size() == 10) {
                    getBitmap(tenlayout);
                }

                // Puts the capture in the static Utils.bitmap as well, so other screens can read
                // it without going through the URI.
                Utils.bitmap = bitmap;
                // insertImage writes the bitmap to the shared image store and returns the new
                // item's URI as a string; the six-character random title is only a display name,
                // and two saves can, though rarely, get the same one.
                String pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, randomString(6), null);
                // insertImage gives null when the store refuses the picture.
                if (pathofBmp == null) {
                    AppUtils.showOKDialog(getActivity(), R.string.something_went_wrong);
                    return;
                }
                // Parses the returned string back into a Uri so it can travel as a Parcelable
                // intent extra.
                Uri bmpUri = Uri.parse(pathofBmp);
                Log.e("sdddddd1", pathofBmp);
                Log.e("sdddddd2", bmpUri.toString());
                // Shows the capture in the first slot of the one-image layout; the activity is
                // finished just after, so this has little time to be seen.
                one_1.setImageBitmap(bitmap);

                try {
                    // finish only marks the activity to close once the current callback returns,
                    // so getContext and startActivity below still work on it.
                    getActivity().finish();
                    Intent intent = new Intent(getContext(), newCollageDiaryEntryActivity.class);
                    // The new screen reads the saved image's Uri under the key "data".
                    intent.putExtra("data", bmpUri);
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return view;
    }

    /**
     * Builds a string of the given length from 62 letters and digits; a length of zero or less
     * returns the empty string at once.
     */
    private String randomString(int length) {
        String SALTCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < length) { // length of the random string.
            // nextFloat is in [0, 1), so the index runs from 0 to 61 and never goes past the end;
            // for example 0.5 times 62 gives 31, which is 'F'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * Turns on and builds the view's drawing cache, then keeps the resulting bitmap in the bitmap
     * field instead of returning it, so callers must read the field afterwards.
     */
    public void getBitmap(RelativeLayout relativeLayout) {

        // Building the cache before reading it makes sure getDrawingCache returns the current
        // drawing of the layout, slots included.
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        // The bitmap is the view's own cache object, not a separate copy, so it depends on the
        // view whose cache it is.
        bitmap = relativeLayout.getDrawingCache();

    }

    /**
     * Makes the layout for the list size visible, sets the other nine to INVISIBLE, and loads each
     * image path into its slot; INVISIBLE keeps the hidden layouts' space, unlike GONE.
     */
    private void settingImages() {

        // Each branch follows one pattern: for 3 images, three_layout is shown and items 0, 1 and
        // 2 go to three_1, three_2 and three_3.
        if (selectedImages.size() == 1) {
            oneLayout.setVisibility(View.VISIBLE);
            // An empty list or more than ten items matches no branch, so every layout keeps the
            // visibility set in the layout file and no image loads.
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            // getImageUri holds a file path here; wrapping it in a File and Uri.fromFile gives the
            // file URI string that ImageLoader loads, and the loading runs in the background.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), one_1);

        } else if (selectedImages.size() == 2) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.VISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            // List order sets slot order: item 0 is always the first slot of a layout and the last
            // item is its last slot.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), two_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), two_2);

        } else if (selectedImages.size() == 3) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.VISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), three_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), three_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), three_3);

        } else if (selectedImages.size() == 4) {
            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.VISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), four_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), four_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), four_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), four_4);

        } else if (selectedImages.size() == 5) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.VISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), five_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), five_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), five_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), five_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), five_5);

        } else if (selectedImages.size() == 6) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.VISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), six_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), six_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), six_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), six_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), six_5);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(5).getImageUri())).toString(), six_6);

        } else if (selectedImages.size() == 7) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.VISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), seven_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), seven_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), seven_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), seven_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), seven_5);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(5).getImageUri())).toString(), seven_6);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(6).getImageUri())).toString(), seven_7);

        } else if (selectedImages.size() == 8) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.VISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), eight_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), eight_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), eight_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), eight_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), eight_5);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(5).getImageUri())).toString(), eight_6);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(6).getImageUri())).toString(), eight_7);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(7).getImageUri())).toString(), eight_8);

        } else if (selectedImages.size() == 9) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.VISIBLE);
            tenlayout.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), nine_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), nine_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), nine_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), nine_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), nine_5);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(5).getImageUri())).toString(), nine_6);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(6).getImageUri())).toString(), nine_7);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(7).getImageUri())).toString(), nine_8);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(8).getImageUri())).toString(), nine_9);

        } else if (selectedImages.size() == 10) {

            oneLayout.setVisibility(View.INVISIBLE);
            twolayout.setVisibility(View.INVISIBLE);
            threelayout.setVisibility(View.INVISIBLE);
            fourlayout.setVisibility(View.INVISIBLE);
            fivelayout.setVisibility(View.INVISIBLE);
            sixlayout.setVisibility(View.INVISIBLE);
            sevenlayout.setVisibility(View.INVISIBLE);
            eightlayout.setVisibility(View.INVISIBLE);
            ninelayout.setVisibility(View.INVISIBLE);
            tenlayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(0).getImageUri())).toString(), ten_1);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(1).getImageUri())).toString(), ten_2);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(2).getImageUri())).toString(), ten_3);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(3).getImageUri())).toString(), ten_4);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(4).getImageUri())).toString(), ten_5);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(5).getImageUri())).toString(), ten_6);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(6).getImageUri())).toString(), ten_7);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(7).getImageUri())).toString(), ten_8);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(8).getImageUri())).toString(), ten_9);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(selectedImages.get(9).getImageUri())).toString(), ten_10);
        }
    }


    /**
     * Looks up every view by id in the inflated view and casts it; each id must exist in
     * fragment_collage_layout with the matching type, or the later calls on that field fail.
     */
    public void findingIds() {


        // The button is looked up as a RelativeLayout, so in the layout file it must be a
        // RelativeLayout, not a Button.
        btnCreateCollage = (RelativeLayout) view.findViewById(R.id.btn_create_collage);
        oneLayout = (RelativeLayout) view.findViewById(R.id.one_layout);
        twolayout = (RelativeLayout) view.findViewById(R.id.two_layout);
        threelayout = (RelativeLayout) view.findViewById(R.id.three_layout);
        fourlayout = (RelativeLayout) view.findViewById(R.id.four_layout);
        fivelayout = (RelativeLayout) view.findViewById(R.id.five_layout);
        sixlayout = (RelativeLayout) view.findViewById(R.id.six_layout);
        sevenlayout = (RelativeLayout) view.findViewById(R.id.seven_layout);
        eightlayout = (RelativeLayout) view.findViewById(R.id.eight_layout);
        ninelayout = (RelativeLayout) view.findViewById(R.id.nine_layout);
        tenlayout = (RelativeLayout) view.findViewById(R.id.ten_layout);
        // Caption view whose text onCreateView sets right after this binding.
        text = (TextView) view.findViewById(R.id.text);
        // From here on, each PhotoView id has the same name as its field, so adding a slot needs
        // both a new id and a new line here.
        one_1 = (PhotoView) view.findViewById(R.id.one_1);
        two_1 = (PhotoView) view.findViewById(R.id.two_1);
        two_2 = (PhotoView) view.findViewById(R.id.two_2);
        three_1 = (PhotoView) view.findViewById(R.id.three_1);
        three_2 = (PhotoView) view.findViewById(R.id.three_2);
        three_3 = (PhotoView) view.findViewById(R.id.three_3);
        four_1 = (PhotoView) view.findViewById(R.id.four_1);
        four_2 = (PhotoView) view.findViewById(R.id.four_2);
        four_3 = (PhotoView) view.findViewById(R.id.four_3);
        four_4 = (PhotoView) view.findViewById(R.id.four_4);
        five_1 = (PhotoView) view.findViewById(R.id.five_1);
        five_2 = (PhotoView) view.findViewById(R.id.five_2);
        five_3 = (PhotoView) view.findViewById(R.id.five_3);
        five_4 = (PhotoView) view.findViewById(R.id.five_4);
        five_5 = (PhotoView) view.findViewById(R.id.five_5);
        six_1 = (PhotoView) view.findViewById(R.id.six_1);
        six_2 = (PhotoView) view.findViewById(R.id.six_2);
        six_3 = (PhotoView) view.findViewById(R.id.six_3);
        six_4 = (PhotoView) view.findViewById(R.id.six_4);
        six_5 = (PhotoView) view.findViewById(R.id.six_5);
        six_6 = (PhotoView) view.findViewById(R.id.six_6);
        seven_1 = (PhotoView) view.findViewById(R.id.seven_1);
        seven_2 = (PhotoView) view.findViewById(R.id.seven_2);
        seven_3 = (PhotoView) view.findViewById(R.id.seven_3);
        seven_4 = (PhotoView) view.findViewById(R.id.seven_4);
        seven_5 = (PhotoView) view.findViewById(R.id.seven_5);
        seven_6 = (PhotoView) view.findViewById(R.id.seven_6);
        seven_7 = (PhotoView) view.findViewById(R.id.seven_7);

        eight_1 = (PhotoView) view.findViewById(R.id.eight_1);
        eight_2 = (PhotoView) view.findViewById(R.id.eight_2);
        eight_3 = (PhotoView) view.findViewById(R.id.eight_3);
        eight_4 = (PhotoView) view.findViewById(R.id.eight_4);
        eight_5 = (PhotoView) view.findViewById(R.id.eight_5);
        eight_6 = (PhotoView) view.findViewById(R.id.eight_6);
        eight_7 = (PhotoView) view.findViewById(R.id.eight_7);
        eight_8 = (PhotoView) view.findViewById(R.id.eight_8);
        nine_1 = (PhotoView) view.findViewById(R.id.nine_1);
        nine_2 = (PhotoView) view.findViewById(R.id.nine_2);
        nine_3 = (PhotoView) view.findViewById(R.id.nine_3);
        nine_4 = (PhotoView) view.findViewById(R.id.nine_4);
        nine_5 = (PhotoView) view.findViewById(R.id.nine_5);
        nine_6 = (PhotoView) view.findViewById(R.id.nine_6);
        nine_7 = (PhotoView) view.findViewById(R.id.nine_7);
        nine_8 = (PhotoView) view.findViewById(R.id.nine_8);
        nine_9 = (PhotoView) view.findViewById(R.id.nine_9);
        ten_1 = (PhotoView) view.findViewById(R.id.ten_1);
        ten_2 = (PhotoView) view.findViewById(R.id.ten_2);
        ten_3 = (PhotoView) view.findViewById(R.id.ten_3);
        ten_4 = (PhotoView) view.findViewById(R.id.ten_4);
        ten_5 = (PhotoView) view.findViewById(R.id.ten_5);
        ten_6 = (PhotoView) view.findViewById(R.id.ten_6);
        ten_7 = (PhotoView) view.findViewById(R.id.ten_7);
        ten_8 = (PhotoView) view.findViewById(R.id.ten_8);
        ten_9 = (PhotoView) view.findViewById(R.id.ten_9);
        ten_10 = (PhotoView) view.findViewById(R.id.ten_10);
    }
}
