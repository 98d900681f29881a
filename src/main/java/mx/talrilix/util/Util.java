package mx.talrilix.util;

import android.util.Patterns;

/**
 * Form checks of the log-in and registration screens.
 */
public class Util {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validateNoEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
