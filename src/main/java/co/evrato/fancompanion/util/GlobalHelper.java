package co.evrato.fancompanion.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.DeviceTools;

public class GlobalHelper {

    /**
     * On tablets a shown dialog gets the fixed tablet width, keeping its height; phones keep the
     * default width.
     */
    public static void fixDialogWidth(Context context, Dialog dialog) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
            dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);
        }
    }

    /**
     * On tablets the grid takes the left third of the screen and the detail pane the rest.
     */
    public static int getTabletLeftPanelWidth(Activity activity) {
        return DeviceTools.getDeviceMetrics(activity).widthPixels / 3;
    }
}
