/*
 * Fetches a JSON document from the given address on an AsyncTask background thread. Back on the
 * main thread, it compares the document's "version" number with the installed package's version
 * code and shows one of three long toasts: check failed, update available, or up to date. check
 * returns at once, and the toast appears later.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings screen's update check against an update JSON.
 */
public final class UpdateChecker {
    /**
     * Reads the JSON at url in the background and tells the user whether its "version" is
     * above this app's version code.
     */
    public static void check(final Context context, final String url) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            public JSONObject doInBackground(Void... voids) {
                // Any I/O or JSON parse failure yields null, which onPostExecute reports as the
                // failed-check toast.
                try (InputStream in = new URL(url).openStream()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    StringBuilder reply = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are trimmed and joined with no separator before parsing.
                        reply.append(line.trim());
                    }
                    return new JSONObject(reply.toString());
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(JSONObject reply) {
                String text;
                if (reply == null) {
                    text = "No se pudo revisar la actualizacion";
                } else if (reply.optInt("version") > versionCode(context)) {
                    text = "Hay una actualizacion disponible";
                } else {
                    text = "La aplicacion esta actualizada";
                }
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as code 0, so any positive version then reads as newer.
            return 0;
        }
    }
}
