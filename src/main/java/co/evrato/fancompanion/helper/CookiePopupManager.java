package co.evrato.fancompanion.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.PrefsTools;

/**
 * The cookie consent dialog. Accepting keeps the app and cookie versions it was shown for, so it
 * comes back only when either changes. Settings without a cookie version show nothing. Back
 * cancels the dialog and runs the cancel action, which may be set after the dialog shows.
 */
public class CookiePopupManager {

    private static final String KEY_ACCEPTED = "key_cookie_accepted_version";

    private final Activity activity;
    private DialogInterface.OnCancelListener onCancelAction;

    public CookiePopupManager(Activity activity) {
        this.activity = activity;
    }

    public void showIfRequired(String appVersion, String cookieVersion) {
        final String version = appVersion + "/" + cookieVersion;
        if (TextUtils.isEmpty(cookieVersion) || version.equals(PrefsTools.readString(KEY_ACCEPTED))) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(AppSetup.getString(AppSetup.KEY.COOKIE_TITLE))
                .setMessage(AppSetup.getString(AppSetup.KEY.COOKIE_BODY))
                .setPositiveButton(AppSetup.getString(AppSetup.KEY.COOKIE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsTools.writeString(KEY_ACCEPTED, version);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancelAction != null) {
                            onCancelAction.onCancel(dialog);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setOnCancelAction(DialogInterface.OnCancelListener onCancelAction) {
        this.onCancelAction = onCancelAction;
    }
}
