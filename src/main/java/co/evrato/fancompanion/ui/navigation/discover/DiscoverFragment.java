/*
 * Builds a discover screen. On a worker thread it fetches every configured category's elements in
 * one HTTP request and parses the JSON into lists keyed by category. Back on the UI thread it
 * shows a featured carousel, up to two featured tiles and one horizontal row per remaining
 * category. The entry whose key equals the carousel tag is taken out of the map before the rows
 * are built. A shared Handler auto-scrolls the carousel: resume, carousel setup and touch release
 * start it, while pause and touch down stop it. Element clicks resolve a GridCell and hand it to
 * the host HomeActivity's latest fragment.
 */
package co.evrato.fancompanion.ui.navigation.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.AppSetup.DiscoverCategory;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.helper.GridCellDecorator;
import co.evrato.fancompanion.ui.navigation.discover.featured.DiscoverFeaturedCategoryAdapter;
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper;
import co.evrato.fancompanion.ui.views.AnimateReplacingImageView;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.AspectRatioImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;

@SuppressWarnings({"MagicNumber", "FieldCanBeLocal"})
public class DiscoverFragment extends Fragment {

	private static final String TAG = "DiscoverFragment";

	private ProgressBar progressBar;

	private View featuredCarouselContainer;
	private ViewPager featuredCarouselPager;
	private AnimateReplacingImageView featuredCarouselImage;
	private IndefinitePagerIndicator featuredCarouselIndicator;

	// Used only for the auto-scroll runnable, so stopAutoScroll can clear everything posted on it.
	private Handler handler = new Handler();
	private ViewPager.OnPageChangeListener pageChangeListener;
	// Advances the carousel one page every 5000 ms and reposts itself, wrapping after the last
	// page. With 3 pages on page 2, nextItem becomes 3, which is greater than 2, so it resets to
	// 0. With no adapter it returns without reposting, which ends the loop.
	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			int nextItem = featuredCarouselPager.getCurrentItem()+1;
			if (featuredCarouselPager.getAdapter() != null) {
				nextItem = nextItem > featuredCarouselPager.getAdapter().getCount() - 1 ? 0 : nextItem;
			} else {
				return;
			}
			featuredCarouselPager.setCurrentItem(nextItem, true);
			handler.postDelayed(this, 5000);
		}
	};

	private View featuredTilesContainer;

	private CardView firstTileContainer;
	private CardView secondTileContainer;
	private AspectRatioImageView firstTileImage;
	private AspectRatioImageView secondTileImage;

	// Forwards a resolved GridCell to the latest fragment of the host activity; the cast assumes
	// the host is a HomeActivity.
	private DiscoverElementsHelper.DiscoverElementsSearcherListener elementSearcherListener
			= new DiscoverElementsHelper.DiscoverElementsSearcherListener() {
		@Override
		public void onElementFound(GridCell gridCell) {
			((HomeActivity)getActivity()).getLatestFragment().showElement(gridCell);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.discover_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// Content loads asynchronously after the views are bound, because the UI callbacks write
		// into the bound fields.
		loadContent(view);
	}

	private void bindViews(View view) {
		progressBar = view.findViewById(R.id.progress);

		featuredTilesContainer = view.findViewById(R.id.featured_tiles_container);
		firstTileContainer = view.findViewById(R.id.featured_tile_first_container);
		firstTileImage = view.findViewById(R.id.featured_tile_first_image);
		secondTileContainer = view.findViewById(R.id.featured_tile_second_container);
		secondTileImage = view.findViewById(R.id.featured_tile_second_image);
		firstTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		secondTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		featuredCarouselContainer = view.findViewById(R.id.featured_carousel_container);
		featuredCarouselPager = view.findViewById(R.id.featured_carousel_view_pager);
		featuredCarouselImage = view.findViewById(R.id.featured_carousel_image);
		featuredCarouselIndicator = view.findViewById(R.id.featured_carousel_indicator);
	}

	private void loadContent(View view) {
		// The configuration reads, the network request and the parsing all run off the UI thread.
		// Only the view updates are posted back.
		ThreadTools.getWorker().submit(new Runnable() {
			@Override
			public void run() {
				List<DiscoverCategory> discoverCategories = AppSetup.getDiscoverCategories();
				final Map<String, List<DiscoverElement>> categories = fetchDiscoverElements(discoverCategories);
				final String carouselTag = AppSetup.getDiscoverFeaturedCarouselTag();
				final int carouselMax = AppSetup.getDiscoverFeaturedMaxCarouselItems();

				final Pair<String, List<DiscoverElement>> carouselItems
						= extractCarouselEntry(categories, carouselTag, carouselMax);

				// If the fragment was detached while the request ran, getActivity() may be null,
				// so nothing is posted.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);

							// The carousel must be set up before anything else, because
							// extractCarouselEntry has already removed its category from the map
							// that addCategoryRows reads.
							showFeaturedCarousel(carouselItems);
							updateFeaturedTiles();
							addCategoryRows(view, categories);
						}
					});
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll runs only while the fragment is resumed. startAutoScroll returns without
		// posting until the pager has an adapter with pages.
		startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener exists only if a carousel was shown; without one the pager never had it
		// added.
		if (pageChangeListener != null) {
			featuredCarouselPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

	// Removes the entry whose map key equals carouselTag and returns it, with its list capped at
	// carouselMax items. A negative carouselMax means no cap, so 8 items with a max of 5 give the
	// first 5, while 8 items with -1 keep all 8. The result is null when no key matches or when
	// the matching list is null or empty. Even then the entry is removed, so it never becomes a
	// row.
	@Nullable
	private Pair<String, List<DiscoverElement>> extractCarouselEntry(Map<String, List<DiscoverElement>> categories, String carouselTag, int carouselMax) {
		@Nullable
		Pair<String, List<DiscoverElement>> carouselItems = null;
		Iterator<Map.Entry<String, List<DiscoverElement>>> iterator
				= categories.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<DiscoverElement>> entry = iterator.next();
			if (entry.getKey().equals(carouselTag)) {
				List<DiscoverElement> list = entry.getValue();
				if (list != null && !list.isEmpty()) {
					if (carouselMax >= 0 && list.size() > carouselMax) {
						// subList gives a view of the first carouselMax elements rather than a new
						// list.
						list = list.subList(0, carouselMax);
					}
					carouselItems = new Pair<>(entry.getKey(), list);
				}
				// Removal goes through the iterator, which is what allows changing the map during
				// the loop without a ConcurrentModificationException.
				iterator.remove();
			}
		}
		return carouselItems;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showFeaturedCarousel(@Nullable Pair<String, List<DiscoverElement>> carouselItems) {
		// A null entry hides the whole carousel area, so nothing else in the method runs and
		// auto-scroll never starts.
		if (carouselItems == null) {
			featuredCarouselContainer.setVisibility(View.GONE);
			return;
		} else {
			featuredCarouselContainer.setVisibility(View.VISIBLE);
		}

		final List<DiscoverElement> elements = carouselItems.second;
		DiscoverFeaturedCategoryAdapter adapter
				= new DiscoverFeaturedCategoryAdapter(getChildFragmentManager(),
				elements, new DiscoverFeaturedCategoryAdapter.ItemClickListener() {
			@Override
			public void onItemClick(DiscoverElement element) {
				DiscoverElementsHelper.getGridCell(element, elementSearcherListener);
			}
		});

		featuredCarouselPager.setClipToPadding(false);
		// Keeps up to three pages on each side of the current one alive in the child fragment
		// manager.
		featuredCarouselPager.setOffscreenPageLimit(3);
		featuredCarouselPager.setAdapter(adapter);
		featuredCarouselIndicator.attachToViewPager(featuredCarouselPager);

		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The guard skips positions beyond the element list, so no hero image is loaded
				// for them.
				if (position < elements.size()) {
					String imageUrl = UrlTools.fixUrl(elements.get(position).heroImageUrl);
					featuredCarouselImage.load(imageUrl);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		featuredCarouselPager.addOnPageChangeListener(pageChangeListener);
		// Called by hand once so that the hero image of the page already showing is loaded without
		// waiting for a swipe.
		pageChangeListener.onPageSelected(featuredCarouselPager.getCurrentItem());

		featuredCarouselPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Auto-scroll pauses while a finger is down and restarts, with a fresh 5000 ms
				// delay, on release or cancel.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						stopAutoScroll();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						startAutoScroll();
						break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still receives it
				// and handles swipes.
				return false;
			}
		});

		startAutoScroll();
	}

	private void startAutoScroll() {
		// Clearing first means repeated calls from resume, setup and touch release never run two
		// scroll loops in parallel.
		stopAutoScroll();
		if (isAdded() && featuredCarouselPager.getAdapter() != null
				&& featuredCarouselPager.getAdapter().getCount() > 0) {
			handler.postDelayed(autoScrollRunnable, 5000);
		}
	}

	private void stopAutoScroll() {
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	private void updateFeaturedTiles() {
		final String tile1Image = AppSetup.getFeatureTileImage("tile1_image");
		String tile2Image = AppSetup.getFeatureTileImage("tile2_image");
		final String tile1Url = AppSetup.getDiscoverFeaturedTileUrl("tile1_url");
		final String tile1Uri = AppSetup.getDiscoverFeaturedTileUrl("tile1_uri");
		final String tile2Url = AppSetup.getDiscoverFeaturedTileUrl("tile2_url");
		String tile2Uri = AppSetup.getDiscoverFeaturedTileUrl("tile2_uri");
		Boolean tilesEnabled = AppSetup.isDiscoverFeaturedTilesEnabled();

		// The tile area is hidden when both image values are empty or tiles are disabled. The tile
		// image values must not be null, since isEmpty is called on them, and tilesEnabled is
		// unboxed here.
		if (((tile1Image.isEmpty() && tile2Image.isEmpty()) || !tilesEnabled)) {
			featuredTilesContainer.setVisibility(View.GONE);
			return;
		} else {
			featuredTilesContainer.setVisibility(View.VISIBLE);
		}

		// Two images give square tiles. With only one image, both tiles use a 9:16 ratio, although
		// the tile without an image is hidden further down.
		if(!tile1Image.isEmpty() && !tile2Image.isEmpty()) {
			firstTileImage.setAspectRatio(1);
			secondTileImage.setAspectRatio(1);
		} else {
			firstTileImage.setAspectRatio(9.f/16);
			secondTileImage.setAspectRatio(9.f/16);
		}

		if (!tile1Image.isEmpty()) {
			Picasso.with(getActivity()).load(UrlTools.fixUrl(tile1Image)).into(firstTileImage);
			firstTileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty URI goes to the activity's URI handler, and an empty one falls
					// back to the tile URL. A null URI makes the click do nothing.
					if(tile1Uri != null) {
						if (!tile1Uri.isEmpty()) {
							openUri(tile1Uri);
						} else {
							openTileUrl(tile1Url);
						}
					}
				}
			});
		} else {
			firstTileContainer.setVisibility(View.GONE);
		}

		if (!tile2Image.isEmpty()) {
			Picasso.with(getActivity()).load(UrlTools.fixUrl(tile2Image)).into(secondTileImage);
			secondTileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tile2Uri != null) {
						if (!tile2Uri.isEmpty()) {
							openUri(tile2Uri);
						} else {
							openTileUrl(tile2Url);
						}
					}
				}
			});
		} else {
			secondTileContainer.setVisibility(View.GONE);
		}
	}

	private void openUri(String uri) {
		// getActivity() can be null once the fragment is detached, so the click is ignored in that
		// case.
		HomeActivity ac = (HomeActivity) getActivity();
		if (ac != null) {
			ac.openAnyURI(uri);
		}
	}

	private void openTileUrl(String tileUrl) {
		// Only the configured value "external" opens the browser; any other value opens the URL in
		// the app, using colorPrimaryDark.
		String urlTarget = AppSetup.getDiscoverFeaturedTileTarget("tile1_target");
		if(urlTarget.equals("external")){
			UrlTools.openUrlExternally(getActivity(), tileUrl);
		} else {
			UrlTools.openUrlInternally(getActivity(), tileUrl, R.color.colorPrimaryDark);
		}
	}

	// Sends one request covering all categories and reads each category's array from the "data"
	// object, under the key that getKeyForTag derives from its filter tag. Any exception, such as
	// a network failure, bad JSON or a missing key, is printed and stops the loop. Categories
	// parsed before the failure stay in the returned map, and later ones are absent.
	private Map<String, List<DiscoverElement>> fetchDiscoverElements(List<DiscoverCategory> discoverCategories) {
		Map<String, List<DiscoverElement>> result = new HashMap<>();
		try {
			String requestUrl = DiscoverElementsHelper.getRequest(discoverCategories);
			String httpResponse = HttpTools.httpGet(requestUrl);
			JsonElement element = GsonTools.getJsonParser().parse(httpResponse);

			JsonObject root = element.getAsJsonObject();
			JsonElement data = root.get("data");
			JsonObject dataObj = data.getAsJsonObject();

			for (DiscoverCategory discoverCategory : discoverCategories) {
				String key = DiscoverElementsHelper.getKeyForTag(discoverCategory.filter_by_tag);
				JsonElement categoryData = dataObj.get(key);
				JsonArray categoryArray = categoryData.getAsJsonArray();

				List<DiscoverElement> list = Enmasse.getGson().fromJson(categoryArray,
					new TypeToken<List<DiscoverElement>>() {}.getType());

				result.put(key, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void addCategoryRows(View view, Map<String, List<DiscoverElement>> map) {
		LinearLayout discoverContainer = view.findViewById(R.id.discover_container);
		// Clearing first means a second load does not duplicate rows.
		discoverContainer.removeAllViews();

		List<DiscoverCategory> discoverCategories = AppSetup.getDiscoverCategories();
		// Rows follow the sorted configuration order. Categories with no list in the map are
		// skipped, as are those with an empty list, which includes the carousel category after its
		// removal.
		sortCategories(discoverCategories);
		for (DiscoverCategory discoverCategory : discoverCategories) {
			List<DiscoverElement> category = map.get(DiscoverElementsHelper.getKeyForTag(discoverCategory.filter_by_tag));

			if (category != null && category.size() > 0) {
				discoverContainer.addView(createCategoryRow(discoverCategory, map));
			}
		}
	}

	private View createCategoryRow(final DiscoverCategory discoverCategory,
	                               final Map<String, List<DiscoverElement>> categories) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		View row = inflater.inflate(R.layout.discover_row, null);

		TextView label = row.findViewById(R.id.label);
		label.setText(discoverCategory.category_title);
		LinearLayout rowContainer = row.findViewById(R.id.discover_row_container);

		// The base horizontal gap is 5dp converted to pixels. Neighbouring cells therefore sit two
		// indents apart.
		final int indent = DeviceTools.dpToPx(5);

		List<DiscoverElement> allDiscoverElements = categories.get(DiscoverElementsHelper.getKeyForTag(discoverCategory.filter_by_tag));
		for (int i=0; i<allDiscoverElements.size(); i++) {
			DiscoverElement discoverElement = allDiscoverElements.get(i);
			View discoverElementCell = inflater.inflate(R.layout.discover_cell, null);

			ImageView cellImage = discoverElementCell.findViewById(R.id.cell_image);
			TextView cellText = discoverElementCell.findViewById(R.id.cell_text);
			ImageView cellContentTypeLabel = discoverElementCell.findViewById(R.id.cell_label);
			Picasso.with(getContext()).load(UrlTools.fixUrl(discoverElement.heroImageUrl)).into(cellImage);
			cellText.setText(discoverElement.title);

			ImageView cellGradient = discoverElementCell.findViewById(R.id.cell_gradient);
			GridCellDecorator decorator = new GridCellDecorator();
			decorator.setTypeDecoration(discoverElement.contentType, cellGradient, cellContentTypeLabel, null);

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			// The first cell gets a triple left margin and the cell at index 4 gets a triple right
			// margin, while the rest get one indent per side. With an indent of 10px, cell 0 has
			// margins 30/10 and cell 4 has margins 10/30.
			llParams.setMargins(i == 0 ? 3 * indent : indent, 0, i == 4 ? 3 * indent : indent, 0);
			discoverElementCell.setLayoutParams(llParams);

			rowContainer.addView(discoverElementCell);

			// The lambda captures this iteration's element, so each cell opens its own element.
			discoverElementCell.setOnClickListener((view) -> onElementClicked(discoverElement, view));
		}

		label.setText(discoverCategory.category_title);
		final String tag = discoverCategory.filter_by_tag;
		// See-all opens a list for this category's tag and order_by, titled with the category
		// title.
		row.findViewById(R.id.see_all).setOnClickListener((view) -> onSeeAllClicked(tag, discoverCategory, view));

		return row;
	}

	private void onElementClicked(DiscoverElement discoverElement, View view) {
		DiscoverElementsHelper.getGridCell(discoverElement, elementSearcherListener);
	}

	private void onSeeAllClicked(final String tag, DiscoverCategory discoverCategory, View view) {
		HomeActivity ac = (HomeActivity) getActivity();
		ac.getLatestFragment().showSeeAllFragment(tag, discoverCategory.order_by, false, discoverCategory.category_title);
	}

	// Sorts in place by each category's order value, read as an integer. If any category has a
	// null order, the list is left in configuration order. Values that are not numeric are logged
	// and treated as Integer.MAX_VALUE, so they sort last. For example, orders "2", "1", "x"
	// become "1", "2", "x". Collections.sort is stable, so ties keep their configured order.
	private void sortCategories(List<DiscoverCategory> discoverCategories) {
		for (DiscoverCategory discoverCategory : discoverCategories) {
			if (discoverCategory.order == null) {
				return;
			}
		}
		Collections.sort(discoverCategories, new Comparator<DiscoverCategory>() {
			@Override
			public int compare(DiscoverCategory lhs, DiscoverCategory rhs) {
				String orderLhs = lhs.order;
				String orderRhs = rhs.order;
				Integer lhsOrder;
				Integer rhsOrder;
				try {
					lhsOrder = Integer.valueOf(orderLhs);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					lhsOrder = Integer.MAX_VALUE;
				}
				try {
					rhsOrder = Integer.valueOf(orderRhs);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					rhsOrder = Integer.MAX_VALUE;
				}

				return lhsOrder.compareTo(rhsOrder);
			}
		});
	}
}
