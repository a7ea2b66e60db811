/*
 * Activity with no logic of its own beyond inflating the activity_fresccco layout on creation.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Fresccco extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;

        setContentView(R.layout.activity_fresccco);

    }
}
