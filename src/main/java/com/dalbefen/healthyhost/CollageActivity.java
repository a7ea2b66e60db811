/*
 * Hosts the collage-creation flow in one frame, starting with FragmentAddImages. Its fragments
 * drive the toolbar through broadcasts with action "back_and_addButton", whose "back" extra names
 * a command: go back, swap the back icon, or set the add button to enabled, disabled or invisible.
 * Back presses pop fragments, finish the activity when one entry remains, or ask for confirmation
 * when finalFragment is set.
 */
package com.dalbefen.healthyhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbefen.healthyhost.widgets.TitleTextView;

public class CollageActivity extends AppCompatActivity  {
    private Toolbar toolbar;
    public ImageView backButton;
    public TitleTextView title;
    public ImageView addButton;
    public FrameLayout frameLayout;
    /**
     * When true, Back shows a confirmation dialog instead of popping, unless exactly one
     * back-stack entry exists; nothing in this class sets it.
     */
    public boolean finalFragment = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Kept as a field because the button listeners are created before the dialog exists and must
     * dismiss it once clicked.
     */
    private AlertDialog alertDialogAndroid;

    @Override
    protected void onResume() {
        super.onResume();
        if (broadcastReceiver == null) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate and dropped here; any exception from
        // unregistering is only printed.
        try {
            if (broadcastReceiver != null){
                unregisterReceiver(broadcastReceiver);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // With exactly one entry, the first super call pops it and the second, finding the stack
        // empty, finishes the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 1) {

            super.onBackPressed();
            super.onBackPressed();
        }else if(finalFragment) {
            deleteDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds a non-cancellable confirm dialog from layout_confirm, so only its two buttons close
     * it.
     */
    private void deleteDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View mView = li.inflate(R.layout.layout_confirm, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);
        alertDialogBuilderUserInput.setCancelable(false);
        final Button continuee = (Button)mView.findViewById(R.id.continuee);
        Button close = (Button)mView.findViewById(R.id.close);
        continuee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the inherited onBackPressed directly, skipping this override so the dialog
                // is not shown again. It pops one entry or, with none left, finishes.
                CollageActivity.super.onBackPressed();
                alertDialogAndroid.dismiss();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
            }
        });
        alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        // Matches the "back" command case-insensitively. An intent without that extra throws a
        // NullPointerException inside the try, which is only printed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getStringExtra("back").equalsIgnoreCase("back")) {
                        // Routes through this class's onBackPressed, so the same rules as a
                        // hardware Back apply.
                        onBackPressed();
                    }else if (intent.getStringExtra("back").equalsIgnoreCase("backArrow")) {
                        backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow_vfit));

                    } else if (intent.getStringExtra("back").equalsIgnoreCase("crossIcon")) {
                        backButton.setImageDrawable(getResources().getDrawable(R.drawable.cross_icon));
                    }  else if (intent.getStringExtra("back").equalsIgnoreCase("show")) {
                        addButton.setVisibility(View.VISIBLE);
                        addButton.setImageDrawable(getResources().getDrawable(R.drawable.add_icon));
                        addButton.setEnabled(true);
                    } else if (intent.getStringExtra("back").equalsIgnoreCase("hide")) {
                        // "hide" keeps the add button visible but greyed and disabled, unlike
                        // "invisible", which also hides it.
                        addButton.setVisibility(View.VISIBLE);
                        addButton.setImageDrawable(getResources().getDrawable(R.drawable.add_icon_disabled));
                        addButton.setEnabled(false);
                    } else if (intent.getStringExtra("back").equalsIgnoreCase("invisible")) {
                        addButton.setVisibility(View.INVISIBLE);
                        addButton.setImageDrawable(getResources().getDrawable(R.drawable.add_icon_disabled));
                        addButton.setEnabled(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        // Registered before the initial broadcast below, so the activity receives its own
        // "invisible" command.
        registerReceiver(broadcastReceiver, new IntentFilter("back_and_addButton"));
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        backButton = (ImageView) findViewById(R.id.back);
        title = (TitleTextView) findViewById(R.id.title);
        addButton = (ImageView) findViewById(R.id.add);
        frameLayout = (FrameLayout) findViewById(R.id.home_frame);
        Intent create = new Intent("back_and_addButton");
        create.putExtra("back","invisible");
        // Broadcast delivery is asynchronous on the main thread, so by the time this arrives
        // addButton has been assigned.
        sendBroadcast(create);
        title.setText(getResources().getString(R.string.create_new_collage));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentAddImages addImagesFragment = new FragmentAddImages();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Uses replace without addToBackStack, so the first fragment is not a back-stack entry and
        // entry counts start at zero.
        fragmentTransaction.replace(R.id.home_frame, addImagesFragment, "FragmentAddImages");
        fragmentTransaction.commit();
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });
    }
}
