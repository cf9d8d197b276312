/*
 * Shows the thank-you screen after registration, with texts and an optional banner read from
 * AppSetup keys, plus a main button and a logout view. The two taps go to separate observers set
 * together by addObserver, and a banner tap records an ad-banner click and opens a configured URL
 * outside the app. It follows the same steps as the registration prompt but with the thanks keys
 * and an extra logout path.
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

public class VoteThanksForRegistrationFragment extends Fragment {
	private Observer registerObserver;
	private Observer logoutObserver;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.evrato_vote_auth0_thanks_for_registration_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView title = view.findViewById(R.id.vote_register_thanks_title);
		TextView info = view.findViewById(R.id.vote_register_thanks_info);
		title.setText(AppSetup.getString("text_vote_registration_register_thanks_title"));
		// The description and button label are parsed as HTML.
		info.setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_thanks_desciption")));

		Button button = view.findViewById(R.id.vote_register_thanks_button);
		button.setText(Html.fromHtml(AppSetup.getString("text_vote_registration_register_thanks_button")));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null observer makes the tap do nothing, as it does before addObserver is
				// called.
				if (registerObserver != null) {
					registerObserver.update(null, null);
				}
			}
		});

		// Tablets read a separate banner image key; with an empty value no image is loaded and the
		// banner gets no click handler.
		String bannerUrl = AppSetup.getString(RMApplication.isTablet ? "text_vote_registration_thanks_banner_image_tablet"  : "text_vote_registration_thanks_banner_image");
		if (!TextUtils.isEmpty(bannerUrl)) {
			Picasso.with(getContext()).load(UrlTools.fixUrl(bannerUrl)).into(((ImageView) view.findViewById(R.id.vote_register_thanks_banner)));
			View banner_view = view.findViewById(R.id.vote_register_thanks_banner);
			banner_view.setOnClickListener(v -> {
				// Tracked with the thanks-for-registration label plus the fixed image URL; the
				// page opened comes from the thanks banner_url key.
				RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK, GATracker.LABEL.THANKS_FOR_REGISTRATION + " " + UrlTools.fixUrl(bannerUrl));
				UrlTools.openUrlExternally(getActivity(), AppSetup.getString("text_vote_registration_thanks_banner_url"));
			});
		}

		View logout = view.findViewById(R.id.vote_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout view reports through its own observer, independent of the main
				// button.
				if (logoutObserver != null) {
					logoutObserver.update(null, null);
				}
			}
		});
	}

	/**
	 * Replaces both observers at once; passing null for either one disables that tap.
	 */
	public void addObserver(Observer registerObserver, Observer logoutObserver) {
		this.registerObserver = registerObserver;
		this.logoutObserver = logoutObserver;
	}
}
