/*
 * Opens a URL's image in a separate activity. imageBrower puts the URL in the "url" extra and
 * starts ImageViewerActivity. That activity uses a full-screen ImageView as its whole content. It
 * hands the extra to ImageManager and finishes on a tap.
 */
package com.tormevex.etool.ui.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tormevex.etool.util.ImageManager;

/**
 * Shows the image of a URL on a black screen of its own; a tap closes it.
 */
public class ImageViewerHelper {

    public static void imageBrower(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ImageViewerActivity.class).putExtra("url", url));
    }

    public static class ImageViewerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ImageView image = new ImageView(this);
            image.setBackgroundColor(0xff000000);
            // FIT_CENTER scales the whole image to fit, keeping its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setContentView(image);
            // The view is attached before the URL is handed to ImageManager.
            ImageManager.bindImage(image, getIntent().getStringExtra("url"));
        }
    }
}
