/*
 * Confirmation screen for replacing a profile's avatar. onCreate reads the profile number and the
 * current and new avatar names from the intent, loads both images and wires accept and decline
 * buttons. Declining or pressing back finishes at once with "no". Accepting runs ChangeAvatar,
 * which posts the change to grabarAvatar.php on a background thread and finishes from
 * onPostExecute. Each of the three exits sets RESULT_OK with a string "result" extra.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms switching a profile's avatar. "result" holds "no" when declined, on back or when the
 * save fails, otherwise the new avatar name.
 */
public class CambiarAvatarActivity extends Activity {

    public datos app;
    public ImageView avataractual, avatarnuevo;
    public Button bhacerlo, bnohacerlo;
    public int perfil, cta;
    public String newAvatar, currentAvatar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_avatar);

        Intent intent = getIntent();

        perfil = intent.getIntExtra("perfil", 0);
        // currentAvatar holds the current avatar from "avataractual", and newAvatar holds the new
        // one from "avatarnuevo".
        currentAvatar = intent.getStringExtra("avataractual");
        newAvatar = intent.getStringExtra("avatarnuevo");

        app = (datos) getApplicationContext();

        // This derives the account the same way as the delete screen: 1234 becomes 123 by integer
        // division.
        cta = app.profileId / 10;

        avataractual = findViewById(R.id.avataractual);
        avatarnuevo = findViewById(R.id.avatarnuevo);

        bhacerlo = findViewById(R.id.bhacerlo);
        bnohacerlo = findViewById(R.id.bnohacerlo);

        bhacerlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new task, and the activity stays open until that task's
                // onPostExecute finishes it.
                new ChangeAvatar().execute();
            }
        });

        bnohacerlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                result.putExtra("result", "no");
                setResult(RESULT_OK,result);
                finish();
            }
        });

        // Each image gets its own AvatarImageTask; a null extra ends its URL in the text "null".
        new AvatarImageTask(avataractual).execute(app.baseUrl + "avatars/" + currentAvatar);
        new AvatarImageTask(avatarnuevo).execute(app.baseUrl + "avatars/" + newAvatar);
    }

    @Override
    public final void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("result", "no");
        setResult(RESULT_OK,result);

        finish();
    }

    /**
     * Reads cta, perfil, newAvatar and app from the enclosing activity and follows the same
     * request flow as the delete task: write the JSON body, then read the reply.
     */
    public final class ChangeAvatar extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Sends newAvatar as "anuevo", the avatar taken from the "avatarnuevo" extra.
            String serverUrl = app.baseUrl + "xml5/grabarAvatar.php";
            try {
                HttpsURLConnection httpCon = (HttpsURLConnection) new URL(serverUrl).openConnection();
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json; utf-8");
                httpCon.setRequestProperty("Accept", "application/json");
                httpCon.setDoOutput(true);
                // The body carries four keys, and c is app.avatarName, not either of the avatars
                // being swapped.
                JSONObject jsonParam = new JSONObject();

                jsonParam.put("cta", cta);
                jsonParam.put("c", app.avatarName);
                jsonParam.put("perfil", perfil);
                jsonParam.put("anuevo", newAvatar);

                String jsonInputString = jsonParam.toString();
                // The body is written and closed before getInputStream; an HTTP error status
                // raises IOException there, which falls through to the null return.
                try (OutputStream os = httpCon.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        // Each line is trimmed before joining, so line breaks in the reply are
                        // lost.
                        response.append(responseLine.trim());
                    }
                    return response.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // null marks failure for onPostExecute; the exception is only printed.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Returns newAvatar once the server answered; a failed request (null) returns "no", so
            // the caller keeps the avatar the server still holds.
            Intent result = new Intent();
            result.putExtra("result", response == null ? "no" : newAvatar);
            setResult(RESULT_OK,result);
            finish();
        }
    }
}
