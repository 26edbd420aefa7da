package com.tormevex.etool;

import android.app.Application;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's Application: its context for the helpers, the image loader and the text fonts. */
public class EToolApplication extends Application {

    private static EToolApplication instance;
    private static Typeface typeFace;
    private static Typeface robotTypeFace;

    public static EToolApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The reading font. */
    public static Typeface getTypeFace() {
        if (typeFace == null) {
            typeFace = Typeface.createFromAsset(instance.getAssets(), "fonts/palatino.ttf");
        }
        return typeFace;
    }

    /** The light font of numbers and small labels. */
    public static Typeface getRobotTypeFace() {
        if (robotTypeFace == null) {
            robotTypeFace = Typeface.createFromAsset(instance.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return robotTypeFace;
    }
}
