/*
 * Binds a grid cell that shows an ad scroller page in a WebView. For ad scroller elements, bind
 * sizes the item to the RecyclerView's current height, loads the element's URL, records an
 * impression and makes the hand overlay swallow touches. It also installs AdTouchListener, which
 * stops the parent from intercepting the gesture and records a click when the finger moves 200 px
 * or less. Other elements only get their divider hidden.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.annotation.SuppressLint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.views.DynamicHeightRelativeLayout;

public class WebViewViewHolder extends GridViewHolder {

    private RecyclerView recyclerView;

    private WebView webView;

    private View handView;

    private View dividerLine;

    WebViewViewHolder(View itemView , RecyclerView recyclerView) {

        super(itemView);

        this.recyclerView = recyclerView;

        webView = itemView.findViewById(R.id.web_view);

        handView = itemView.findViewById(R.id.hand);

        dividerLine = itemView.findViewById(R.id.divider_line);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bind(GridCell item, int position) {

        dividerLine.setVisibility(View.GONE);

        // Both blocks below run only for ad scroller elements, one after the other, so the second
        // block's margin and load are the ones left in place.
        boolean adScrollerElement = LViSBridge.isAdScrollerElement(item.getElement());

        if(adScrollerElement) {

            boolean isFirstCell = position == 0;
            int topMargin = DeviceTools.dpToPx(0);
            // The height is read at bind time, so the cell fills the list's current height; before
            // the list is laid out, getHeight returns 0.
            int rowHeight = recyclerView.getHeight();

            GridLayoutManager.LayoutParams params =
                    (GridLayoutManager.LayoutParams) itemView.getLayoutParams();

            params.setMargins(0, isFirstCell ? 0 : topMargin, 0 , 0);

            ((DynamicHeightRelativeLayout) itemView).setHeight(rowHeight);

            ((DynamicHeightRelativeLayout) itemView).getChildAt(0).getLayoutParams().height =

                    (int) (rowHeight * 0.98f);

            String url =
                    LViSBridge.Parser.getAdScrollerUrl(item.getElement());

            webView.loadUrl(url);

        }

        if(adScrollerElement) {

            boolean isFirstCell = position == 0;
            // Cells other than the first get a 5 dp top margin, and position 0 always gets 0.
            int topMargin = DeviceTools.dpToPx(5);
            int rowHeight = recyclerView.getHeight();

            GridLayoutManager.LayoutParams params =
                    (GridLayoutManager.LayoutParams) itemView.getLayoutParams();

            params.setMargins(0, isFirstCell ? 0 : topMargin, 0 , 0);

            ((DynamicHeightRelativeLayout) itemView).setHeight(rowHeight);

            ((DynamicHeightRelativeLayout) itemView).getChildAt(0).getLayoutParams().height =

                    (int) (rowHeight * 0.98f);

            String adName =
                    LViSBridge.Parser.getAdScrollerName(item.getElement());

            String url =
                    LViSBridge.Parser.getAdScrollerUrl(item.getElement());

            webView.loadUrl(url);

            // The impression is logged on every bind, so an ad that scrolls back into view is
            // counted again.
            RMApplication.globalTracker.trackEvent(GATracker.Category.AD_SCROLL, GATracker.Action.IMPRESSION, adName);

            // Returning true consumes every touch on the hand view, so none of them reach the
            // views beneath it.
            handView.setOnTouchListener((view , event) -> {

                return true;

            });

            webView.setOnTouchListener(new AdTouchListener(adName));

        }

    }

    class AdTouchListener implements View.OnTouchListener {

        private String adName;

        private float startX;
        private float startY;

        public AdTouchListener(String adName) {

            this.adName = adName;

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Each event asks the parent not to intercept, so the RecyclerView does not take over
            // scrolling inside the page; ACTION_UP releases this.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // ACTION_MASK removes the pointer index bits, so multi-touch events still match these
            // cases.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startX = motionEvent.getX();
                    startY = motionEvent.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    float endX = motionEvent.getX();
                    float endY = motionEvent.getY();
                    if (isClick(startX, endX, startY, endY)) {

                        RMApplication.globalTracker.trackEvent(GATracker.Category.AD_SCROLL, GATracker.Action.CLICK, adName);
                    }

                    view.getParent().requestDisallowInterceptTouchEvent(false);

                    break;
            }
            // Returning false leaves every event to the WebView's own handling.
            return false;
        }

        /**
         * For example, a down at (100, 100) and an up at (250, 300) differ by 150 and 200 px;
         * neither is above 200, so this counts as a click.
         */
        private boolean isClick(float startX, float endX, float startY, float endY) {
            float differenceX = Math.abs(startX - endX);
            float differenceY = Math.abs(startY - endY);
            if (differenceX > 200 || differenceY > 200) {
                return false;
            }
            return true;
        }
    }

}
