/*
 * Shows the user's current badge tier in a header, the next tier to reach, and a horizontal strip
 * of all five tiers. onCreate binds the views, reads the badge name from the launching intent, and
 * builds the five-entry list. It then fills the header and the next-badge section, and finally
 * attaches the inner adapter to that list. One field holds the badge name; the header code, the
 * list builder and the adapter's binding all read it, matching it ignoring case against NEWBIE,
 * BRONZE, SILVER, GOLD and PLATINUM. Tapping a strip item moves a single highlight marker within
 * the shared list and rebinds every row.
 */
package com.dalbefen.healthyhost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.models.StringModel;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;

import java.util.ArrayList;

public class RewardsActivity extends AppCompatActivity {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView headBadgeImage;
    private ImageView nextBadgeImage;
    /**
     * Plain coloured bar under the badge name; its background is set to the tier colour, and it
     * must be non-null for the header to be filled at all.
     */
    private View view;
    private TitleTextView currentBadgeType;
    private TitleTextView currentUserLevel;
    private BodyTextView nextBadgeText;
    private BodyTextViewBold nextBadgeType;
    private BodyTextViewSemiBold stepsHeading;
    private BodyTextView stepOne;
    private BodyTextView steptwo;
    private LinearLayout nextBadgeLayout;
    private RecyclerView recyclerView;
    private BadgesListAdapter badgesListAdapter;

    /**
     * The same ArrayList instance is handed to the adapter, so flags changed by the adapter's
     * click handler and entries added by makingList are both seen through this one list.
     */
    private ArrayList<StringModel> badgesList = new ArrayList<>();
    /**
     * Scratch reference reused while building entries; each add stores a freshly created
     * StringModel, so entries never share an object.
     */
    private StringModel item;

    /**
     * Badge name from the intent; a value matching none of the five tier names leaves the header
     * at its layout defaults, flags no list entry and selects no strip images.
     */
    private String currentBadge = new String();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        // Must run before anything else touches the view fields: the header guard would otherwise
        // skip all work, and backButton and recyclerView are used below without null checks.
        findingIds();

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // If the intent carries no extras, the exception is swallowed and currentBadge keeps its
        // empty default; extras without the badge give it too.
        try {
            this.currentBadge=extras.getString("CURRENT_BADGE", "");
        } catch (Exception e) {
            // The failure is only printed, so the screen still opens with whatever badge value was
            // kept.
            e.printStackTrace();
        }
        // Runs after currentBadge is read because each entry's flag is set by comparing against
        // it, and before the adapter is built because the adapter receives this list.
        makingList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's standard back handling rather than finishing
                // directly.
                RewardsActivity.this.onBackPressed();
            }
        });
        // Placed after the extras are read so the header reflects the received badge rather than
        // the empty default.
        settingCurrentAndNextBadges();

        // The base context is kept only for resource lookups while binding rows.
        badgesListAdapter= new BadgesListAdapter(getBaseContext(),badgesList);
        recyclerView.setNestedScrollingEnabled(false);
        // Horizontal and not reversed, so position 0 (NEWBIE) appears first at the start edge.
        recyclerView.setLayoutManager( new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(badgesListAdapter);
    }

    /**
     * Maps currentBadge to the header's image, tier name, text colour, bar colour and level label,
     * then passes the following tier's name to settingNextBadge. It works only when currentBadge
     * and the header views are non-null; nextBadgeLayout is not part of that check. Tiers run
     * NEWBIE to PLATINUM as levels 1 to 5. For example "silver" in any case gives
     * hero_silver_badge, the silver colour, level_3, and next tier GOLD. An unmatched name changes
     * nothing.
     */
    private void settingCurrentAndNextBadges() {
        if(this.currentBadge != null && headBadgeImage != null && nextBadgeImage != null && currentBadgeType != null
                && currentUserLevel != null && nextBadgeType != null && view != null){
            if(this.currentBadge.equalsIgnoreCase("NEWBIE")){
                headBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.hero_newbie_badge));
                currentBadgeType.setText(getResources().getString(R.string.newbie_name));
                currentBadgeType.setTextColor(getResources().getColor(R.color.button_color));
                // A colour resource passed to getDrawable yields a solid colour drawable, so the
                // bar takes the same colour as the text set around it.
                view.setBackground(getResources().getDrawable(R.color.button_color));
                currentUserLevel.setText(getResources().getString(R.string.level_1));
                currentUserLevel.setTextColor(getResources().getColor(R.color.button_color));
                settingNextBadge("BRONZE");
            }else if(this.currentBadge.equalsIgnoreCase("BRONZE")){
                headBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.hero_bronze_badge));
                currentBadgeType.setText(getResources().getString(R.string.bronze_name));
                currentBadgeType.setTextColor(getResources().getColor(R.color.brown));
                view.setBackground(getResources().getDrawable(R.color.brown));
                currentUserLevel.setText(getResources().getString(R.string.level_2));
                currentUserLevel.setTextColor(getResources().getColor(R.color.brown));
                settingNextBadge("SILVER");

            }else if(this.currentBadge.equalsIgnoreCase("SILVER")){
                headBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.hero_silver_badge));
                currentBadgeType.setText(getResources().getString(R.string.silver_name));
                currentBadgeType.setTextColor(getResources().getColor(R.color.silver));
                view.setBackground(getResources().getDrawable(R.color.silver));
                currentUserLevel.setText(getResources().getString(R.string.level_3));
                currentUserLevel.setTextColor(getResources().getColor(R.color.silver));
                settingNextBadge("GOLD");
            }else if(this.currentBadge.equalsIgnoreCase("GOLD")){
                headBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.hero_gold_badge));
                currentBadgeType.setText(getResources().getString(R.string.gold_name));
                currentBadgeType.setTextColor(getResources().getColor(R.color.gold));
                view.setBackground(getResources().getDrawable(R.color.gold));
                currentUserLevel.setText(getResources().getString(R.string.level_4));
                currentUserLevel.setTextColor(getResources().getColor(R.color.gold));
                settingNextBadge("PLATINUM");
            }else if(this.currentBadge.equalsIgnoreCase("PLATINUM")){
                headBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.hero_platinum_badge));
                currentBadgeType.setText(getResources().getString(R.string.platinum_name));
                currentBadgeType.setTextColor(getResources().getColor(R.color.platinum));
                view.setBackground(getResources().getDrawable(R.color.platinum));
                currentUserLevel.setText(getResources().getString(R.string.level_5));
                currentUserLevel.setTextColor(getResources().getColor(R.color.platinum));
                // PLATINUM has no higher tier; the "LAST" marker makes settingNextBadge hide the
                // next-badge section.
                settingNextBadge("LAST");
            }
        }
    }

    /**
     * Fills the next-badge image, name and colour and makes the section visible, or hides it for
     * "LAST". A null or unrecognised name leaves the section exactly as it was. Its only caller
     * passes one of the five values handled here.
     */
    private void settingNextBadge(String nextBadgeName){
        if(nextBadgeName != null){
            if(nextBadgeName.equalsIgnoreCase("BRONZE")){
                // Uses the same large badge drawables that the strip shows for earned tiers, so
                // both views match.
                nextBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.bronze_badge_big));
                nextBadgeType.setText(getResources().getString(R.string.bronze_name));
                nextBadgeType.setTextColor(getResources().getColor(R.color.brown));
                nextBadgeLayout.setVisibility(View.VISIBLE);
            }else if(nextBadgeName.equalsIgnoreCase("SILVER")){
                nextBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.silver_badge_big));
                nextBadgeType.setText(getResources().getString(R.string.silver_name));
                nextBadgeType.setTextColor(getResources().getColor(R.color.silver));
                nextBadgeLayout.setVisibility(View.VISIBLE);
            }else if(nextBadgeName.equalsIgnoreCase("GOLD")){
                nextBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.gold_badge_big));
                nextBadgeType.setText(getResources().getString(R.string.gold_name));
                nextBadgeType.setTextColor(getResources().getColor(R.color.gold));
                nextBadgeLayout.setVisibility(View.VISIBLE);
            }else if(nextBadgeName.equalsIgnoreCase("PLATINUM")){
                nextBadgeImage.setImageDrawable(getResources().getDrawable(R.drawable.platinum_badge_big));
                nextBadgeType.setText(getResources().getString(R.string.platinum_name));
                nextBadgeType.setTextColor(getResources().getColor(R.color.platinum));
                nextBadgeLayout.setVisibility(View.VISIBLE);
            }else if(nextBadgeName.equalsIgnoreCase("LAST")){
                nextBadgeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the list in a fixed order: index 0 NEWBIE, 1 BRONZE, 2 SILVER, 3 GOLD, 4 PLATINUM.
     * The adapter picks images by these indices, so the order must stay in step with its position
     * checks. At most one entry is flagged, the one equal to currentBadge, and none is flagged for
     * an unknown name.
     */
    private void makingList(){
        // Clearing first keeps a repeat call from appending a second set of five entries.
        badgesList.clear();
        item = new StringModel();
        // Every entry gets the same value; the adapter chooses images by position and does not
        // read this field.
        item.setImageUri("1");
        item.setText(getResources().getString(R.string.newbie_name_small));
        if(this.currentBadge.equalsIgnoreCase("NEWBIE")){
            item.setCurrentBadgeClick(true);
        }else {
            item.setCurrentBadgeClick(false);
        }
        badgesList.add(item);

        item = new StringModel();
        item.setImageUri("1");
        item.setText(getResources().getString(R.string.bronze_name_small));
        if(this.currentBadge.equalsIgnoreCase("BRONZE")){
            item.setCurrentBadgeClick(true);
        }else {
            item.setCurrentBadgeClick(false);
        }
        badgesList.add(item);

        item = new StringModel();
        item.setImageUri("1");
        item.setText(getResources().getString(R.string.silver_name_small));
        if(this.currentBadge.equalsIgnoreCase("SILVER")){
            item.setCurrentBadgeClick(true);
        }else {
            item.setCurrentBadgeClick(false);
        }
        badgesList.add(item);

        item = new StringModel();
        item.setImageUri("1");
        item.setText(getResources().getString(R.string.gold_name_small));
        if(this.currentBadge.equalsIgnoreCase("GOLD")){
            item.setCurrentBadgeClick(true);
        }else {
            item.setCurrentBadgeClick(false);
        }
        badgesList.add(item);

        item = new StringModel();
        item.setImageUri("1");
        item.setText(getResources().getString(R.string.platinum_name_small));
        if(this.currentBadge.equalsIgnoreCase("PLATINUM")){
            item.setCurrentBadgeClick(true);
        }else {
            item.setCurrentBadgeClick(false);
        }
        badgesList.add(item);
    }

    /**
     * Binds one row per list entry. The underline follows each entry's flag, while the circle and
     * badge images depend on currentBadge and the row position rather than on the entry itself.
     */
    public class BadgesListAdapter extends RecyclerView.Adapter<BadgesListAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<StringModel> mList;

        public BadgesListAdapter(Context mContext, ArrayList<StringModel> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        /**
         * Caches the row's child views once per inflated row so binding does not look them up
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout linearLayout;
            private RelativeLayout relativeLayout;
            private ImageView badgeImage;
            private TextView badgeName;
            private View viewLine;

            public MyViewHolder(View view) {
                super(view);
                linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
                relativeLayout = (RelativeLayout) view.findViewById(R.id.rel_layout);
                badgeImage = (ImageView) view.findViewById(R.id.badge_image);
                badgeName = (TextView) view.findViewById(R.id.badgeType);
                // Underline marker shown under the selected tier and hidden for the others.
                viewLine = (View)view.findViewById(R.id.view);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflating the custom item layout.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_badges_list_item_layout, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The listener captures the position at bind time. A tap flags that entry and clears
            // every other one, then rebinds all rows, so exactly one underline is visible
            // afterwards. For example, tapping row 2 leaves entries 0, 1, 3 and 4 false and entry
            // 2 true. Selection changes only the underline, not the images or the header.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i=0;i<mList.size();i++){
                        if(i==position){
                            mList.get(i).setCurrentBadgeClick(true);
                        }else {
                            mList.get(i).setCurrentBadgeClick(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            holder.badgeName.setText(mList.get(position).getText());
            if(mList.get(position).isCurrentBadgeClick()){
                holder.viewLine.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the marker's space, so rows keep the same
                // height whether selected or not.
                holder.viewLine.setVisibility(View.INVISIBLE);
            }
            // Rows up to and including the current tier show their own coloured badge on a
            // coloured circle. The next row shows a dark-grey icon on a light-grey circle, and any
            // rows beyond it show lighter-grey ones. For BRONZE, row 0 is the pink newbie badge,
            // row 1 bronze, row 2 dark grey, and rows 3 and 4 lighter grey. If currentBadge
            // matches none of these names, no image is set and a row shows whatever its inflated
            // or reused view already held.
            if(RewardsActivity.this.currentBadge.equalsIgnoreCase("NEWBIE")){
                if(position == 0){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_pink));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newbie_badge_big));
                }else if(position == 1){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_light_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_dark_grey));

                }else if(position == 2){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));

                }else if(position == 3){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));

                }else if(position == 4){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));

                }
            }else if(RewardsActivity.this.currentBadge.equalsIgnoreCase("BRONZE")){
                if(position == 0){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_pink));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newbie_badge_big));
                }else if(position == 1){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_bronze));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_badge_big));
                }else if(position == 2){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_light_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_dark_grey));
                }else if(position == 3){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));
                }else if(position == 4){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));
                }
            }else if(RewardsActivity.this.currentBadge.equalsIgnoreCase("SILVER")){
                if(position == 0){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_pink));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newbie_badge_big));
                }else if(position == 1){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_bronze));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_badge_big));
                }else if(position == 2){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_silver));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_badge_big));
                }else if(position == 3){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_light_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_dark_grey));
                }else if(position == 4){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_lighter_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_light_grey));
                }
            }else if(RewardsActivity.this.currentBadge.equalsIgnoreCase("GOLD")){
                if(position == 0){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_pink));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newbie_badge_big));
                }else if(position == 1){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_bronze));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_badge_big));
                }else if(position == 2){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_silver));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_badge_big));
                }else if(position == 3){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_gold));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_badge_big));
                }else if(position == 4){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_light_grey));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_icon_big_dark_grey));
                }
            }else if(RewardsActivity.this.currentBadge.equalsIgnoreCase("PLATINUM")){
                if(position == 0){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_pink));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newbie_badge_big));
                }else if(position == 1){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_bronze));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_badge_big));
                }else if(position == 2){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_silver));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_badge_big));
                }else if(position == 3){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_gold));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_badge_big));
                }else if(position == 4){
                    holder.relativeLayout.setBackground(mContext.getResources().getDrawable(R.drawable.draw_circle_platinum));
                    holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.platinum_badge_big));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, which makingList leaves at five entries.
            return mList.size();
        }
    }
    /**
     * Looks up the views of activity_rewards; each cast must match the widget type declared in
     * that layout or it fails at runtime. Header views that are missing come back null and are
     * tolerated by the header guard, but backButton and recyclerView are used without checks.
     */
    public void findingIds(){
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.back_button);
        headBadgeImage = (ImageView) findViewById(R.id.head_badge_image);
        nextBadgeImage = (ImageView) findViewById(R.id.next_badge_image);
        view = findViewById(R.id.view1);
        currentBadgeType = (TitleTextView) findViewById(R.id.currentBadgeType);
        currentUserLevel = (TitleTextView) findViewById(R.id.currentUserLevel);
        nextBadgeText = (BodyTextView) findViewById(R.id.next_badge_text);
        nextBadgeType = (BodyTextViewBold) findViewById(R.id.next_badge_type);
        stepsHeading = (BodyTextViewSemiBold) findViewById(R.id.steps_heading);
        stepOne = (BodyTextView) findViewById(R.id.step_1);
        steptwo = (BodyTextView) findViewById(R.id.step_2);
        nextBadgeLayout = (LinearLayout)findViewById(R.id.linear_layout_2);
        recyclerView = (RecyclerView) findViewById(R.id.badges_list);
    }
}
