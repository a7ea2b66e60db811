/*
 * Shows the signed-in user's profile screen: a greeting, the avatar, the app version and, only
 * when the package name equals one hard-coded id, a badge panel with subscription and rewards
 * rows. onCreate binds the views, sets the click listeners and fills in the version text. onResume
 * runs each time the screen returns: it reads the user from Session again, reloads the avatar with
 * Glide, reapplies the visibility rule and picks the badge artwork, or closes the screen when
 * there is no user with a first name. The currentBadge field is filled in onResume and read by the
 * rewards click listener. The public methods that take a View match the signature Android uses for
 * click handlers declared in layout XML; they open other screens or external apps, or sign the
 * user out.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.dalbefen.healthyhost.models.UserViewModel;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

public class ViewProfileActivity extends AppCompatActivity {

    /**
     * Greeting title, set in onCreate and set again in every onResume.
     */
    private TitleTextView m_welcome;

    private LinearLayout   rewardsLayout;
    private LinearLayout   cancelSubscriptionLayout;
    private LinearLayout   renewSubscriptionLayout;
    private LinearLayout   badgeLayout;
    /**
     * Shown and hidden together with the renew subscription row; rewardsLayoutView is paired with
     * the rewards row in the same way.
     */
    private View   renewSubscriptionLayoutView;
    private View   rewardsLayoutView;
    private BodyTextViewSemiBold badgeTypeName;
    private ImageView badgeImage;
    /**
     * Badge name of the current user. It is refreshed in onResume and handed to RewardsActivity
     * under the CURRENT_BADGE extra.
     */
    private String currentBadge = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_profile_view);

        TextView version = (TextView) findViewById(R.id.view_profile_version);
        badgeLayout              = (LinearLayout) findViewById(R.id.badge_layout);
        badgeImage  = (ImageView) findViewById(R.id.badge);
        badgeTypeName  = (BodyTextViewSemiBold) findViewById(R.id.badge_name);
        cancelSubscriptionLayout = (LinearLayout) findViewById(R.id.cancel_subscription_layout);
        renewSubscriptionLayout  = (LinearLayout) findViewById(R.id.renew_subscription_layout);
        rewardsLayout            = (LinearLayout) findViewById(R.id.rewards_layout);
        renewSubscriptionLayoutView = findViewById(R.id.renew_subscription_view_layout);
        rewardsLayoutView          = findViewById(R.id.rewards_view_layout);
        
        // Visibility depends only on the package name. For the one hard-coded id all six views are
        // VISIBLE; for any other id they are GONE, which also removes their space from the layout.
        if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")){
            badgeLayout.setVisibility(View.VISIBLE);
            cancelSubscriptionLayout.setVisibility(View.VISIBLE);
            renewSubscriptionLayout.setVisibility(View.VISIBLE);
            rewardsLayout.setVisibility(View.VISIBLE);
            renewSubscriptionLayoutView.setVisibility(View.VISIBLE);
            rewardsLayoutView.setVisibility(View.VISIBLE);

        }else{
            badgeLayout.setVisibility(View.GONE);
            cancelSubscriptionLayout.setVisibility(View.GONE);
            renewSubscriptionLayout.setVisibility(View.GONE);
            rewardsLayout.setVisibility(View.GONE);
            renewSubscriptionLayoutView.setVisibility(View.GONE);
            rewardsLayoutView.setVisibility(View.GONE);

        }

        renewSubscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ViewProfileActivity.this, Subscription.class);
                startActivity(intent);

            }
        });

        cancelSubscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ViewProfileActivity.this, CancelSubscription.class);
                startActivity(intent);

            }
        });
        
        rewardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ViewProfileActivity.this, RewardsActivity.class);
                // currentBadge is read when the click happens, so it carries the value from the
                // latest onResume.
                intent.putExtra("CURRENT_BADGE", currentBadge);
                startActivity(intent);

            }
        });

        // For the hard-coded package the text is fixed. Otherwise it is built from PackageInfo:
        // versionName 2.3 and versionCode 17 give "Version 2.3 (17)". If getPackageInfo throws,
        // the catch leaves the layout's own text in place.
        if(version != null) {
            try {
                if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")){
                    version.setText("Version 1.0 (1.0.0)");

                }else{
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    version.setText("Version " + pInfo.versionName + " (" + pInfo.versionCode + ")");

                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        m_welcome = (TitleTextView) findViewById(R.id.profile_welcome);
        // Sets the greeting early so it is present before onResume fills in the rest of the
        // screen.
        User user = Session.getInstance().getCurrentUser();
        if(user !=null && user.getFirstName()!=null) {
            m_welcome.setText("Welcome " + user.getFirstName());
        }
    }
    @Override
    public void onResume() {

        try {
            super.onResume();

        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The returned value is discarded; the user shown below is the one held by Session.
            UserViewModel.getInstance().getCurrentUser();

            User user = Session.getInstance().getCurrentUser();
            final ImageView profileImage = (ImageView)findViewById(R.id.viewProfile_imageView);
            profileImage.setVisibility(View.VISIBLE);

            // With no user, or a user without a first name, the else branch calls finish. The
            // profile is therefore only shown while a named user is in the session.
            if (user != null && user.getFirstName() != null) {
                currentBadge = user.getBadgeAchieved();
                m_welcome.setText("Welcome " + user.getFirstName());

                if(profileImage != null) {
                    Log.e("ggggg", String.valueOf(user.getProfileImage()));
                    // The StringSignature makes Glide treat the image as new whenever the profile
                    // signature changes, so a changed photo is fetched again even when the URL is
                    // the same. The anonuser drawable shows while the image loads.
                    Glide.with(this).load(user.getProfileImage()).signature(new
                            StringSignature("" + UserViewModel.getInstance().getProfileSignature())).placeholder(R.drawable.anonuser).into(profileImage);
                }

                try{
                    // Repeats the onCreate visibility rule on every resume.
                    if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")){
                        badgeLayout.setVisibility(View.VISIBLE);

                        cancelSubscriptionLayout.setVisibility(View.VISIBLE);
                        renewSubscriptionLayout.setVisibility(View.VISIBLE);
                        rewardsLayout.setVisibility(View.VISIBLE);
                        renewSubscriptionLayoutView.setVisibility(View.VISIBLE);
                        rewardsLayoutView.setVisibility(View.VISIBLE);
                    }else{
                        badgeLayout.setVisibility(View.GONE);
                        cancelSubscriptionLayout.setVisibility(View.GONE);
                        renewSubscriptionLayout.setVisibility(View.GONE);
                        rewardsLayout.setVisibility(View.GONE);
                        renewSubscriptionLayoutView.setVisibility(View.GONE);
                        rewardsLayoutView.setVisibility(View.GONE);
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }

                if(this.getPackageName().equalsIgnoreCase("com.appsintheskyapps.fitWithVFit")){
                    if (badgeImage != null && badgeTypeName != null) {

                        // Badge names are compared without regard to case. Each of the five known
                        // names sets the image, the label text and the label colour together; any
                        // other value leaves the badge views as they were.
                        if (user.getBadgeAchieved().equalsIgnoreCase("NEWBIE")) {
                            badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.newbie_badge_big));
                            badgeTypeName.setText(getResources().getString(R.string.newbie_name));
                            badgeTypeName.setTextColor(getResources().getColor(R.color.button_color));

                        } else if (user.getBadgeAchieved().equalsIgnoreCase("BRONZE")) {
                            badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.bronze_badge_big));
                            badgeTypeName.setText(getResources().getString(R.string.bronze_name));
                            badgeTypeName.setTextColor(getResources().getColor(R.color.brown));

                        } else if (user.getBadgeAchieved().equalsIgnoreCase("SILVER")) {
                            badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.silver_badge_big));
                            badgeTypeName.setText(getResources().getString(R.string.silver_name));
                            badgeTypeName.setTextColor(getResources().getColor(R.color.silver));

                        } else if (user.getBadgeAchieved().equalsIgnoreCase("GOLD")) {
                            badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.gold_badge_big));
                            badgeTypeName.setText(getResources().getString(R.string.gold_name));
                            badgeTypeName.setTextColor(getResources().getColor(R.color.gold));

                        } else if (user.getBadgeAchieved().equalsIgnoreCase("PLATINUM")) {
                            badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.platinum_badge_big));
                            badgeTypeName.setText(getResources().getString(R.string.platinum_name));
                            badgeTypeName.setTextColor(getResources().getColor(R.color.platinum));
                        }
                    }
                }
            }
            else {
                finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEditProfile(View v) {

        Intent editProfile = new Intent(ViewProfileActivity.this, EditProfileActivity.class);
        startActivity(editProfile);
    }

    /**
     * Sign-out runs in this order: clear the stored credentials and the cached push messages,
     * detach the messaging token from the user, sign out of FirebaseAuth, then start again at
     * MainActivity.
     */
    public void onSignOut(View v) {
        MyApplication.getApplication().setDIALOG_EVERY_TIME("");

        AppUtils.deleteFromPrefs(this, "__PASSWORD__");
        AppUtils.deleteFromPrefs(this ,"__USERNAME__");
        if(PushMessageModel._notications!=null)
        {
            // Removes entries from index 0 one at a time until the list is empty.
            while(PushMessageModel._notications.length()>0)
            {
                PushMessageModel._notications.remove(0);
            }
        }
        // The saved copy of the push list is reset to an empty string, so it matches the emptied
        // in-memory list.
        AppUtils.saveToPrefs(this, "PUSHES", "");

        // The token is removed from the user before FirebaseAuth.signOut, so the user is still
        // signed in when deleteTokenToUser is called. When no token exists, both this step and the
        // sendNotifications preference are skipped.
        String token = FirebaseInstanceId.getInstance().getToken();
        if(token != null) {
            UserViewModel.getInstance().deleteTokenToUser(token);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putBoolean("sendNotifications", true).apply();

        }
        FirebaseAuth.getInstance().signOut();

        Intent flow = new Intent(getApplicationContext(), MainActivity.class);
        // The signed-in task, this screen included, is cleared and MainActivity starts a new one.
        flow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(flow);
    }

    public void onTermsAndConditions(View v) {

        try {
            // Opens the URL held in resources in whatever app handles ACTION_VIEW. If no app can
            // handle it, startActivity throws and the catch shows a toast asking for a browser.
            startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url))));

        }catch (Exception e) {
            AppUtils.showLongToast(this, "No application can handle this request, please install a web browser");
            e.printStackTrace();
        }
    }

    public void onPrivacy(View v) {

        try {
            // Same handling as onTermsAndConditions, using the privacy URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url))));

        }catch (Exception e) {
            AppUtils.showLongToast(this, "No application can handle this request, please install a web browser");
            e.printStackTrace();
        }
    }

    public void onEmail(View v) {

        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address and
            // subject come from resources and the body is empty.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",getString(R.string.to_email_address), null));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_host));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFeedback(View v) {

        try {
            // Same as onEmail except for the subject string.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",getString(R.string.to_email_address), null));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRate(View v) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market URI points the store at this app's own package. If no app can open it,
            // the exception is caught and only the stack trace is printed.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
