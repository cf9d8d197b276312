/*
 * Keeps its text in the arguments bundle through newInstance and builds a bare centred TextView
 * from it, with no layout file.
 */
package co.evrato.mercury.fragm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page that shows one line of text in its centre.
 */
public class TextFragment extends Fragment {

    private static final String ARG_TEXT = "text";

    public static TextFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // The text is read from the arguments rather than from a field, so it survives the
        // fragment being recreated by the system.
        textView.setText(getArguments().getString(ARG_TEXT));
        return textView;
    }
}
