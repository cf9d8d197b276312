package co.evrato.mercury.views;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows the web addresses in its text as links.
 */
public class LinkedTextView extends TextView {

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.WEB_URLS);
    }
}
