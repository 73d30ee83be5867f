package com.zalvanor.wifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an avatar off the main thread and shows it in the image view given; the profile
 * screens start one for each avatar they show.
 */
public final class AvatarImageTask extends AsyncTask<String, Void, Bitmap> {
    public final ImageView imageView;

    public AvatarImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bmp = null;
        try (InputStream input = new URL(urls[0]).openConnection().getInputStream()) {
            // bmp stays null on IOException, and decodeStream also returns null for undecodable
            // data. In either case the image view shows nothing.
            bmp = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }
}
