/*
 * Settings screen that shows the account, software, hours and model from the datos application
 * object. It lets the user pick the player with two radio buttons, saved under the "rep"
 * preference, and offers an update check. Leaving by back or by the regresar button compares the
 * player value loaded in onCreate with app.playerChoice. If it changed, mostrarMensaje shows a
 * dialog whose Ok ends the process; otherwise the activity just finishes.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.support.PrefsStore;
import app.support.UpdateChecker;

/**
 * reproductor keeps the player value as loaded. Comparing it with app.playerChoice tells whether
 * the user switched players on this screen.
 */
public class AjustesActivity extends Activity {
    public TextView cta, modelo, horario2, software;
    public datos app;
    public int horario;
    public Button buttonActualiza, regresar;
    public int reproductor;

    public RadioButton radio_vlc;

    @Override
    public final void onBackPressed() {
        // This is the same check as the regresar button, so both exits behave alike.
        if (reproductor != app.playerChoice)
            mostrarMensaje();
        else
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

        app = (datos) getApplicationContext();

        cta = findViewById(R.id.cta);
        modelo = findViewById(R.id.modelo);
        software = findViewById(R.id.software);
        horario2 = findViewById(R.id.horario2);

        Button buttonSubir = findViewById(R.id.buttonSubir);
        Button buttonBajar = findViewById(R.id.buttonBajar);
        Button buttonEnviar = findViewById(R.id.buttonEnviar);
        buttonActualiza = findViewById(R.id.buttonActualiza);

        regresar = findViewById(R.id.regresar);

        radio_vlc = findViewById(R.id.radio_vlc);
        RadioButton radio_exo = findViewById(R.id.radio_exo);
        // A value of 1 checks radio_vlc; any other value, including 0, checks radio_exo.
        reproductor = app.playerChoice;
        if(reproductor==1)
            radio_vlc.setChecked(true);
        else
            radio_exo.setChecked(true);
        // horario is copied once here, so later changes to app.hours do not appear on this screen.
        horario = app.hours;

        cta.setText("Cuenta: "+app.profileId);
        software.setText("Software: "+app.software);
        horario2.setText(horario+" Hrs");
        modelo.setText("Modelo: "+app.model);

        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reproductor != app.playerChoice)
                    mostrarMensaje();
                else
                    finish();
            }
        });

        buttonActualiza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is appended directly, so baseUrl must end with a slash.
                String ruta = app.baseUrl + "xml5/actualizacion.json";
                UpdateChecker.check(AjustesActivity.this, ruta);
            }
        });
    }

    /**
     * rep is stored even when the clicked button ends up unchecked, while app.playerChoice changes
     * only when it is checked. Unknown ids return without storing anything.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        String rep;
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_vlc:
                if (checked) {
                    app.playerChoice = 1;
                }
                rep = "1";
                break;
            case R.id.radio_exo:
                if (checked) {
                    app.playerChoice = 2;
                }
                rep = "2";
                break;
            default:
                return;
        }
        // The preference holds "1" or "2" as a string, matching the int written to
        // app.playerChoice.
        PrefsStore.putString(this , "rep",rep);
    }

    public final void mostrarMensaje() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cambios");
        builder.setMessage("Se hicieron cambios en el reproductor\nse cerrara la app");
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; Ok is its
        // only button and it ends the app.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // This kills the app's own process instead of finishing the activity, so no
                    // later lifecycle callback of this screen can be relied on.
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        builder.show();
    }
}
