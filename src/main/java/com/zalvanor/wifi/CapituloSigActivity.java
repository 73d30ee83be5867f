/*
 * Shows a screen for one video, taking the video, season and episode from the launching intent. It
 * starts a VideoSeenTask for them and a download of the video's poster into the image view. After
 * the poster is set, it starts a PostLoadThread. The on-screen back button and the system back key
 * both finish with RESULT_OK and a "result" extra of -1L.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.support.VideoSeenTask;
import app.support.VideoItem;
import core.PostLoadThread;

public class CapituloSigActivity extends Activity {
    public final static int START_PROGRESS = 0;

    public ImageView imageView;
    public Button backButton;
    public VideoItem movie;
    public datos appData;
    public int season;
    public int episode;
    public ProgressBar progressBar;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capitulo_sig);

        Intent intent = getIntent();
        movie = (VideoItem) intent.getSerializableExtra("Movie");
        progress = START_PROGRESS;
        // Missing season or episode extras default to 0.
        season= intent.getIntExtra("tem2",0);
        episode= intent.getIntExtra("ep2",0);

        // The cast only succeeds when the application class is datos; anything else throws
        // ClassCastException here.
        appData = (datos) getApplicationContext();
        progressBar=findViewById(R.id.progressBarcapsig);

        backButton = findViewById(R.id.bRegresar);
        // Focusing the button first lets a key or D-pad press reach it without navigation.
        backButton.requestFocus();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent();
                // Same payload as onBackPressed, so the caller cannot tell which way the screen
                // was closed.
                intent.putExtra("result", -1L);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });



        imageView = findViewById(R.id.imageView);

        // The task takes the profile id and base URL from the shared application object, plus this
        // video, season and episode.
        VideoSeenTask episodeTask=new VideoSeenTask(
                appData.profileId, movie.videoId,
                0L,
                2,season,episode,
                appData.baseUrl);
        episodeTask.execute();
        BitmapDownloadTask imageTask = new BitmapDownloadTask(imageView, movie.posterUrl);

        imageTask.execute();


    }
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", -1L);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    public int progress;



    public final class BitmapDownloadTask extends AsyncTask {
        public ImageView imageView;
        public String imageUrl;

        public BitmapDownloadTask(ImageView imageView, String url){
            this.imageView=imageView;
            this.imageUrl=url;

        }

        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap bitmap = null;
            try{
                try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch(IOException ex){
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
                // A null bitmap clears the image; the thread below starts whether or not the
                // download succeeded.
                imageView.setImageBitmap(bitmap);
                new PostLoadThread(CapituloSigActivity.this).start();

        }
    }
}
