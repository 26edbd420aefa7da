package com.tormevex.etool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Shows pictures of URLs in ImageViews through universal-image-loader (set up by EToolApplication). */
public class ImageManager {

    private static DisplayImageOptions.Builder options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public static void bindImage(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view, options().build());
    }

    /** With rounded corners of the given radius in pixels (a big radius makes a circle). */
    public static void bindCircleImage(ImageView view, String url, int corner) {
        bindSpecialCircleImage(view, url, corner, 0);
    }

    /** With rounded corners and a margin, both in pixels. */
    public static void bindSpecialCircleImage(ImageView view, String url, int corner, int margin) {
        ImageLoader.getInstance().displayImage(url, view,
                options().displayer(new RoundedBitmapDisplayer(corner, margin)).build());
    }

    public static Bitmap getRes(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /** The bitmap cut to the circle in its middle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return out;
    }
}
