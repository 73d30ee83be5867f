package app.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.leanback.app.BackgroundManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads a poster in the background and shows it as the screen's backdrop. A null address leaves
 * the backdrop as it is.
 */
public final class PosterLoader implements Target {
    public final Activity activity;
    public final BackgroundManager backgroundManager;

    public PosterLoader(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        if (!backgroundManager.isAttached()) backgroundManager.attach(activity.getWindow());
    }

    public void updateBackground(String url) {
        if (url != null && !url.isEmpty()) Picasso.with(activity).load(url).into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        backgroundManager.setBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
