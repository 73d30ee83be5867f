/*
 * Background task that reports a watched video or episode to the server as a JSON POST and returns
 * the response body. The type field chooses both the endpoint under baseUrl and the JSON fields.
 * Type 1 sends usuario, video, duracion and tipo to Videos_vistosP.php. Type 2 sends usuario,
 * serie, duracion, temporada and episodio to Videos_vistos_seriesP.php. Any URL, I/O or JSON error
 * is printed and the task yields null; onPostExecute only calls the base class.
 */
package app.support;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoSeenTask extends AsyncTask<Void, Void, String> {
   public int userId;
   public int videoId;
   public long duration;
   public int type;
   public int season;
   public int episode;
   public String baseUrl;

   public VideoSeenTask(int userId, int videoId, long duration, int type, int season, int episode, String baseUrl) {
      this.userId = userId;
      this.videoId = videoId;
      this.duration = duration;
      this.type = type;
      this.season = season;
      this.episode = episode;
      this.baseUrl = baseUrl;
   }

   @Override
   public final void onPostExecute(String response) {
      super.onPostExecute(response);
   }

   @Override
   public final String doInBackground(Void... params) {
      // For any type other than 1 or 2 the URL stays empty, so new URL throws
      // MalformedURLException and the task returns null without connecting.
      String urlString = "";
      if (this.type == 1) {
         StringBuilder builder = new StringBuilder();
         builder.append(this.baseUrl);
         urlString = builder.append("xml5/Videos_vistosP.php").toString();
      } else if (this.type == 2) {
         StringBuilder builder = new StringBuilder();
         builder.append(this.baseUrl);
         urlString = builder.append("xml5/Videos_vistos_seriesP.php").toString();
      }

      try {
         URL url = new URL(urlString);
         // baseUrl must give an HTTPS connection: the result is cast to HttpsURLConnection, and a
         // ClassCastException is not caught here.
         HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
         urlConnection.setRequestMethod("POST");
         urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
         urlConnection.setRequestProperty("Accept", "application/json");
         urlConnection.setDoOutput(true);
         JSONObject jsonObj = new JSONObject();
         if (this.type == 1) {
            jsonObj.put("usuario", this.userId);
            jsonObj.put("video", this.videoId);
            jsonObj.put("duracion", this.duration);
            jsonObj.put("tipo", this.type);
         } else if (this.type == 2) {
            jsonObj.put("usuario", this.userId);
            // For series, the videoId field is sent under the key serie.
            jsonObj.put("serie", this.videoId);
            jsonObj.put("duracion", this.duration);
            jsonObj.put("temporada", this.season);
            jsonObj.put("episodio", this.episode);
         }

         String jsonInputString = jsonObj.toString();
         // The body is written and the stream closed before getInputStream, which completes the
         // request and reads the status; an error status shows up there as an IOException.
         try (OutputStream os = urlConnection.getOutputStream()) {
            byte[] input = jsonInputString.getBytes("utf-8");
            os.write(input, 0, input.length);
         }

         try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();

            String responseLine;
            while ((responseLine = br.readLine()) != null) {
               // Lines are trimmed and joined with no separator, so a reply of "a" and " b" on two
               // lines comes back as "ab".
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
}
