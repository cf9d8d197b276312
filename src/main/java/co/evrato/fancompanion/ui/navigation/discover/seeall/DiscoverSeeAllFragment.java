/*
 * Screen that lists the elements of one tag in the two-column grid, taking tag, sort order, title
 * and an optional page size from its arguments. onViewCreated wires the views and the adapter,
 * then after a short delay loads elements by tag through DiscoverElementsHelper; the callback
 * hides the progress bar, shows the title and hands the list to the adapter. A tap runs from the
 * adapter's Observer to openElement, which resolves the element to a GridCell and asks
 * HomeActivity's latest fragment to show it. onResume switches the header to a back action.
 */
package co.evrato.fancompanion.ui.navigation.discover.seeall;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DiscoverSeeAllFragment extends Fragment
{
    private static final String TAG_KEY = "TAG_KEY";
    private static final String ORDER_BY_KEY = "ORDER_BY_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String PAGE_SIZE_KEY = "PAGE_SIZE_KEY";

    private String orderBy = "";
    private String tag;
    private String title;
    /**
     * -1 means no page size was given, and loadElements then uses the size from AppSetup.
     */
    private int pageSize =  -1;

    private TextView titleView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DiscoverSeeAllAdapter adapter;

    /**
     * Builds through the title overload with a null title, then adds the page size to the same
     * arguments bundle.
     */
    public static DiscoverSeeAllFragment newInstance(String tag, String orderBy, int pageSize)
    {
        DiscoverSeeAllFragment fragment = DiscoverSeeAllFragment.newInstance(tag, orderBy, null);
        fragment.getArguments().putInt(PAGE_SIZE_KEY, pageSize);
        return fragment;
    }

    /**
     * The values go into the arguments bundle, so a fragment that the system recreates keeps them.
     */
    public static DiscoverSeeAllFragment newInstance(String tag, String orderBy, String title)
    {
        DiscoverSeeAllFragment fragment = new DiscoverSeeAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_KEY, tag);
        bundle.putString(ORDER_BY_KEY, orderBy);
        bundle.putString(TITLE_KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both newInstance overloads set arguments; PAGE_SIZE_KEY is only present from the
        // page-size overload, so otherwise pageSize falls back to -1.
        tag = getArguments().getString(TAG_KEY);
        orderBy = getArguments().getString(ORDER_BY_KEY);
        title = getArguments().getString(TITLE_KEY);
        pageSize = getArguments().getInt(PAGE_SIZE_KEY, -1);
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.discover_see_all_fragment, null);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title_text_view);
        progressBar = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.content_recycler_view);
        // Span comes from the adapter's constant so that its edge-margin math matches the real
        // columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DiscoverSeeAllAdapter.COUNT_SPAN, LinearLayoutManager.VERTICAL, false);
        adapter = new DiscoverSeeAllAdapter(new Observer()
            {
                @Override public void update(Observable o, Object arg)
                {
                    // The adapter always passes the tapped DiscoverElement as the argument.
                    DiscoverElement element = (DiscoverElement) arg;
                    openElement(element);
                }
            });

        // A null or empty title leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The Handler posts to the looper of the thread running onViewCreated, and the load starts
        // 200 ms later; with a null tag nothing loads and the progress bar stays.
        new Handler().postDelayed(() ->
        {
            if (tag != null)
                loadElements();
        }, 200);
    }

    @Override public void onResume()
    {
        super.onResume();

        // getActivity is null once detached; otherwise it is cast to HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null)
            activity.setHeaderAction(HomeActivity.HeaderAction.BACK);
    }

    private void loadElements()
    {
        // A pageSize of -1 uses AppSetup.getDiscoverPageSize(); a pageSize of 10 passes 10 as it
        // is.
        int actualPageSize = pageSize < 0 ? AppSetup.getDiscoverPageSize() : pageSize;
        DiscoverElementsHelper.loadDiscoverElementsByTag(tag, actualPageSize, orderBy, new DiscoverElementsHelper.DiscoverElementsLoadingListener()
        {
            @Override public void onDataLoaded(List<DiscoverElement> elements)
            {
                // Progress is hidden and the title is shown only once data arrives, not earlier.
                progressBar.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                adapter.setElements(elements);
            }
        });
    }

    private void openElement(DiscoverElement element)
    {
         DiscoverElementsHelper.getGridCell(element, new DiscoverElementsHelper.DiscoverElementsSearcherListener()
             {
                 @Override
                 public void onElementFound(GridCell gridCell)
                 {
                    // The lookup answers through a callback, so a fragment removed in the meantime
                    // ignores the result.
                    if (DiscoverSeeAllFragment.this.isAdded())
                    {
                        ((HomeActivity) getActivity()).getLatestFragment().showElement(gridCell);
                    }
                 }
             });
    }
}
