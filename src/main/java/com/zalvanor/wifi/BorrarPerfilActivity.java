/*
 * Confirmation screen for deleting a profile. onCreate reads the profile number, avatar file and
 * name from the intent, loads the avatar image from baseUrl and wires two buttons. Backing out
 * returns at once. The delete button starts DeleteProfileTask, which posts a JSON body to
 * borrarPerfil.php off the main thread and then finishes the activity with the result set in
 * onPostExecute.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Confirms deleting a profile. The result extra is 1 when the user backs out or the delete request
 * fails, and 2 once the request has been answered.
 */
public class BorrarPerfilActivity extends Activity {

    public int perfil;
    public int cta;
    public datos app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrar_perfil);

        ImageView imagenb2 = findViewById(R.id.imagenb2);
        TextView tvusuario = findViewById(R.id.tvusuario);

        Button bdejar = findViewById(R.id.bdejar);
        Button bborrarperfil = findViewById(R.id.bborrarperfil);

        app = (datos) getApplicationContext();

        //Obtenemos la cuenta
        cta = app.profileId / 10;

        //Obtenemos datos del intent
        Intent intent = getIntent();
        // A missing extra gives profile 0, which is still sent to the server.
        perfil = intent.getIntExtra("perfil", 0);
        String savatar = intent.getStringExtra("savatar");
        String nombre = intent.getStringExtra("navatar");

        //Consume archivos desde la web
        new AvatarImageTask(imagenb2).execute(app.baseUrl + "avatars/" + savatar);

        tvusuario.setText(nombre);

        bdejar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                result.putExtra("result", 1);
                // Both exits use RESULT_OK; callers tell them apart by the "result" extra.
                setResult(RESULT_OK,result);
                finish();
            }
        });

        bborrarperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteProfileTask().execute();
            }
        });
    }

    /**
     * Reads cta, perfil and app from the enclosing activity; onCreate sets them before any click
     * can start the task.
     */
    public final class DeleteProfileTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Posts {cta, c, perfil} as UTF-8 JSON and returns the reply with each line trimmed
            // and joined, or null when any of the caught exceptions occurs.
            String url = app.baseUrl + "xml5/borrarPerfil.php";
            try {
                // This cast succeeds only when baseUrl is an https URL.
                HttpsURLConnection httpCon = (HttpsURLConnection) new URL(url).openConnection();
                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Content-Type", "application/json; utf-8");
                httpCon.setRequestProperty("Accept", "application/json");
                httpCon.setDoOutput(true);
                JSONObject jsonParam = new JSONObject();

                jsonParam.put("cta", cta);
                jsonParam.put("c", app.avatarName);
                jsonParam.put("perfil", perfil);

                String jsonInputString = jsonParam.toString();
                // The body must be written and its stream closed before getInputStream, which
                // reads the status; an error status makes HttpURLConnection throw IOException,
                // which ends in the null return.
                try (OutputStream os = httpCon.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpCon.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        // Trimming drops line breaks and surrounding spaces, so a reply made of
                        // the lines "ok" and " done" becomes "okdone".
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
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Result 2 only when the request got an answer; a failed one (null) returns 1, as
            // backing out does, so the editor stays open.
            Intent result = new Intent();
            result.putExtra("result", response == null ? 1 : 2);
            setResult(RESULT_OK,result);
            finish();
        }
    }
}
