package co.evrato.mercury.tools;

import android.content.Context;
import android.widget.Toast;

public class PopupTools {

    /**
     * Must be called on the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
