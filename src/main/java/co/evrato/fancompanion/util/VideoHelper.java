package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayer;

public class VideoHelper {

    private static final GridVideoPlayer gridVideoPlayer = new GridVideoPlayer();

    /**
     * The one player that the grid's autoplaying cells share.
     */
    public static GridVideoPlayer getGridVideoPlayer() {
        return gridVideoPlayer;
    }

    /**
     * The app's own video player is not part of this project, so the video goes to whatever app
     * plays video, and the ad and 360 options that player took have no use here. Coming back from
     * it counts as the video having ended: HomeActivity.onResume then shows the recommended videos.
     */
    public static void openExternalVideoPlayer(Activity activity, String url, boolean showAds, boolean is360, boolean firstLook) {
        activity.getSharedPreferences("VIDEO_SH", Context.MODE_PRIVATE).edit()
                .putBoolean("VIDEO_IS_ENDED_KEY", true)
                .apply();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(UrlTools.fixUrl(url)), "video/*");
        activity.startActivity(intent);
    }
}
