/*
 * Shows the vote registration prompt, with title, description, button label and optional banner
 * all read from AppSetup keys. A button tap notifies the single observer set by addObserver, and a
 * banner tap records an ad-banner click and opens a separately configured URL outside the app.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.Observer;

public class VoteLoginRegistrationFragment extends Fragment {
	private Observer observer;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.evrato_vote_auth0_register_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView title = view.findViewById(R.id.vote_register_title);
		TextView info = view.findViewById(R.id.vote_register_info);
		// The description and button label are parsed as HTML.
		title.setText(AppSetup.getString("text_vote_registration_register_title"));
		info.setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_description")));

		Button button = view.findViewById(R.id.vote_register_button);
		button.setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_button")));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps before addObserver is called do nothing.
				if (observer != null) {
					observer.update(null, null);
				}
			}
		});

		// Tablets read their own banner image key; with an empty value no image is loaded and the
		// banner gets no click handler.
		String bannerUrl = AppSetup.getString(RMApplication.isTablet ? "text_vote_registration_banner_image_tablet" : "text_vote_registration_banner_image");
		if (!TextUtils.isEmpty(bannerUrl)) {
			Picasso.with(getContext()).load(UrlTools.fixUrl(bannerUrl)).into(((ImageView) view.findViewById(R.id.vote_register_banner)));
			View banner_view = view.findViewById(R.id.vote_register_banner);
			banner_view.setOnClickListener(v -> {
				// The tracked label joins the register label and the fixed image URL, while the
				// page opened comes from the banner_url key.
				RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK, GATracker.LABEL.REGISTER + " " + UrlTools.fixUrl(bannerUrl));
				UrlTools.openUrlExternally(getActivity(), AppSetup.getString("text_vote_registration_banner_url"));
			});
		}
	}

	/**
	 * Holds one observer; a later call replaces the earlier one.
	 */
	public void addObserver(Observer observer) {
		this.observer = observer;
	}
}
