/*
 * Lets a user view and edit one profile: it shows the avatar and name, renames the profile with an
 * on-screen keyboard, and hands avatar changes and deletion to two other activities started for a
 * result. onCreate reads the profile id, avatar file name and name from the starting intent, loads
 * the image through AvatarImageTask and fills the name label. buttonClick is the shared click
 * handler: command buttons switch between the profile buttons and the keyboard grid, and character
 * keys append to typedName. The keyboard's done key copies the label into savedName and starts
 * SaveProfileTask, which posts the name as JSON to the server off the main thread.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Keeps two copies of the name: typedName, which every key press edits and the label shows, and
 * savedName, the last confirmed value that cancel restores. Whenever the four profile buttons are
 * visible the two are equal, because onCreate, cancel and done all set them equal before those
 * buttons show. So the child activities, which can only be opened from those buttons, always
 * receive the confirmed name.
 */
public class EditarPerfilActivity extends Activity {
    
    /**
     * Application object, read once in onCreate; it supplies baseUrl for the image and save URLs,
     * the profileId that accountCode is derived from, and the avatarName sent in the save request.
     */
    public datos appData;
    
    /**
     * Avatar file name, joined to baseUrl plus "avatars/" to form the image URL; it starts from
     * the "savatar" extra, is replaced when the avatar editor returns a new name, and is forwarded
     * to both child activities.
     */
    public String savedAvatar;
    /**
     * Name as received in the "navatar" extra; it is used only in onCreate to fill the label and
     * seed both name copies.
     */
    public String profileName;
    /**
     * Working copy edited by the keyboard; it is also the "navatar" extra given to child
     * activities and the "usuario" value sent by SaveProfileTask.
     */
    public String typedName;
    /**
     * Last confirmed name, set in onCreate and by the keyboard done key, and restored by the
     * cancel key.
     */
    public String savedName;
    
    /**
     * Read from the "perfil" extra, 0 when the extra is absent; forwarded to both child activities
     * and sent as "perfil" when saving.
     */
    public int profileId;
    /**
     * Sent as "cta" in the save request; computed once in onCreate from appData.profileId, not
     * from the profileId field.
     */
    public int accountCode;
    
    /**
     * Container of the on-screen keyboard; it is shown only while the name is being edited, and
     * always toggled opposite to the four profile buttons.
     */
    public LinearLayout gridLayout;
    public ImageView profileImage;
    public TextView nameView;
    /**
     * shiftButton's label, "Mayus" or "Minus", is the only record of the current keyboard case and
     * is read by the shift key itself.
     */
    public Button avatarButton, nameButton, doneButton, deleteButton, shiftButton;
    /**
     * Each letter key's tag, "min" or "mayus", decides which case its press appends; the tag must
     * already be set, by the layout or a shift press, before the key is first pressed, since
     * getTag() is dereferenced.
     */
    public Button keyA, keyB, keyC, keyD, keyE, keyF, keyG, keyH, keyI, keyJ, keyK, keyL, keyM;
    public Button keyN, keyO, keyP, keyQ, keyR, keyS, keyT, keyU, keyV, keyW, keyX, keyY, keyZ;
    
    
    /**
     * Request code 1 comes from the avatar editor and 2 from the delete screen; other codes and
     * any result other than RESULT_OK are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if(requestCode == 1) {        //Resultado de la actividad EditarAvatar
            
            if(resultCode == RESULT_OK) {
                
                // The avatar editor must put a "result" extra on RESULT_OK, because both data and
                // the string are dereferenced here; it holds either the new avatar file name or
                // "no".
                String result = data.getStringExtra("result");
                System.out.println(result + "\n\n");
                
                if(!result.contentEquals("no")) {        //El valor 'no' indica que no se ha cambiado el avatar
                    
                    // baseUrl is joined directly to "avatars/", so it must end with "/". If the
                    // download fails or the data is not an image, the image view is cleared.
                    // savedAvatar is updated either way.
                    new AvatarImageTask(profileImage).execute(appData.baseUrl + "avatars/" + result);
                    
                    // Storing the new file name means later launches of the avatar editor or
                    // delete screen receive the new avatar, not the one this screen opened with.
                    savedAvatar = result;
                }
            }
        }
        
        else if(requestCode == 2) {    //Resultado de la actividad BorrarPerfil
            
            if(resultCode == RESULT_OK) {
                
                // Only the value 2 closes this screen as well, returning to whatever started it;
                // any other value, including a missing extra read as 0, keeps it open.
                if(data.getIntExtra("result", 0) == 2) {
                    
                    finish();
                }
                
                System.out.println();
            }
        }
    }
    
    
    /**
     * The order matters: views are bound first because the listener and later lines use the
     * fields, the intent extras are read before the image URL and label are built, and the name
     * copies are seeded last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_editar_perfil);
        
        profileImage = findViewById(R.id.imagenperfil);
        nameView = findViewById(R.id.nombreusuario);
        
        // All 26 letter keys are kept in fields so the shift key can relabel and retag them later.
        keyA = findViewById(R.id.teclaa); keyB = findViewById(R.id.teclab);
        keyC = findViewById(R.id.teclac); keyD = findViewById(R.id.teclad);
        keyE = findViewById(R.id.teclae); keyF = findViewById(R.id.teclaf);
        keyG = findViewById(R.id.teclag); keyH = findViewById(R.id.teclah);
        keyI = findViewById(R.id.teclai); keyJ = findViewById(R.id.teclaj);
        keyK = findViewById(R.id.teclak); keyL = findViewById(R.id.teclal);
        keyM = findViewById(R.id.teclam); keyN = findViewById(R.id.teclan);
        keyO = findViewById(R.id.teclao); keyP = findViewById(R.id.teclap);
        keyQ = findViewById(R.id.teclaq); keyR = findViewById(R.id.teclar);
        keyS = findViewById(R.id.teclas); keyT = findViewById(R.id.teclat);
        keyU = findViewById(R.id.teclau); keyV = findViewById(R.id.teclav);
        keyW = findViewById(R.id.teclaw); keyX = findViewById(R.id.teclax);
        keyY = findViewById(R.id.teclay); keyZ = findViewById(R.id.teclaz);
        
        shiftButton = findViewById(R.id.teclamayus);
        
        nameButton = findViewById(R.id.bnombre);
        avatarButton = findViewById(R.id.bavatar);
        doneButton = findViewById(R.id.bhecho);
        deleteButton = findViewById(R.id.bborrar);
        
        gridLayout = findViewById(R.id.grid);
        
        Intent intent = getIntent();
        
        // Missing extras give 0 for the id and null for both strings.
        profileId = intent.getIntExtra("perfil", 0);
        savedAvatar = intent.getStringExtra("savatar");
        profileName = intent.getStringExtra("navatar");
        
        // The application must be declared as the datos class, otherwise this cast throws
        // ClassCastException.
        appData = ((datos) getApplicationContext());
        
        // Java integer division drops the last digit, so a profileId of 4073 gives 407, and a
        // single-digit id gives 0.
        accountCode = appData.profileId / 10;    //El código de cta se obtiene eliminando el último dígito del código del perfil
        
        System.out.println();
        
        // Opening the keyboard only swaps visibility; editing starts from the current typedName,
        // which at this point equals savedName.
        nameButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                System.out.println();
                
                nameButton.setVisibility(View.GONE);
                avatarButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                
                gridLayout.setVisibility(View.VISIBLE);    //Despliega el teclado
                
                keyA.requestFocus();    //El focus se da a la tecla A
            }
        });
        
        System.out.println();
        
        // The image is fetched in the background and shows once the download finishes.
        new AvatarImageTask(profileImage).execute(appData.baseUrl + "avatars/" + savedAvatar);
        // A null profileName leaves the label empty.
        nameView.setText(profileName);
        
        // Both copies start from the received name, so cancelling before any change restores
        // exactly this text.
        typedName = profileName;
        savedName = typedName;
    }
    
    
    /**
     * Dispatches on the clicked view's id in three switches: the first handles command keys and
     * picks the character for character keys, and the other two append that character. Example:
     * with the shift label at "Minus", the B key's tag is "mayus", so the first switch sets letter
     * to "B" and the third turns "An" into "AnB".
     */
    public void buttonClick(View view) {
        
        // Both start empty and are overwritten only by character keys, so no other id ever appends
        // anything.
        String key = "", letter = "";
        
        switch(view.getId()) {
            case R.id.bavatar:        //El botón de 'Cambiar avatar' abre la actividad para editar el avatar
                
                // The extras use the same keys this activity reads in onCreate, so the editor gets
                // the profile id, current avatar file and confirmed name; request code 1 routes
                // its result to the avatar branch of onActivityResult.
                Intent avatar = new Intent(this, editarAvatarActivity.class);
                avatar.putExtra("perfil", profileId);
                avatar.putExtra("savatar", savedAvatar);
                avatar.putExtra("navatar", typedName);
                
                startActivityForResult(avatar, 1);
                
                break;
            
            case R.id.bborrar:        //El botón 'Borrar perfil' abre la actividad para eliminar el perfil
                
                // Request code 2 routes this screen's result to the deletion branch of
                // onActivityResult.
                Intent eliminar = new Intent(this, BorrarPerfilActivity.class);
                eliminar.putExtra("perfil", profileId);
                eliminar.putExtra("savatar", savedAvatar);
                eliminar.putExtra("navatar", typedName);
                
                startActivityForResult(eliminar, 2);
                
                break;
            
            case R.id.bhecho:        //Finaliza perfiles
                
                // Closes without saving; only the keyboard's done key starts SaveProfileTask.
                finish();
                
                break;
            
            case R.id.teclaespacio:        //Opciones de teclado. El valor de la tecla es concatenado a la cadena. La tecla 'Minus/Mayus' hace un intercambio de todas las teclas de letra entre su versión minúscula o mayúscula
                
                key = " ";
                
                break;
            
            case R.id.teclaguion:
                
                key = "-";
                
                break;
            
            case R.id.teclaapos:
                
                key = "'";
                
                break;
            
            case R.id.teclamayus:
                
                System.out.println();
                
                // The label shows the case the keys will switch to: while it reads "Mayus" the
                // keys are lowercase, so this branch makes them uppercase and changes the label to
                // "Minus". Any other label falls to the else branch and makes them lowercase.
                if(shiftButton.getText().equals("Mayus")) {
                    
                    shiftButton.setText("Minus");
                    
                    keyA.setText("A");
                    // Text and tag change together because the letter cases read the tag, not the
                    // text; changing only the text would show capitals but still append lowercase.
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
                }
                
                else {
                    
                    // Mirror of the uppercase branch: labels become lowercase and tags "min",
                    // which the letter cases read to append lowercase.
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
                
                break;
            
            case R.id.teclaeliminar:        //Eliminar
                
                // The length check makes backspace on an empty name do nothing instead of calling
                // substring(0, -1), which would throw. Example: "Ana" becomes "An".
                if(typedName.length() > 0) {
                    
                    typedName = typedName.substring(0, typedName.length() - 1);
                }
                
                nameView.setText(typedName);
                
                break;
            
            case R.id.teclaclr:        //Borra todo el texto
                
                // Only the working copy is cleared; savedName is kept, so cancel can still bring
                // back the confirmed name.
                typedName = "";
                
                nameView.setText(typedName);
                
                break;
            
            case R.id.teclacancelar:        //La opción cancelar cierra el teclado y muestra el nombre sin cambios
                
                // Restores the profile view exactly as the done key does, but without saving
                // anything.
                nameButton.setVisibility(View.VISIBLE);
                avatarButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                
                gridLayout.setVisibility(View.GONE);
                
                // The label and the typed name go back to the confirmed name.
                typedName = savedName;
                nameView.setText(savedName);
                
                break;
            
            case R.id.teclahecho:    //Cierra el teclado, muestra los botones del perfil, guarda el usuario y muestra el nombre con los cambios anteriores
                
                System.out.println();
                
                // The label always holds typedName, since every edit sets both, so savedName and
                // typedName end up equal here.
                savedName = nameView.getText().toString();
                
                typedName = nameView.getText().toString();
                
                // The task reads typedName when its background method runs, not at this call; the
                // keyboard is hidden just below, so no key can change the name first. Nothing
                // waits for the reply, and the label keeps the new name whatever the server
                // answers.
                new SaveProfileTask().execute();
                
                nameButton.setVisibility(View.VISIBLE);
                avatarButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                
                gridLayout.setVisibility(View.GONE);
                
                break;
            
            case R.id.teclaa:    //Las teclas de letras simplemente concatenan el texto
                
                // Each letter case picks its case from the key's tag: "min" gives lowercase and
                // any other tag gives uppercase.
                if(keyA.getTag().equals("min")) {
                    
                    letter = "a";
                }
                
                else {
                    
                    letter = "A";
                }
                
                break;
            
            case R.id.teclab:
                
                if(keyB.getTag().equals("min")) {
                    
                    letter = "b";
                }
                
                else {
                    
                    letter = "B";
                }
                
                break;
            
            case R.id.teclac:
                
                if(keyC.getTag().equals("min")) {
                    
                    letter = "c";
                }
                
                else {
                    
                    letter = "C";
                }
                
                break;
            
            case R.id.teclad:
                
                if(keyD.getTag().equals("min")) {
                    
                    letter = "d";
                }
                
                else {
                    
                    letter = "D";
                }
                
                break;
            
            case R.id.teclae:
                
                if(keyE.getTag().equals("min")) {
                    
                    letter = "e";
                }
                
                else {
                    
                    letter = "E";
                }
                
                break;
            
            case R.id.teclaf:
                
                if(keyF.getTag().equals("min")) {
                    
                    letter = "f";
                }
                
                else {
                    
                    letter = "F";
                }
                
                break;
            
            case R.id.teclag:
                
                if(keyG.getTag().equals("min")) {
                    
                    letter = "g";
                }
                
                else {
                    
                    letter = "G";
                }
                
                break;
            
            case R.id.teclah:
                
                if(keyH.getTag().equals("min")) {
                    
                    letter = "h";
                }
                
                else {
                    
                    letter = "H";
                }
                
                break;
            
            case R.id.teclai:
                
                if(keyI.getTag().equals("min")) {
                    
                    letter = "i";
                }
                
                else {
                    
                    letter = "I";
                }
                
                break;
            
            case R.id.teclaj:
                
                if(keyJ.getTag().equals("min")) {
                    
                    letter = "j";
                }
                
                else {
                    
                    letter = "J";
                }
                
                break;
            
            case R.id.teclak:
                
                if(keyK.getTag().equals("min")) {
                    
                    letter = "k";
                }
                
                else {
                    
                    letter = "K";
                }
                
                break;
            
            case R.id.teclal:
                
                if(keyL.getTag().equals("min")) {
                    
                    letter = "l";
                }
                
                else {
                    
                    letter = "L";
                }
                
                break;
            
            case R.id.teclam:
                
                if(keyM.getTag().equals("min")) {
                    
                    letter = "m";
                }
                
                else {
                    
                    letter = "M";
                }
                
                break;
            
            case R.id.teclan:
                
                if(keyN.getTag().equals("min")) {
                    
                    letter = "n";
                }
                
                else {
                    
                    letter = "N";
                }
                
                break;
            
            case R.id.teclao:
                
                if(keyO.getTag().equals("min")) {
                    
                    letter = "o";
                }
                
                else {
                    
                    letter = "O";
                }
                
                break;
            
            case R.id.teclap:
                
                if(keyP.getTag().equals("min")) {
                    
                    letter = "p";
                }
                
                else {
                    
                    letter = "P";
                }
                
                break;
            
            case R.id.teclaq:
                
                if(keyQ.getTag().equals("min")) {
                    
                    letter = "q";
                }
                
                else {
                    
                    letter = "Q";
                }
                
                break;
            
            case R.id.teclar:
                
                if(keyR.getTag().equals("min")) {
                    
                    letter = "r";
                }
                
                else {
                    
                    letter = "R";
                }
                
                break;
            
            case R.id.teclas:
                
                if(keyS.getTag().equals("min")) {
                    
                    letter = "s";
                }
                
                else {
                    
                    letter = "S";
                }
                
                break;
            
            case R.id.teclat:
                
                if(keyT.getTag().equals("min")) {
                    
                    letter = "t";
                }
                
                else {
                    
                    letter = "T";
                }
                
                break;
            
            case R.id.teclau:
                
                if(keyU.getTag().equals("min")) {
                    
                    letter = "u";
                }
                
                else {
                    
                    letter = "U";
                }
                
                break;
            
            case R.id.teclav:
                
                if(keyV.getTag().equals("min")) {
                    
                    letter = "v";
                }
                
                else {
                    
                    letter = "V";
                }
                
                break;
            
            case R.id.teclaw:
                
                if(keyW.getTag().equals("min")) {
                    
                    letter = "w";
                }
                
                else {
                    
                    letter = "W";
                }
                
                break;
            
            case R.id.teclax:
                
                if(keyX.getTag().equals("min")) {
                    
                    letter = "x";
                }
                
                else {
                    
                    letter = "X";
                }
                
                break;
            
            case R.id.teclay:
                
                if(keyY.getTag().equals("min")) {
                    
                    letter = "y";
                }
                
                else {
                    
                    letter = "Y";
                }
                
                break;
            
            case R.id.teclaz:
                
                if(keyZ.getTag().equals("min")) {
                    
                    letter = "z";
                }
                
                else {
                    
                    letter = "Z";
                }
                
                break;
            
            // Digit keys, like space, hyphen and apostrophe, fill key rather than letter and are
            // appended by the second switch.
            case R.id.tecla0:
                
                key = "0";
                
                break;
            
            case R.id.tecla1:
                
                key = "1";
                
                break;
            
            case R.id.tecla2:
                
                key = "2";
                
                break;
            
            case R.id.tecla3:
                
                key = "3";
                
                break;
            
            case R.id.tecla4:
                
                key = "4";
                
                break;
            
            case R.id.tecla5:
                
                key = "5";
                
                break;
            
            case R.id.tecla6:
                
                key = "6";
                
                break;
            
            case R.id.tecla7:
                
                key = "7";
                
                break;
            
            case R.id.tecla8:
                
                key = "8";
                
                break;
            
            case R.id.tecla9:
                
                key = "9";
                
                break;
        }
        
        // This switch and the next run only after the first switch has set key or letter. They list
        // only character ids, so command buttons never append the empty strings.
        switch(view.getId()) {
            
            case R.id.teclaespacio:
            case R.id.teclaguion:
            case R.id.teclaapos:
            case R.id.tecla0:
            case R.id.tecla1:
            case R.id.tecla2:
            case R.id.tecla3:
            case R.id.tecla4:
            case R.id.tecla5:
            case R.id.tecla6:
            case R.id.tecla7:
            case R.id.tecla8:
            case R.id.tecla9:
                
                // Example: with "Ana" typed, the hyphen key makes both typedName and the label
                // read "Ana-".
                typedName += key;
                nameView.setText(typedName);
        }
        
        // The letter keys append letter rather than key. letter was filled in by the first switch
        // from the key's current case tag.
        switch(view.getId()) {
            
            case R.id.teclaa:
            case R.id.teclab:
            case R.id.teclac:
            case R.id.teclad:
            case R.id.teclae:
            case R.id.teclaf:
            case R.id.teclag:
            case R.id.teclah:
            case R.id.teclai:
            case R.id.teclaj:
            case R.id.teclak:
            case R.id.teclal:
            case R.id.teclam:
            case R.id.teclan:
            case R.id.teclao:
            case R.id.teclap:
            case R.id.teclaq:
            case R.id.teclar:
            case R.id.teclas:
            case R.id.teclat:
            case R.id.teclau:
            case R.id.teclav:
            case R.id.teclaw:
            case R.id.teclax:
            case R.id.teclay:
            case R.id.teclaz:
                
                // Example: with "Ana" typed and the tags at "min", the e key makes the name
                // "Anae".
                typedName += letter;
                nameView.setText(typedName);
        }
    }
    
    
    /**
     * Posts the profile name to the server on a background thread. doInBackground returns the
     * reply body, or null after any caught failure; the activity does not use that value.
     */
    public final class SaveProfileTask extends AsyncTask<Void, Void, String> {
        
        /**
         * Reads typedName, profileId, accountCode and appData from the enclosing activity at the
         * moment it runs.
         */
        public final String doInBackground(Void... params) {
            
            // baseUrl must use the https scheme, because the connection is cast to
            // HttpsURLConnection and a plain http connection would throw a ClassCastException that
            // none of the catches below handle.
            String url = appData.baseUrl + "xml5/grabarPerfil.php";
            
            try {
                
                HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                // The JSON body is declared as UTF-8 here and encoded as UTF-8 below, so the
                // header and the bytes agree.
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");
                // setDoOutput(true) is needed before getOutputStream can be used to send a request
                // body.
                conn.setDoOutput(true);
                
                // Four fields are sent; for example profileId 4073, accountCode 407 and a name of
                // "Ana" give "perfil":4073, "cta":407 and "usuario":"Ana", with "c" taken from
                // appData.avatarName.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cta", accountCode);
                jsonObject.put("c", appData.avatarName);
                jsonObject.put("perfil", profileId);
                jsonObject.put("usuario", typedName);
                
                String data = jsonObject.toString();
                
                System.out.println();
                
                // try-with-resources closes the stream after the write, so the whole body is sent
                // before the response is read.
                try(OutputStream os = conn.getOutputStream()) {
                    
                    byte[] in = data.getBytes("utf-8");
                    os.write(in, 0, in.length);
                }
                
                // For an HTTP error status, getInputStream throws an IOException, which reaches
                // the IOException catch and makes the task return null.
                try(BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    
                    // Each line is trimmed and joined with no separator, so a reply of "  ok " and
                    // "1" becomes "ok1".
                    while ((responseLine = br.readLine()) != null) {
                        
                        response.append(responseLine.trim());
                    }
                    
                    return response.toString();
                }
            }
            
            catch (MalformedURLException e) {
                // MalformedURLException and ProtocolException extend IOException, so they must be
                // caught before the IOException catch or the code would not compile; each failure
                // prints its stack trace and yields null.
                e.printStackTrace();
                
                return null;
            }
            
            catch (ProtocolException e) {
                e.printStackTrace();
                
                return null;
            }
            
            catch (IOException e) {
                // Covers connection, write and read failures, as well as the HTTP error statuses
                // that make getInputStream throw.
                e.printStackTrace();
                
                return null;
            }
            
            catch (JSONException e) {
                // Thrown by JSONObject.put while the body is being built, before any bytes are
                // sent.
                e.printStackTrace();
                
                return null;
            }
        }
        
        /**
         * Runs on the main thread once doInBackground has finished; result is null after a failure
         * and is not used to update the screen.
         */
        public final void onPostExecute(String result) {
            
            super.onPostExecute(result);
            
            System.out.println();
        }
    }
}
