package app.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.leanback.app.BackgroundManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a poster in the background and shows it as the screen's backdrop. A null address leaves
 * the backdrop as it is. Picasso holds its target weakly, so a loader waiting for its image is
 * kept in pending until the image or a failure arrives.
 */
public final class PosterLoader implements Target {
    private static final Set<PosterLoader> pending = new HashSet<>();
    public final Activity activity;
    public final BackgroundManager backgroundManager;

    public PosterLoader(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        if (!backgroundManager.isAttached()) backgroundManager.attach(activity.getWindow());
    }

    public void updateBackground(String url) {
        if (url != null && !url.isEmpty()) {
            pending.add(this);
            Picasso.with(activity).load(url).into(this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        pending.remove(this);
        backgroundManager.setBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        pending.remove(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
