package co.evrato.mercury.tools;

import android.text.Html;

public class HtmlTools {

    /**
     * Text that comes HTML-escaped (a tweet's "&amp;", "&lt;", "&gt;"), decoded for display, with
     * its line breaks kept.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence decodeUrl(String text) {
        return Html.fromHtml(text.replace("\n", "<br>"));
    }
}
