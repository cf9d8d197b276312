/*
 * Feeds a RecyclerView grid from a list of GridCell entries, picking a holder layout per cell from
 * the kind of element it carries and treating a null entry as a loading spinner. A scroll listener
 * runs two checks on each scroll event: it asks the owner for more items near the end, and asks
 * for a refresh when the user scrolls back up at the very top. A cache observer, published through
 * a static field on ContentTracker, redraws the grid when changed elements sit near the visible
 * range. On tablets, binding also auto-opens the first plain content cell through the click
 * listener.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.mercury.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private static final String logTag = GridAdapter.class.getSimpleName();

    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Owned list that every mutator edits in place; getGridCells hands out this same list, so
     * callers that change it must trigger a notify themselves.
     */
    private List<GridCell> gridCells = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnAutoUpdateListener autoUpdateListener;

    /**
     * Refreshed by checkLoadMore on each check and read only there.
     */
    private int lastVisiblePosition;
    private int itemCount;
    /**
     * Set once a load-more request goes out and cleared only by setLoaded, so a burst of scroll
     * events sends a single request.
     */
    private boolean loading;
    private boolean autoSelectDone;
    /**
     * Starts armed so the first bind on a tablet auto-opens a cell; cleared once a cell is chosen,
     * and re-armed by resetAutoSelect or showNextDetailElementForTablet.
     */
    private boolean autoSelectPending = true;
    private Observer cacheObserver;

    @SuppressWarnings("unused")
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @SuppressWarnings("unused")
    public interface OnAutoUpdateListener {
        void onAutoUpdate();
    }


    @SuppressWarnings("unused")
    public interface OnItemClickListener {
        void onElementClick(GridCell gridCell);
    }

    public GridAdapter(Activity activity,
                       RecyclerView recyclerView,
                       OnLoadMoreListener loadMoreListener,
                       OnAutoUpdateListener autoUpdateListener,
                       OnItemClickListener itemClickListener) {

        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
        this.loadMoreListener = loadMoreListener;
        this.autoUpdateListener = autoUpdateListener;

        // The RecyclerView must already have a GridLayoutManager before this constructor runs, or
        // the cast fails; both scroll checks and the cache observer read positions from it.
        layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(createScrollListener());

        // Storing the observer in the static slot replaces any earlier adapter's observer; the
        // field copy lets release tell whether the slot still holds this adapter's observer.
        ContentTracker.cacheObserver = cacheObserver = createCacheObserver();
    }

    /**
     * Empties the static slot when this adapter's screen goes, unless a newer adapter holds it, so
     * the slot keeps no destroyed activity.
     */
    public void release() {
        if (ContentTracker.cacheObserver == cacheObserver) {
            ContentTracker.cacheObserver = null;
        }
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The view type is the GridType ordinal returned by getItemViewType, turned back into the
        // enum here.
        GridType gridType = GridType.values()[viewType];

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (gridType) {

            case DEFAULT:
                return new DefaultViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_default, parent, false), activity, itemClickListener);

            case PROGRESS:
                return new ProgressViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_progress, parent, false));

            case INSTAGRAM:
                return new InstagramViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_instagram, parent, false), activity);

            case TWITTER:
                return new TwitterViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_twitter, parent, false), activity);

            case OTHER:
                return new OtherViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_other, parent, false), activity);

            case WEBVIEW:
                return new WebViewViewHolder(layoutInflater.
                        inflate(R.layout.view_grid_webview, parent, false), recyclerView);

        }

        // Reached only for a GridType value that no case handles.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        holder.bind(gridCells.get(position), position);
        // Runs on every bind but returns at once unless an auto-select is pending on a tablet; the
        // search always starts from the first cell.
        autoSelectForTablet(0);
    }

    @Override
    public int getItemCount() {
        // Counts the null loading cell too, so the spinner gets its own row.
        return gridCells.size();
    }

    @Override
    public int getItemViewType(int position) {

        GridCell gridCell = gridCells.get(position);

        // A null entry is the trailing placeholder added by addProgressCell.
        if(gridCell != null) {

            // Ad scroller elements get the web-view holder only on phones; on tablets they fall
            // through to the OTHER branch below.
            if(LViSBridge.isAdScrollerElement(gridCell.getElement()) && !RMApplication.isTablet) {
                return GridType.WEBVIEW.ordinal();
            } else if(LViSBridge.isInstagramElement(gridCell.getElement())) {
                return GridType.INSTAGRAM.ordinal();
            } else if(LViSBridge.isShowTweetElement(gridCell.getElement())) {
                return GridType.TWITTER.ordinal();
            } else if (LViSBridge.isPromoTileElement(gridCell.getElement())
                    || LViSBridge.isMPUElement(gridCell.getElement())
                    || LViSBridge.isSSTOElement(gridCell.getElement())
                    || LViSBridge.isAdScrollerElement(gridCell.getElement())
                    || gridCell.getElement() instanceof Promo
                    || LViSBridge.isGTLElement(gridCell.getElement())) {
                return GridType.OTHER.ordinal();
            } else {
                return GridType.DEFAULT.ordinal();
            }

        } else {
            return GridType.PROGRESS.ordinal();
        }

    }

    private void checkLoadMore() {

        itemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // Fires when five or fewer items remain past the last visible one: with 20 items and last
        // visible position 15, 20 <= 20 triggers. The flag is set even with no listener, so later
        // checks stay quiet until setLoaded.
        if (!loading && itemCount <= lastVisiblePosition + 5) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            loading = true;
        }
    }

    private void checkAutoUpdate(int dy) {

        // Skips when nothing is laid out, since getChildAt(0) is read below.
        if(layoutManager.getChildCount() <= 0) {
            return;
        }

        if(layoutManager.findFirstVisibleItemPosition() == 0) {
            // Counts only scrolling toward the top (dy below zero) while the first item sits near
            // its resting place: with a 400 px tall first child, a y of -80 passes because 80 <
            // 100, while -120 does not.
            if(dy < 0 && Math.abs(layoutManager.getChildAt(0).getY()) < layoutManager.getChildAt(0).getHeight() / 4.0f) {
                autoUpdateListener.onAutoUpdate();
            }
        }
    }

    /**
     * Re-arms the tablet auto-select so the next bind picks a cell again.
     */
    public void resetAutoSelect() {
        autoSelectDone = false;
        autoSelectPending = true;
    }

    /**
     * Called by the owner after a load finishes; the immediate recheck asks for another page if
     * the new items still leave the end within reach.
     */
    public void setLoaded() {
        loading = false;
        checkLoadMore();
    }

    public void updateElement(Event event, Element element) {
        // Looks the cell up with a probe built from the event and element; the replacement keeps
        // the stored cell's type, so the probe's Rectangle type only serves the search.
        int index = gridCells.indexOf(new GridCell(GridCell.Type.Rectangle, event, element));
        if(index >= 0) {
            GridCell gridCell = gridCells.get(index);
            gridCells.set(index, new GridCell(gridCell.getType(), event, element));
            notifyItemChanged(index);
        }
    }

    public void updateGridCell(GridCell gridCell) {
        // Finds the old entry through GridCell equality; a cell not in the list is ignored.
        int index = gridCells.indexOf(gridCell);
        if(index >= 0) {
            gridCells.set(index, gridCell);
            notifyItemChanged(index);
        }
    }

    public void addProgressCell() {
        // The null entry is the loading cell; getItemViewType maps it to PROGRESS.
        gridCells.add(null);
        notifyItemInserted(gridCells.size() - 1);
    }

    public void removeProgressCell() {
        int index = gridCells.size() - 1;
        // Removes the last entry only when it is the null loading cell and the list holds at least
        // two entries.
        if(index > 0) {
            GridCell gridCell = gridCells.get(gridCells.size() - 1);
            if(gridCell == null) {
                gridCells.remove(gridCells.size() - 1);
                // After removal the size equals the removed cell's former index.
                notifyItemRemoved(gridCells.size());
            }
        }
    }

    public List<GridCell> getGridCells() {
        return gridCells;
    }

    public void setGridCells(List<GridCell> gridCells) {
        // Copies into the owned list rather than keeping the caller's list.
        this.gridCells.clear();
        this.gridCells.addAll(gridCells);
        notifyDataSetChanged();
    }

    private Observer createCacheObserver() {

        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Work is posted to the UI thread because it reads the layout manager and notifies
                // the adapter.
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                List<Element> changedElements = (List) data;

                                // Widens the visible range by two on each side and clamps it to
                                // the list: with first visible 5 and last 10 it checks positions 3
                                // to 11; near the top a negative start becomes 0.
                                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition() - 2;
                                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition() + 2;

                                firstVisiblePosition = firstVisiblePosition > 0 ? firstVisiblePosition : 0;
                                lastVisiblePosition = lastVisiblePosition < getGridCells().size() ? lastVisiblePosition : getGridCells().size();

                                for(int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
                                    // One changed element in range is enough for a full redraw, so
                                    // the loop stops at the first match.
                                    if(changedElements.contains(getGridCells().get(i).getElement())) {
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        };
    }

    private RecyclerView.OnScrollListener createScrollListener() {

        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both checks run on every scroll event, however small.
                checkLoadMore();
                checkAutoUpdate(dy);

            }
        };
    }

    /**
     * Lets the owner move the tablet detail pane to the next plain cell at or after the given
     * position.
     */
    public void showNextDetailElementForTablet(int position) {
        autoSelectPending = true;
        autoSelectForTablet(position);
    }

    private void autoSelectForTablet(int startPosition) {

        // Does nothing on phones, once autoSelectDone is set, or when no selection is pending.
        if(!RMApplication.isTablet || autoSelectDone || !autoSelectPending) {
            return;
        }

        for (int i = startPosition; i < gridCells.size(); i ++) {

            GridCell gridCell = gridCells.get(i);

            // Skips the loading cell and every ad, promo, GTL, social and video kind, so only a
            // plain content cell is opened.
            if (
                    gridCell != null
                    && !LViSBridge.isGTLElement(gridCell.getElement())
                    && !(gridCell.getElement() instanceof Promo)
                    && !LViSBridge.isPromoTileElement(gridCell.getElement())
                    && !LViSBridge.isMPUElement(gridCell.getElement())
                    && !LViSBridge.isSSTOElement(gridCell.getElement())
                    && !LViSBridge.isSSTOPromoElement(gridCell.getElement())
                    && !LViSBridge.isAdScrollerElement(gridCell.getElement())
                    && !LViSBridge.isInstagramElement(gridCell.getElement())
                    && !LViSBridge.isShowTweetElement(gridCell.getElement())
                    && !LViSBridge.isVideoElement(gridCell.getElement())
                ) {

                // Marks the cell viewed and hands it to the click listener as if tapped; clearing
                // the pending flag stops later binds from selecting again.
                gridCell.view();
                itemClickListener.onElementClick(gridCell);

                autoSelectPending = false;
                MLog.d(logTag, "checkAutoSelectForTablet on " + gridCell.toString());

                break;
            }
        }
    }

}
