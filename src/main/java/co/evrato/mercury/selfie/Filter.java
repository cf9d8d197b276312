package co.evrato.mercury.selfie;

/**
 * A selfie filter: a caption and the overlay image's URLs for phones and tablets.
 */
public class Filter {

	private final String caption;
	private final String phoneUrl;
	private final String tabletUrl;

	public Filter(String caption, String phoneUrl, String tabletUrl) {
		this.caption = caption;
		this.phoneUrl = phoneUrl;
		this.tabletUrl = tabletUrl;
	}

	public String getCaption() {
		return caption;
	}

	public String getPhoneUrl() {
		return phoneUrl;
	}

	public String getTabletUrl() {
		return tabletUrl;
	}
}
