/*
 * Settings list screen: onCreate sets layout wo, looks up the photo view and three button views,
 * shows the app logo cut to a round bitmap in the photo view, and attaches a click listener to
 * each button.
 */
package com.tormevex.duokan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.util.ImageManager;

/**
 * 个人主界面
 */
public class SettingListActivity extends XiaoYouActivity {

    private TextView talkMsgBtn;

    private ImageView photoImage;

    private boolean firstFlag = true;
    View setHeadBtn;
    View favoriteBtn;
    View favoriteWordBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until a content view is
        // set.
        setContentView(R.layout.wo);
        photoImage = (ImageView) findViewById(R.id.photoImage);
        setHeadBtn = findViewById(R.id.setHeadBtn);
        favoriteBtn = findViewById(R.id.favoriteBtn);
        favoriteWordBtn = findViewById(R.id.favoriteWordBtn);

        Bitmap bitMap = ImageManager.getRes(this, R.drawable.logo);
        // When no bitmap is returned, toRoundBitmap is skipped and the photo view keeps whatever
        // image the layout gave it.
        if (bitMap != null) {
            Bitmap bm = ImageManager.toRoundBitmap(bitMap);
            photoImage.setImageBitmap(bm);
        }

        // Each lookup above must find its id in layout wo; otherwise the field is null and setting
        // its listener throws NullPointerException.
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        favoriteWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setHeadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        if (!firstFlag) {
        }
    }

}
