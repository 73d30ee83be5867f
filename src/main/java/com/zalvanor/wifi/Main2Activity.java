/*
 * The start screen starts two timers in onCreate and cancels them in onDestroy. PollTask posts a
 * JSON body with the given mode ("modo") and the device model ("modelo") to the activation
 * endpoint under base_url. It returns the reply text, or null on failure. On the main thread, an
 * answer with "activado" true has its account fields copied into the datos application object. The
 * stored player choice is copied too, then Home2Activity opens and this screen finishes.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import app.support.LoadingCountdownTimer;
import app.support.PrefsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start. It shows the seconds left while it asks every 10 s whether this device is activated.
 * Once it is, datos is filled from the answer and the home screen opens; after 100 s without an
 * activation the screen closes.
 */
public class Main2Activity extends Activity {
    public TextView countdownText;
    public LoadingCountdownTimer countdownTimer;
    public RefreshTimer refreshTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        countdownText = findViewById(R.id.countdownText);
        countdownTimer = new LoadingCountdownTimer(this);
        countdownTimer.start();
        refreshTimer = new RefreshTimer(this);
        refreshTimer.start();
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled here so neither keeps firing once the activity is gone.
        countdownTimer.cancel();
        refreshTimer.cancel();
        super.onDestroy();
    }

    /**
     * Posts the device's model to the activation service and answers its reply, or null after a
     * failure.
     */
    public class PollTask extends AsyncTask<Void, Void, String> {
        public final int mode;

        public PollTask(int mode) {
            this.mode = mode;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                URL url = new URL(getString(R.string.base_url) + "xml5/Activacion.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setDoOutput(true);
                JSONObject jsonObj = new JSONObject();
                // The mode given to the constructor is sent unchanged as "modo".
                jsonObj.put("modo", mode);
                jsonObj.put("modelo", Build.MODEL);
                try (OutputStream os = urlConnection.getOutputStream()) {
                    os.write(jsonObj.toString().getBytes("utf-8"));
                }
                // The whole reply is read as trimmed lines joined with no separator, then handed
                // on as one string.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) response.append(responseLine.trim());
                    return response.toString();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // No reply, or a screen already closing, leaves everything unchanged, so a late answer
            // cannot open the home screen.
            if (response == null || isFinishing()) return;
            try {
                JSONObject answer = new JSONObject(response);
                // A missing or false "activado" does nothing. A missing key here or below throws
                // JSONException and stops at the catch, which leaves any fields already set and
                // does not open the home screen.
                if (!answer.getBoolean("activado")) return;
                datos app = (datos) getApplicationContext();
                app.setBaseUrl(getString(R.string.base_url));
                app.setProfileId(answer.getInt("profileId"));
                app.setAvatarName(answer.getString("avatarName"));
                app.model = answer.getString("model");
                app.setUserId(answer.getInt("userId"));
                app.setCredential(answer.getString("credential"));
                app.setDuration(answer.getInt("duration"));
                app.setPosition(answer.getInt("position"));
                app.setTitle(answer.getString("title"));
                app.setSoftware(answer.getString("software"));
                app.setHours(answer.getInt("hours"));
                // The player choice comes from the "rep" preference and defaults to "1" when none
                // has been stored.
                app.playerChoice = Integer.parseInt(PrefsStore.getString(Main2Activity.this, "rep", "1"));
                startActivity(new Intent(Main2Activity.this, Home2Activity.class));
                // Finishing after starting Home2Activity takes the start screen off the back
                // stack.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
