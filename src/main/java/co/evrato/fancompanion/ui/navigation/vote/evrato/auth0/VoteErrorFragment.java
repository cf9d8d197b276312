package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;

import java.util.List;
import java.util.Observer;

public class VoteErrorFragment extends Fragment {
	private String title;
	private String text;
	private List<Pair<String, Observer>> buttons;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.evrato_vote_auth0_error_fragment, container, false);
	}

	/**
	 * Must be called before the view is created, and buttons must be non-null. Each pair is a
	 * label plus an observer called with update(null, null). A fragment that the system recreates
	 * is not given them again, so it shows nothing until the vote flow replaces it.
	 */
	public void init(String title, String text, List<Pair<String, Observer>> buttons) {
		this.title = title;
		this.text = text;
		this.buttons = buttons;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (buttons == null) {
			return;
		}

		TextView title = view.findViewById(R.id.title);
		TextView text = view.findViewById(R.id.text);
		title.setText(this.title);
		// The text is rendered as HTML.
		text.setText(Html.fromHtml(this.text));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout buttonsContainer = view.findViewById(R.id.buttons_container);
		for (Pair<String, Observer> pair : buttons) {

			// Inflated without a parent, so the container gives each button its default layout
			// params.
			View button = inflater.inflate(R.layout.vote_popup_button, null);
			Button button_text = button.findViewById(R.id.button);
			button_text.setText(pair.first);
			// Only the first button keeps the default background; later ones get button_cancel.
			// indexOf uses equals, so a pair equal to the first is styled as first.
			if (buttons.indexOf(pair) > 0) {
				button_text.setBackgroundResource(R.drawable.button_cancel);
			}
			button_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pair.second.update(null, null);
				}
			});
			buttonsContainer.addView(button);
		}
	}
}
