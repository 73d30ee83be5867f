/*
 * Collects typed text from keys and hands it back to the activity that started it. Every key calls
 * buttonClick, which acts on the clicked view's id. Character keys append to cadena and redraw
 * searchText, and the delete key removes the last character. Cancel closes with no result, while
 * send returns the text under the extra "result" with RESULT_OK once it is at least three
 * characters long. onCreate resets cadena to empty, so each launch starts with no text.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * On-screen keyboard that builds a search text and returns it to the caller. cadena always holds
 * the same text that searchText shows.
 */
public class TecladoActivity extends Activity  {
    /**
     * Set in onCreate from the view with id buscart, and buttonClick writes each new text into it.
     */
    public TextView searchText;
    public String cadena;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_teclado);
        // searchText must exist in activity_teclado, because every key writes to it without a null
        // check.
        searchText = findViewById(R.id.buscart);
        // Starts empty, so the first key press gives a one-character text and the delete key does
        // nothing until then.
        cadena="";
        // Gives key focus to the a key, so D-pad or keyboard navigation starts there.
        findViewById(R.id.teclaa).requestFocus();

    }

    /**
     * Shared click handler for all keys, in the public void form taking a View that Android's
     * android:onClick layout attribute requires. texto is only a scratch value, copied into cadena
     * or the result.
     */
    public void buttonClick(View view) {
        String texto="";
        switch (view.getId()) {
            // Each character case, whether letter, digit or space, builds the new text, stores it
            // in cadena and then shows it; for example cadena "ab" and the c key give "abc" in
            // both places.
            case R.id.teclaa:
                texto=cadena+"a";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclab:
                texto=cadena+"b";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclac:
                texto=cadena+"c";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclad:
                texto=cadena+"d";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclae:
                texto=cadena+"e";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclaf:
                texto=cadena+"f";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclag:
                texto=cadena+"g";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclah:
                texto=cadena+"h";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla0:
                texto=cadena+"0";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla1:
                texto=cadena+"1";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla2:
                texto=cadena+"2";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla3:
                texto=cadena+"3";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla4:
                texto=cadena+"4";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla5:
                texto=cadena+"5";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla6:
                texto=cadena+"6";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla7:
                texto=cadena+"7";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla8:
                texto=cadena+"8";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.tecla9:
                texto=cadena+"9";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclai:
                texto=cadena+"i";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclaj:
                texto=cadena+"j";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclak:
                texto=cadena+"k";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclal:
                texto=cadena+"l";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclam:
                texto=cadena+"m";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclan:
                texto=cadena+"n";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclao:
                texto=cadena+"o";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclap:
                texto=cadena+"p";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclaq:
                texto=cadena+"q";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclar:
                texto=cadena+"r";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclas:
                texto=cadena+"s";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclat:
                texto=cadena+"t";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclau:
                texto=cadena+"u";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclav:
                texto=cadena+"v";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclaw:
                texto=cadena+"w";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclax:
                texto=cadena+"x";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclay:
                texto=cadena+"y";
                cadena=texto;
                searchText.setText(texto);
                break;
            case R.id.teclaz:
                texto=cadena+"z";
                cadena=texto;
                searchText.setText(texto);
                break;
            // The space is added like any other character and counts toward the three-character
            // minimum, so "a b" can be sent.
            case R.id.teclaespacio:
                texto=cadena+" ";
                cadena=texto;
                searchText.setText(texto);
                break;
            // Removes the last character, so "abc" becomes "ab". On empty text the length check
            // skips substring, which would throw for an end index of -1.
            case R.id.teclaeliminar:
                texto=cadena;
                if (texto.length()>0) {
                    texto = texto.substring(0, texto.length() - 1);
                    cadena=texto;
                    searchText.setText(texto);
                }
                break;
            // Closes without setResult, so the caller receives RESULT_CANCELED and no data, and
            // the typed text is dropped.
            case R.id.teclacancelar:
                finish();
                break;
            // Sends only texts of three or more characters: "ab" (length 2) shows a toast and
            // keeps the screen open, while "abc" is returned.
            case R.id.teclaenviar:
                texto=cadena;
                if (texto.length()<3) {
                    Toast.makeText(getApplicationContext(), "El texto a buscar debe ser minimo 3 caracteres", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The caller must read the text from the "result" extra of the returned
                    // Intent.
                    intent.putExtra("result",texto);
                    setResult(Activity.RESULT_OK, intent);
                    // setResult is called before finish() so the result is delivered as the
                    // activity closes.
                    finish();

                }
                break;
            // Clicks from any view id not listed here are ignored and change nothing.
            default:
                break;
        }
    }
}
