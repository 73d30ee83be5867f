/*
 * Collects a profile name through an on-screen keyboard of Button views and registers it with a
 * server. onCreate binds the keys, the shift key and the name display, and hands the default
 * avatar image to AvatarImageTask. buttonClick edits the typedText buffer and mirrors it into
 * displayText. The Done key copies the display text back into typedText and starts
 * AgregarUsuarioTask, which posts the name with ctaNumber and appData.avatarName off the main
 * thread. When the reply parses as an integer, the task opens EditarPerfilActivity with that
 * number and closes this screen; any other outcome leaves the keyboard open.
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

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in public fields so the inner AgregarUsuarioTask can read typedText, ctaNumber and
 * appData straight from the enclosing instance when it runs, not when it is created.
 */
public class CrearPerfilActivity extends Activity {

    /**
     * Each letter key carries a tag that buttonClick reads to choose the case: "min" gives the
     * lower-case letter, any other value the upper-case one. shiftButton rewrites the tags and
     * labels of all 26 keys together, so the label shown always matches the letter appended.
     */
    public Button shiftButton,keyA, keyB, keyC, keyD, keyE, keyF, keyG, keyH, keyI, keyJ, keyK, keyL, keyM, keyN, keyO, keyP, keyQ, keyR, keyS, keyT, keyU, keyV, keyW, keyX, keyY, keyZ;
    /**
     * Name typed so far. buttonClick appends to it and then writes it to displayText, and the Done
     * key overwrites it with whatever displayText shows.
     */
    public String typedText;
    public TextView displayText;
    /**
     * Application-wide state: supplies baseUrl for both network calls, profileId for ctaNumber,
     * and avatarName for the request body.
     */
    public datos appData;
    /**
     * Sent as "cta" in the request; set once in onCreate and not changed afterwards.
     */
    public int ctaNumber;
    public ImageView avatarView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_perfil);
        // The cast requires the app's Application object to be a datos instance; any other
        // Application class makes it throw ClassCastException here.
        appData = (datos) getApplicationContext();
        // Integer division drops the last decimal digit of profileId, e.g. 57 / 10 = 5 and 9 / 10
        // = 0.
        ctaNumber=appData.profileId/10;
        avatarView=findViewById(R.id.imaagregar);
        // Starts empty rather than null; concatenating onto a null String would give "null"
        // followed by the first letter.
        typedText = "";


        // Each letter field must be bound before any click arrives, because buttonClick reads
        // these fields' tags, not the clicked view's.
        keyA = findViewById(R.id.teclaaa);
        keyB = findViewById(R.id.teclaba);
        keyC = findViewById(R.id.teclaca);
        keyD = findViewById(R.id.teclada);
        keyE = findViewById(R.id.teclaea);
        keyF = findViewById(R.id.teclafa);
        keyG = findViewById(R.id.teclaga);
        keyH = findViewById(R.id.teclaha);
        keyI = findViewById(R.id.teclaia);
        keyJ = findViewById(R.id.teclaja);
        keyK = findViewById(R.id.teclaka);
        keyL = findViewById(R.id.teclala);
        keyM = findViewById(R.id.teclama);
        keyN = findViewById(R.id.teclana);
        keyO = findViewById(R.id.teclaoa);
        keyP = findViewById(R.id.teclapa);
        keyQ = findViewById(R.id.teclaqa);
        keyR = findViewById(R.id.teclara);
        keyS = findViewById(R.id.teclasa);
        keyT = findViewById(R.id.teclata);
        keyU = findViewById(R.id.teclaua);
        keyV = findViewById(R.id.teclava);
        keyW = findViewById(R.id.teclawa);
        keyX = findViewById(R.id.teclaxa);
        keyY = findViewById(R.id.teclaya);
        keyZ = findViewById(R.id.teclaza);
        // The shift key's own label, "Mayus" or something else, is what decides which way the next
        // shift press switches the case.
        shiftButton=findViewById(R.id.teclamayusa);
        // Shows typedText after each editing key, and is the source the Done key reads the final
        // name from.
        displayText = findViewById(R.id.usuarioa);
        // Passes avatarView and the URL of avatar11.png under baseUrl to AvatarImageTask; the same
        // file name is later sent on to the editor as "savatar".
        new AvatarImageTask(avatarView).execute(appData.baseUrl+"avatars/avatar11.png");
        // Puts input focus on the A key when the screen opens.
        keyA.requestFocus();
    }

    /**
     * Dispatches a click by view id. Cases that end in break edit typedText and reach the final
     * setText; Done, Cancel, shift and unknown ids return early, so the display is not rewritten
     * for them. Example: with typedText "Ab" and key C tagged "min", a click on C gives "Abc",
     * which is then shown in displayText.
     */
    public void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.teclaaa:
                // getTag() is compared with "min"; a "mayus" tag set by shift, or any other tag
                // value, appends the upper-case letter instead.
                if(keyA.getTag().equals("min")){
                    typedText = typedText + "a";
                }else{
                    typedText = typedText + "A";
                }
                break;

            case R.id.teclaba:
                if(keyB.getTag().equals("min")){
                    typedText = typedText + "b";
                }else{
                    typedText = typedText + "B";
                }
                break;
            case R.id.teclaca:
                if(keyC.getTag().equals("min")){
                    typedText = typedText + "c";
                }else{
                    typedText = typedText + "C";
                }
                break;
            case R.id.teclada:
                if(keyD.getTag().equals("min")){
                    typedText = typedText + "d";
                }else{
                    typedText = typedText + "D";
                }
                break;
            case R.id.teclaea:
                if(keyE.getTag().equals("min")){
                    typedText = typedText + "e";
                }else{
                    typedText = typedText + "E";
                }
                break;
            case R.id.teclafa:
                if(keyF.getTag().equals("min")){
                    typedText = typedText + "f";
                }else{
                    typedText = typedText + "F";
                }
                break;
            case R.id.teclaga:
                if(keyG.getTag().equals("min")){
                    typedText = typedText + "g";
                }else{
                    typedText = typedText + "G";
                }
                break;
            case R.id.teclaha:
                if(keyH.getTag().equals("min")){
                    typedText = typedText + "h";
                }else{
                    typedText = typedText + "H";
                }
                break;
            case R.id.teclaia:
                if(keyI.getTag().equals("min")){
                    typedText = typedText + "i";
                }else{
                    typedText = typedText + "I";
                }
                break;
            case R.id.teclaja:
                if(keyJ.getTag().equals("min")){
                    typedText = typedText + "j";
                }else{
                    typedText = typedText + "J";
                }
                break;
            case R.id.teclaka:
                if(keyK.getTag().equals("min")){
                    typedText = typedText + "k";
                }else{
                    typedText = typedText + "K";
                }
                break;
            case R.id.teclala:
                if(keyL.getTag().equals("min")){
                    typedText = typedText + "l";
                }else{
                    typedText = typedText + "L";
                }
                break;
            case R.id.teclama:
                if(keyM.getTag().equals("min")){
                    typedText = typedText + "m";
                }else{
                    typedText = typedText + "M";
                }
                break;
            case R.id.teclana:
                if(keyN.getTag().equals("min")){
                    typedText = typedText + "n";
                }else{
                    typedText = typedText + "N";
                }
                break;
            case R.id.teclaoa:
                if(keyO.getTag().equals("min")){
                    typedText = typedText + "o";
                }else{
                    typedText = typedText + "O";
                }
                break;
            case R.id.teclapa:
                if(keyP.getTag().equals("min")){
                    typedText = typedText + "p";
                }else{
                    typedText = typedText + "P";
                }
                break;
            case R.id.teclaqa:
                if(keyQ.getTag().equals("min")){
                    typedText = typedText + "q";
                }else{
                    typedText = typedText + "Q";
                }
                break;
            case R.id.teclara:
                if(keyR.getTag().equals("min")){
                    typedText = typedText + "r";
                }else{
                    typedText = typedText + "R";
                }
                break;
            case R.id.teclasa:
                if(keyS.getTag().equals("min")){
                    typedText = typedText + "s";
                }else{
                    typedText = typedText + "S";
                }
                break;
            case R.id.teclata:
                if(keyT.getTag().equals("min")){
                    typedText = typedText + "t";
                }else{
                    typedText = typedText + "T";
                }
                break;
            case R.id.teclaua:
                if(keyU.getTag().equals("min")){
                    typedText = typedText + "u";
                }else{
                    typedText = typedText + "U";
                }
                break;
            case R.id.teclava:
                if(keyV.getTag().equals("min")){
                    typedText = typedText + "v";
                }else{
                    typedText = typedText + "V";
                }
                break;
            case R.id.teclawa:
                if(keyW.getTag().equals("min")){
                    typedText = typedText + "w";
                }else{
                    typedText = typedText + "W";
                }
                break;
            case R.id.teclaxa:
                if(keyX.getTag().equals("min")){
                    typedText = typedText + "x";
                }else{
                    typedText = typedText + "X";
                }
                break;
            case R.id.teclaya:
                if(keyY.getTag().equals("min")){
                    typedText = typedText + "y";
                }else{
                    typedText = typedText + "Y";
                }
                break;
            case R.id.teclaza:
                if(keyZ.getTag().equals("min")){
                    typedText = typedText + "z";
                }else{
                    typedText = typedText + "Z";
                }
                break;
            // Digit keys have no case and ignore the shift state.
            case R.id.tecla1a:
                typedText = typedText + "1";
                break;
            case R.id.tecla2a:
                typedText = typedText + "2";
                break;
            case R.id.tecla3a:
                typedText = typedText + "3";
                break;
            case R.id.tecla4a:
                typedText = typedText + "4";
                break;
            case R.id.tecla5a:
                typedText = typedText + "5";
                break;
            case R.id.tecla6a:
                typedText = typedText + "6";
                break;
            case R.id.tecla7a:
                typedText = typedText + "7";
                break;
            case R.id.tecla8a:
                typedText = typedText + "8";
                break;
            case R.id.tecla9a:
                typedText = typedText + "9";
                break;
            case R.id.tecla0a:
                typedText = typedText + "0";
                break;
            // Backspace: drops the last character; an empty buffer is left as it is, since
            // substring(0, -1) would throw.
            case R.id.teclaeliminara:
                if (typedText.length() > 0) {
                    typedText = typedText.substring(0, typedText.length() - 1);
                }
                break;
            // Hyphen, apostrophe and space are appended as they are, whatever the shift state.
            case R.id.teclaguiona:
                typedText = typedText + "-";
                break;
            case R.id.teclaaposa:
                typedText = typedText + "'";
                break;
            // Clear: empties the buffer, and the setText at the end then blanks the display.
            case R.id.teclaclra:
                typedText = "";
                break;
            case R.id.teclaespacioa:
                typedText = typedText + " ";
                break;
            // Done: takes the name back from displayText, so what is submitted is exactly what the
            // display shows, then starts the upload. It returns before the final setText because
            // the buffer has not been edited.
            case R.id.teclahechoa:
                typedText = displayText.getText().toString();
                new AgregarUsuarioTask().execute();
                return;
            // Cancel closes the screen without sending anything.
            case R.id.teclacancelara:
                this.finish();
                return;
            // Toggles on the shift key's own label: "Mayus" switches every letter key to upper
            // case and relabels shift "Minus"; any other label switches all of them back to lower
            // case. Labels and tags change in the same step so the visible letters match what
            // buttonClick appends.
            case R.id.teclamayusa:
                if(shiftButton.getText().equals("Mayus")){
                    shiftButton.setText("Minus");
                    keyA.setText("A");
                    keyA.setTag("mayus");
                    keyB.setText("B");
                    keyB.setTag("mayus");
                    keyC.setText("C");
                    keyC.setTag("mayus");
                    keyD.setText("D");
                    keyD.setTag("mayus");
                    keyE.setText("E");
                    keyE.setTag("mayus");
                    keyF.setText("F");
                    keyF.setTag("mayus");
                    keyG.setText("G");
                    keyG.setTag("mayus");
                    keyH.setText("H");
                    keyH.setTag("mayus");
                    keyI.setText("I");
                    keyI.setTag("mayus");
                    keyJ.setText("J");
                    keyJ.setTag("mayus");
                    keyK.setText("K");
                    keyK.setTag("mayus");
                    keyL.setText("L");
                    keyL.setTag("mayus");
                    keyM.setText("M");
                    keyM.setTag("mayus");
                    keyN.setText("N");
                    keyN.setTag("mayus");
                    keyO.setText("O");
                    keyO.setTag("mayus");
                    keyP.setText("P");
                    keyP.setTag("mayus");
                    keyQ.setText("Q");
                    keyQ.setTag("mayus");
                    keyR.setText("R");
                    keyR.setTag("mayus");
                    keyS.setText("S");
                    keyS.setTag("mayus");
                    keyT.setText("T");
                    keyT.setTag("mayus");
                    keyU.setText("U");
                    keyU.setTag("mayus");
                    keyV.setText("V");
                    keyV.setTag("mayus");
                    keyW.setText("W");
                    keyW.setTag("mayus");
                    keyX.setText("X");
                    keyX.setTag("mayus");
                    keyY.setText("Y");
                    keyY.setTag("mayus");
                    keyZ.setText("Z");
                    keyZ.setTag("mayus");
                }else{
                    shiftButton.setText("Mayus");
                    keyA.setText("a");
                    keyA.setTag("min");
                    keyB.setText("b");
                    keyB.setTag("min");
                    keyC.setText("c");
                    keyC.setTag("min");
                    keyD.setText("d");
                    keyD.setTag("min");
                    keyE.setText("e");
                    keyE.setTag("min");
                    keyF.setText("f");
                    keyF.setTag("min");
                    keyG.setText("g");
                    keyG.setTag("min");
                    keyH.setText("h");
                    keyH.setTag("min");
                    keyI.setText("i");
                    keyI.setTag("min");
                    keyJ.setText("j");
                    keyJ.setTag("min");
                    keyK.setText("k");
                    keyK.setTag("min");
                    keyL.setText("l");
                    keyL.setTag("min");
                    keyM.setText("m");
                    keyM.setTag("min");
                    keyN.setText("n");
                    keyN.setTag("min");
                    keyO.setText("o");
                    keyO.setTag("min");
                    keyP.setText("p");
                    keyP.setTag("min");
                    keyQ.setText("q");
                    keyQ.setTag("min");
                    keyR.setText("r");
                    keyR.setTag("min");
                    keyS.setText("s");
                    keyS.setTag("min");
                    keyT.setText("t");
                    keyT.setTag("min");
                    keyU.setText("u");
                    keyU.setTag("min");
                    keyV.setText("v");
                    keyV.setTag("min");
                    keyW.setText("w");
                    keyW.setTag("min");
                    keyX.setText("x");
                    keyX.setTag("min");
                    keyY.setText("y");
                    keyY.setTag("min");
                    keyZ.setText("z");
                    keyZ.setTag("min");

                }
                // Only key labels and tags change, so typedText and the display are left
                // untouched.
                return;
            // Clicks from views with no matching case are ignored.
            default:
                return;
        }
        // Reached only by the break cases above, keeping displayText in step with the buffer.
        displayText.setText(typedText);
    }

    /**
     * Sends the new profile name on a background thread and, back on the main thread, turns a
     * numeric reply into the editor screen. doInBackground returns the reply text, or null on any
     * caught failure; onPostExecute treats anything that is not an integer as failure.
     */
    public final class AgregarUsuarioTask extends AsyncTask<Void, Void, String> {

        @Override
        public final String doInBackground(Void... params) {
            // The path is appended directly to baseUrl, so baseUrl has to end with "/" to yield a
            // separate path segment. The cast below holds only for an https URL; another scheme
            // throws ClassCastException, which none of the catch blocks handle.
            String urlString = appData.baseUrl + "xml5/agregarUsuarioPerfil.php";
            // Reply body: each line is trimmed and appended with no separator, so the lines "4"
            // and " 2 " arrive as "42".
            StringBuilder response = new StringBuilder();
            try {

                URL url = new URL(urlString);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                // Needed before getOutputStream so the connection accepts a request body for the
                // POST.
                connection.setDoOutput(true);

                // Crear el cuerpo de la solicitud
                JSONObject requestBody = new JSONObject();
                // Agregar parámetros requeridos al requestBody
                requestBody.put("cta", ctaNumber);
                // "c" carries appData.avatarName and "usuario" the name set by the Done key; "cta"
                // is written as a JSON number, not a string.
                requestBody.put("c", appData.avatarName);
                requestBody.put("usuario", typedText);

                String jsonInputString = requestBody.toString();
                // Enviar la solicitud
                try (OutputStream os = connection.getOutputStream()) {
                    // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Manejar la respuesta
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    // An HTTP error status makes getInputStream throw IOException, so such replies
                    // end in the catch blocks and yield null instead of a body.
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    // Any successful body is returned as it is, even non-numeric text;
                    // onPostExecute decides whether it is usable.
                    return response.toString();
                }
            } catch (MalformedURLException e) {
                // Each failure is only printed; control then falls through to the final return.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // null is the failure signal that onPostExecute turns into staying on this screen.
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Accepts only plain decimal text such as "42" or "-3". Trimming in doInBackground
            // strips surrounding spaces. A failed request (null) or any other reply leaves this
            // screen open, so Done can be pressed again.
            int perfil;
            try {
                perfil = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // Reached only with a parsed number; e.g. the reply "42" opens the editor with perfil
            // 42.
            Intent miIntent = new Intent(CrearPerfilActivity.this, EditarPerfilActivity.class);

            miIntent.putExtra("perfil",perfil);
            // The avatar file name is fixed to the same default image shown in onCreate, not taken
            // from appData.avatarName.
            miIntent.putExtra("savatar","avatar11.png");
            // Carries the name that was just sent, since the Done key set typedText right before
            // starting the task.
            miIntent.putExtra("navatar",typedText);
            // finish() only schedules the close, so this instance can still start the editor next,
            // and this screen does not stay behind it.
            CrearPerfilActivity.this.finish();
            // Iniciar la actividad usando startActivity()
            startActivity(miIntent);

        }
    }
}
