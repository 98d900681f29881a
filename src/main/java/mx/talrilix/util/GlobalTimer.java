/*
 * Keeps two process-wide flags that gate user-triggered changes and restarts. A call clears a
 * flag, and a background timer sets it back to true after 30 seconds for changes or two minutes
 * for restarts. Callers read the flags through the getters. The setters overwrite them directly,
 * but a pending timer still sets its flag to true when it fires.
 */
package mx.talrilix.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import static android.content.ContentValues.TAG;

public class GlobalTimer {
    public static final String MENSAJE_2_MINU = "Espere unos minutos, su modem acaba de realizar un cambio";
    public static final String MENSAJE_30_SEG = "Espere unos minutos, su modem acaba de realizar un cambio.";
    private static boolean isAvalibleChanges = true;
    private static boolean isAvalibleRestart = true;

    public static void disableUserInteraction(){
        isAvalibleChanges = false;
        Log.d(TAG, "GLOBAL TIMER: " + isAvalibleChanges);
        // Each call starts a new daemon Timer and does not cancel earlier ones. Calls at 0 s and
        // 20 s therefore make the flag true again at 30 s, when the first task fires.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                isAvalibleChanges = true;
                Log.d(TAG, "GLOBAL TIMER: " + isAvalibleChanges);
            }
        }, 1000 * 30);
    }

    public static void disableRestart(){
        isAvalibleRestart = false;
        Log.d(TAG, "GLOBAL TIMER: " + isAvalibleRestart);
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                isAvalibleRestart = true;
                Log.d(TAG, "GLOBAL TIMER: " + isAvalibleRestart);
            }
        }, 1000 * 60 * 2);
    }

    public static boolean isIsAvalibleChanges() {
        return isAvalibleChanges;
    }

    public static void setIsAvalibleChanges(boolean isAvalibleChanges) {
        GlobalTimer.isAvalibleChanges = isAvalibleChanges;
    }

    public static boolean isIsAvalibleRestart() {
        return isAvalibleRestart;
    }

    public static void setIsAvalibleRestart(boolean isAvalibleRestart) {
        GlobalTimer.isAvalibleRestart = isAvalibleRestart;
    }
}
