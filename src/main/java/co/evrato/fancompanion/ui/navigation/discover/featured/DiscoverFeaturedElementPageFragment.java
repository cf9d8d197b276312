/*
 * One pager page that shows a featured element's title and content-type decoration and reports
 * taps as its position. newInstance stores title, type and position in the arguments, and onCreate
 * reads them back with defaults. onViewCreated finds the views, then binds the text and the
 * decoration through GridCellDecorator. The listener lives only in a field: newInstance or
 * setListener sets it, and onDestroy clears it.
 */
package co.evrato.fancompanion.ui.navigation.discover.featured;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.helper.GridCellDecorator;

public class DiscoverFeaturedElementPageFragment extends Fragment
{
    /**
     * Keys of the arguments bundle written by newInstance and read in onCreate.
     */
    private static final String ELEMENT_TITLE_KEY = "ELEMENT_TITLE_KEY";
    private static final String ELEMENT_TYPE_KEY = "ELEMENT_TYPE_KEY";
    private static final String ELEMENT_POSITION_KEY = "ELEMENT_POSITION_KEY";

    private String title;
    private String contentType;
    /**
     * Defaults to -1 when the arguments lack it, and onCellClick ignores taps while it is
     * negative.
     */
    private int position;

    private ItemClickListener listener;

    private TextView titleView;
    private ImageView playIcon;
    private ImageView gradientView;

    /**
     * Title, type and position go into the arguments bundle, but the listener is only set on this
     * instance. The adapter sets it again on a page that the system recreates.
     */
    public static DiscoverFeaturedElementPageFragment newInstance(String title, String contentType, int position, ItemClickListener itemClickListener)
    {
        DiscoverFeaturedElementPageFragment fragment = new DiscoverFeaturedElementPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ELEMENT_TITLE_KEY, title);
        bundle.putString(ELEMENT_TYPE_KEY, contentType);
        bundle.putInt(ELEMENT_POSITION_KEY, position);
        fragment.setArguments(bundle);
        fragment.setListener(itemClickListener);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // A missing or null title or type becomes an empty string, and a missing position
            // becomes -1; with no arguments at all, title and type stay null and position stays 0.
            title = getArguments().getString(ELEMENT_TITLE_KEY, "");
            contentType = getArguments().getString(ELEMENT_TYPE_KEY, "");
            position = getArguments().getInt(ELEMENT_POSITION_KEY, -1);
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.discover_featured_cell, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because bindData writes into the views it looks up.
        initViews(view);
        bindData();
    }

    private void bindData()
    {
        titleView.setText(title);

        GridCellDecorator decorator = new GridCellDecorator();
        decorator.setTypeDecoration(contentType, gradientView, playIcon, null);
    }

    private void initViews(View view)
    {
        titleView = view.findViewById(R.id.title);
        playIcon = view.findViewById(R.id.ic_play);
        gradientView = view.findViewById(R.id.tintGradientView);
        // The whole cell root is clickable, not just the title.
        view.setOnClickListener(v -> onCellClick(v));
    }

    private void onCellClick(View view)
    {
        // No report without a listener or with the -1 default position.
        if (listener != null && position >= 0)
            this.listener.onItemClick(position);
    }

    /**
     * Package-private; newInstance and the adapter's instantiateItem call it.
     */
    void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Dropping the reference here means a destroyed page no longer points at the adapter.
        listener = null;
    }

    public interface ItemClickListener
    {
        void onItemClick(int position);
    }
}
