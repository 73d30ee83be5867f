/*
 * A four-digit PIN entry screen that checks the typed digits against the user id held by the
 * application object. Each digit button appends to pin and raises pinLength, then updatePinCircles
 * fills the indicator circle matching the new length. Delete and clear undo digits and empty the
 * circles in step. The screen always finishes with RESULT_OK, and the caller tells outcomes apart
 * by the "result" extra: "entro" for a matching PIN, "no" when back is pressed.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class PinActivity extends Activity {
    /**
     * The four indicator circles, filled left to right: circle1 for the first digit through
     * circle4 for the fourth.
     */
    public ImageView circle1, circle2, circle3, circle4;
    public Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, clearButton, deleteButton, submitButton;
    public datos appData;
    /**
     * pin and pinLength are kept equal in length by every handler, with pinLength ranging from 0
     * to 4.
     */
    public String pin = "";
    public int pinLength = 0;

    /**
     * Shown when a fifth digit is attempted; the digit handlers leave pin unchanged in that case.
     */
    public static void showDigitLimitToast(PinActivity activity) {
        Toast.makeText(activity.getApplicationContext(), "Se excedio el numero de digitos", Toast.LENGTH_SHORT).show();
    }

    // Marca como lleno el círculo correspondiente al último dígito introducido
    public static void updatePinCircles(PinActivity activity) {
        // Reads pinLength after the digit handler has already incremented it, so only the newly
        // reached circle is filled; earlier circles are already full, and lengths outside 1 to 4
        // match no case.
        switch (activity.pinLength) {
            case 1: activity.circle1.setImageResource(R.drawable.circle2); break;
            case 2: activity.circle2.setImageResource(R.drawable.circle2); break;
            case 3: activity.circle3.setImageResource(R.drawable.circle2); break;
            case 4: activity.circle4.setImageResource(R.drawable.circle2); break;
        }
    }

    /**
     * Backing out still reports RESULT_OK, so the caller must read the "result" extra ("no")
     * rather than the result code to see that no PIN was accepted.
     */
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        // Colocar el resultado de la actividad en el intent
        intent.putExtra("result", "no");
        // Establecer el resultado de la actividad
        setResult(Activity.RESULT_OK, intent);
        // Terminar la actividad
        finish();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        // The application object must be of type datos, otherwise this cast throws
        // ClassCastException and the screen fails to open.
        appData=(datos)getApplicationContext();
        circle1=findViewById(R.id.imageview_circle1);
        circle2=findViewById(R.id.imageview_circle2);
        circle3=findViewById(R.id.imageview_circle3);
        circle4=findViewById(R.id.imageview_circle4);
        button1 = findViewById(R.id.tecla1pi);
        button2 = findViewById(R.id.tecla2pi);
        button3 = findViewById(R.id.tecla3pi);
        button4 = findViewById(R.id.tecla4pi);
        button5 = findViewById(R.id.tecla5pi);
        button6 = findViewById(R.id.tecla6pi);
        button7 = findViewById(R.id.tecla7pi);
        button8 = findViewById(R.id.tecla8pi);
        button9 = findViewById(R.id.tecla9pi);
        button0 = findViewById(R.id.tecla0pi);
        clearButton = findViewById(R.id.teclaCLRpi);
        deleteButton = findViewById(R.id.teclaDELpi);
        submitButton = findViewById(R.id.teclaENVIARpi);
        // Every digit handler follows the same steps: increment first, then undo the increment
        // back to 4 and show the toast if the limit is passed. For example, with "1234" entered,
        // pressing 1 makes pinLength 5, which is reset to 4, and pin stays "1234".
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "1";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        // Same steps as button1, appending "2".
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "2";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "3";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "4";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "5";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "6";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "7";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "8";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "9";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        // Same steps as button1, appending "0"; a zero may lead the PIN and still counts as a
        // digit and a filled circle.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinLength++;
                if (pinLength > 4) {
                    pinLength = 4;
                    showDigitLimitToast(PinActivity.this);
                } else {
                    pin += "0";
                    updatePinCircles(PinActivity.this);
                }
            }
        });
        // Resets both counters and all four circles together, so the next digit starts again from
        // circle1.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin = "";
                pinLength = 0;
                circle1.setImageResource(R.drawable.circle);
                circle2.setImageResource(R.drawable.circle);
                circle3.setImageResource(R.drawable.circle);
                circle4.setImageResource(R.drawable.circle);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decrement comes before the check, so on an empty PIN it drops to -1 and is
                // put back to 0 without touching pin; substring is therefore never called on an
                // empty string.
                pinLength--;
                if (pinLength < 0) {
                    pinLength = 0;
                } else {
                    pin = pin.substring(0, pin.length() - 1);
                    // Switches on the new length, emptying the circle just past it. For example,
                    // deleting from three digits gives pinLength 2 and empties circle3.
                    switch (pinLength) {
                        case 3: circle4.setImageResource(R.drawable.circle); break;
                        case 2: circle3.setImageResource(R.drawable.circle); break;
                        case 1: circle2.setImageResource(R.drawable.circle); break;
                        case 0: circle1.setImageResource(R.drawable.circle); break;
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the parse below, since an empty pin has no number to read.
                if(pin.length()>0) {
                    // Compares as a number, so leading zeros are ignored: "0042" parses to 42 and
                    // matches a userId of 42. With at most four digits the parse cannot overflow.
                    if (Integer.parseInt(pin) == appData.userId) {
                        // A match returns "entro" to the caller and closes the screen.
                        Intent intent = new Intent();
                        // Colocar el resultado de la actividad en el intent
                        intent.putExtra("result", "entro");
                        // Establecer el resultado de la actividad
                        setResult(Activity.RESULT_OK, intent);
                        // Terminar la actividad
                        finish();
                    } else {
                        // The entered digits stay in place after a mismatch; the user must delete
                        // or clear them to try again.
                        Toast.makeText(getApplicationContext(), "Pin Incorrecto", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "No Introdujo Numeros", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Establecer el enfoque en el primer botón (Button1)
        button1.requestFocus();

    }
}
