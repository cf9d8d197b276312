// Stand-in for ExoPlayer 2.4's DefaultDataSourceFactory. The stand-in player loads nothing, so no
// data source is ever made.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
