// Stand-in for ExoPlayer 2.4's TextRenderer: only its output interface, which receives captions.
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    private TextRenderer() {
    }

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
