/*
 * Gives a single 100 ms vibration, but only when a context was supplied, the VIBRATE permission is
 * granted and the system returns a Vibrator; otherwise execute does nothing.
 */
package com.valvirel.watasiha.timestamp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

public class Vib {

    private final int VIB_LENGTH= 100;
    private Context context;

    public Vib(Context context){
        this.context = context;
    }

    public void execute(){
        if(context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null) {
                vibrator.vibrate(VIB_LENGTH);
            }
        }
    }
}
