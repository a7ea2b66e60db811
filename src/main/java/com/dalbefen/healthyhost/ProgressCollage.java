/*
 * Full-screen viewer for one image whose URL arrives in the intent extra image; Universal Image
 * Loader's shared instance displays it and the close button acts as Back.
 */
package com.dalbefen.healthyhost;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProgressCollage extends AppCompatActivity {
    private ImageView collageImage;
    private ImageView close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_collage);

        // On KitKat and later, FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the normal
        // screen bounds, under the system bars.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window w = getWindow();

            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        collageImage =(ImageView) findViewById(R.id.collage_image);
        close = (ImageView) findViewById(R.id.close);
        String imageUrl = getIntent().getStringExtra("image");
        // A missing extra gives a null URL, which is passed to the loader as it is.
        ImageLoader.getInstance().displayImage(imageUrl,collageImage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
