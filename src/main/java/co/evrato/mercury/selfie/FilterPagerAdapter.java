/*
 * Serves a ViewPager. Each page is a bare ImageView that instantiateItem adds to the container and
 * destroyItem removes. The ImageView itself is the page's key object, which isViewFromObject
 * matches by identity. The filter list is held as given, and getFilter lets the screen look up the
 * filter under the current page.
 */
package co.evrato.mercury.selfie;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per selfie filter, showing its overlay image: the tablet image on tablets, the phone
 * image otherwise.
 */
public class FilterPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Filter> filters;
    /**
     * Set once at construction, so every page loads the same variant of the image.
     */
    private final boolean tablet;

    public FilterPagerAdapter(Context context, ArrayList<Filter> filters, boolean tablet) {
        this.context = context;
        this.filters = filters;
        this.tablet = tablet;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    public Filter getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Filter filter = filters.get(position);
        ImageView image = new ImageView(context);
        // CENTER_CROP fills the whole page and trims the overflow, so the overlay shows no empty
        // bars.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context)
                .load(ImageHelper.fixUrl(tablet ? filter.getTabletUrl() : filter.getPhoneUrl()))
                .into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
