/*
 * Builds the explore menu screen from the list returned by AppSetup.getXploreMenu, one inflated
 * card per entry, skipping entries flagged secret unless a stored preference reveals them. Phones
 * stack the cards in one column, and tablets deal them alternately into two equal columns. A card
 * with sub-items expands or collapses its sub-item list with a height animation and a rotating
 * arrow. A card without sub-items, or a tapped sub-item, goes to openMenuItem, which forwards it
 * to the hosting HomeActivity. One isAnimating flag and one pair of arrow animations are shared by
 * all cards.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class XploreMenuFragment extends Fragment {

	/**
	 * Parent that receives every generated card on phones, or the two column layouts on tablets.
	 */
	private LinearLayout itemsContainer;

	/**
	 * Pixel height of one sub-item row, read in loadMenuItems; createMenuItemView uses it both for
	 * the row params and to size the expand animation.
	 */
	private int subItemHeight;
	private LinearLayout.LayoutParams subItemLayoutParams;

	private AnimationTools.ResizeAnimation currentAnimation;
	/**
	 * Set at the start and cleared at the end of each expand or collapse. Because it lives on the
	 * fragment, a tap on any expandable card is ignored while any card is still animating.
	 */
	private boolean isAnimating = false;
	/**
	 * Shared by every card's arrow: it turns the arrow half a turn about its centre on expand, and
	 * rotateUpAnimation turns it back on collapse.
	 */
	private Animation rotateDownAnimation = new RotateAnimation(0.0f, 180.0f,
	                                                            Animation.RELATIVE_TO_SELF, 0.5f,
	                                                            Animation.RELATIVE_TO_SELF, 0.5f);
	private Animation rotateUpAnimation = new RotateAnimation(180.0f, 0.0f,
	                                                          Animation.RELATIVE_TO_SELF, 0.5f,
	                                                          Animation.RELATIVE_TO_SELF, 0.5f);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_xplore, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		itemsContainer = view.findViewById(R.id.items);
		// Drops whatever children the inflated layout holds, so only the generated cards appear.
		itemsContainer.removeAllViews();

		// The 210 ms duration matches the resize animation, so the arrow and the list finish
		// together; fill-after keeps the arrow at its end angle instead of snapping back.
		rotateDownAnimation.setDuration(210);
		rotateDownAnimation.setFillAfter(true);
		rotateDownAnimation.setFillEnabled(true);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());

		rotateUpAnimation.setDuration(210);
		rotateUpAnimation.setFillAfter(true);
		rotateUpAnimation.setFillEnabled(true);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());

		// Runs after the arrow animations are configured, since the cards built here reference
		// them.
		loadMenuItems();
	}

	private void loadMenuItems() {
		List<AppSetup.XploreMenuItem> mainMenuItems;
		// Any exception while reading the menu leaves an empty list, so the screen shows no cards
		// rather than failing.
		try {
			mainMenuItems = AppSetup.getXploreMenu();
		} catch (Exception e) {
			mainMenuItems = new ArrayList<>();
		}

		subItemHeight = getResources().getDimensionPixelSize(R.dimen.xplore_menu_sub_item_height);
		subItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subItemHeight);

		// Boolean.valueOf yields true only for "true" in any letter case; a missing or empty
		// preference keeps secret items hidden.
		boolean showHiddenElements = false;
		String spRevealElements = PrefsTools.readString("key_menu_show_hidden_elements");
		if (!TextUtils.isEmpty(spRevealElements)) {
			showHiddenElements = Boolean.valueOf(spRevealElements);
		}
		// Phone layout adds one card per visible item straight to the container, in list order,
		// each with a large bottom margin.
		if (!RMApplication.isTablet) {
			LinearLayout.LayoutParams lParamsItems = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int itemSpace = getResources().getDimensionPixelSize(R.dimen.margin_large);
			lParamsItems.bottomMargin = itemSpace;
			for (int i = 0; i < mainMenuItems.size(); i++) {
				AppSetup.XploreMenuItem item = mainMenuItems.get(i);
				if (!item.secret || showHiddenElements) {
					View xploreMenuItem = createMenuItemView(item);
					itemsContainer.addView(xploreMenuItem, lParamsItems);
				}
			}
		} else {
			// Filtering happens first so the columns are dealt from visible items only, and the
			// alternation has no gaps where hidden items would be.
			ArrayList<AppSetup.XploreMenuItem> showingMenuItems = new ArrayList<>();
			for (AppSetup.XploreMenuItem mainMenuItem : mainMenuItems) {
				if (!mainMenuItem.secret || showHiddenElements) {
					showingMenuItems.add(mainMenuItem);
				}
			}

			// tablets lay the items out in two columns, alternating between them
			int numberOfColumns = 2;
			itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
			int itemSpace = getResources().getDimensionPixelSize(R.dimen.margin_large);
			int colSpace = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
			int containerPadding = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
			itemsContainer.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);

			LinearLayout.LayoutParams lParamsItems = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParamsItems.bottomMargin = itemSpace;

			// Column c takes visible items c, c+2, c+4 and so on; with five items, column 0 gets
			// items 0, 2 and 4 and column 1 gets items 1 and 3.
			for (int colIndex = 0; colIndex < numberOfColumns; colIndex++) {
				LinearLayout columnLayout = new LinearLayout(getContext());
				columnLayout.setOrientation(LinearLayout.VERTICAL);
				// Zero width with weight 0.5 splits the row width equally between the two columns;
				// only the first column keeps a right margin, which forms the gap.
				LinearLayout.LayoutParams lParamsCols = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
				lParamsCols.rightMargin = colIndex == 1 ? 0 : colSpace;
				for (int itemIndex = colIndex; itemIndex < showingMenuItems.size(); itemIndex += numberOfColumns) {
					if (itemIndex < showingMenuItems.size()) {
						AppSetup.XploreMenuItem item = showingMenuItems.get(itemIndex);
						View menuItem = createMenuItemView(item);
						columnLayout.addView(menuItem, lParamsItems);
					}
				}
				itemsContainer.addView(columnLayout, lParamsCols);
			}
		}
	}

	/**
	 * Sub-item rows are built up front and their container starts GONE, so expanding only has to
	 * animate the height.
	 */
	private View createMenuItemView(final AppSetup.XploreMenuItem menuItem) {
		View itemView = View.inflate(getContext(), R.layout.menu_xplore_item, null);

		final ImageView backgroundView = itemView.findViewById(R.id.item_background);
		final TextView imageTextView = itemView.findViewById(R.id.image_text);
		final TextView itemTextView = itemView.findViewById(R.id.item_text);
		final ImageView expandIcon = itemView.findViewById(R.id.item_expand_icon);
		final LinearLayout subItemsContainer = itemView.findViewById(R.id.sub_items_container);
		subItemsContainer.setVisibility(View.GONE);

		View clickableLayout = itemView.findViewById(R.id.clickable_layout);
		clickableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuItem.subItems != null) {
					if (isAnimating) {
						return;
					}
					// Target height is one row height plus one pixel per sub-item; three sub-items
					// at 48 px give 3 × 49 = 147 px.
					int newSize = menuItem.subItems.size() * (subItemHeight + 1);
					// Visibility decides the direction: a GONE container expands and a visible one
					// collapses. The two branches pass the same two sizes in opposite order.
					if (subItemsContainer.getVisibility() != View.VISIBLE) {
						currentAnimation = new AnimationTools.ResizeAnimation(subItemsContainer, newSize, 0);
						currentAnimation.setDuration(210);
						subItemsContainer.startAnimation(currentAnimation);
						currentAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// The container turns visible at the start of expansion so the
								// growing height is seen; the collapse branch hides it only at the
								// end, after shrinking.
								subItemsContainer.setVisibility(View.VISIBLE);
								isAnimating = true;
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								isAnimating = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						expandIcon.startAnimation(rotateDownAnimation);
					} else {
						currentAnimation = new AnimationTools.ResizeAnimation(subItemsContainer, 0, newSize);
						currentAnimation.setDuration(210);
						subItemsContainer.startAnimation(currentAnimation);
						currentAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								isAnimating = true;
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								subItemsContainer.setVisibility(View.GONE);
								isAnimating = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						expandIcon.startAnimation(rotateUpAnimation);
					}
				} else {
					openMenuItem(menuItem);
				}
			}
		});
		// The arrow appears only on cards that can expand.
		if (menuItem.subItems != null) {
			expandIcon.setVisibility(View.VISIBLE);
		} else {
			expandIcon.setVisibility(View.GONE);
		}
		itemTextView.setText(menuItem.caption);
		imageTextView.setText(menuItem.title);

		Picasso.with(getActivity())
				.load(UrlTools.fixUrl(menuItem.image))
				.into(backgroundView);

		if (menuItem.subItems != null) {
			// Each sub-item row opens its own entry through openMenuItem, and every row uses the
			// shared fixed-height params.
			for (final AppSetup.MenuItem item : menuItem.subItems) {
				View subItemView = View.inflate(getContext(), R.layout.menu_xplore_sub_item, null);
				TextView text = subItemView.findViewById(R.id.sub_item_text);
				text.setText(item.caption);
				subItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMenuItem(item);
					}
				});
				subItemsContainer.addView(subItemView, subItemLayoutParams);
			}
		}

		return itemView;
	}

	/**
	 * Only two types act. "webview" sends the activity a fresh item whose webviewUrl is the
	 * entry's uri, with type, caption and target copied. "uri" passes the uri to openAnyURI. Any
	 * other type, null included, does nothing, and the cast requires the host to be a
	 * HomeActivity.
	 */
	private void openMenuItem(AppSetup.MenuItem menuItem) {
		HomeActivity activity = (HomeActivity) getActivity();
		if ("webview".equals(menuItem.type)) {
			AppSetup.MenuItem intentItem = new AppSetup.MenuItem();
			intentItem.type = menuItem.type;
			intentItem.webviewUrl = menuItem.uri;
			intentItem.caption = menuItem.caption;
			intentItem.target = menuItem.target;
			activity.openMenuItem(intentItem);
		} else if ("uri".equals(menuItem.type)) {
			activity.openAnyURI(menuItem.uri);
		}
	}
}
