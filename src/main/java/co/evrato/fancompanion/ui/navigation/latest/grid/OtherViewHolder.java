/*
 * Binds grid cells that hold ads, promo tiles, GTL items, SSTO and ad scroller elements, and
 * in-app promos to one image layout with a per-kind tap action. bind checks the kinds in a fixed
 * order, takes the first that matches, loads that kind's image URL and sets the tap handler;
 * several kinds also report impressions or clicks to the global analytics tracker. Taps that open
 * tabs, URLs or detail fragments go through HomeActivity and do nothing when the holder was built
 * with another activity.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.base.Element;

public class OtherViewHolder extends GridViewHolder {

    private Activity activity;
    private ImageView imageView;
    private GifImageView gifImageView;

    OtherViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        imageView = itemView.findViewById(R.id.image);
        gifImageView = itemView.findViewById(R.id.image_gif);
    }

    @Override
    public void bind(GridCell gridCell, int position) {

        final String name;
        String imageUrl;
        final String url;
        final String target;

        // All flags are computed up front; the if-chain below uses the first true one, so an
        // element matching several kinds is treated as GTL, then promo tile, then MPU, then SSTO,
        // then ad scroller, then Promo.
        boolean promoTileElement = LViSBridge.isPromoTileElement(gridCell.getElement());
        boolean mpuElement = LViSBridge.isMPUElement(gridCell.getElement());
        boolean sstoElement = LViSBridge.isSSTOElement(gridCell.getElement());
        boolean adScrollerElement = LViSBridge.isAdScrollerElement(gridCell.getElement());
        boolean promo = gridCell.getElement() instanceof Promo;
        boolean gtlElement = LViSBridge.isGTLElement(gridCell.getElement());

        // Hero cells use a ratio of 1.0; other types use 0.5625.
        float aspectRatio = gridCell.getType() == GridCell.Type.Hero ? 1.0f : 0.5625f;
        ((SimpleAspectRatioImageView) imageView).setAspectRatio(aspectRatio);

        if(gtlElement) {

            imageUrl = LViSBridge.Parser.getPromoTileImageUrl(gridCell.getElement());
            loadImage(activity, imageView, gifImageView, imageUrl);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && activity instanceof HomeActivity) {
                        openGtlFragment(gridCell.getElement());
                    }
                }
            });

        } else if(promoTileElement) {

            imageUrl = LViSBridge.Parser.getPromoTileImageUrl(gridCell.getElement());
            url = LViSBridge.Parser.getPromoTileUrl(gridCell.getElement());
            loadImage(activity, imageView, gifImageView, imageUrl);
            itemView.setOnClickListener(view -> onPromoTileClick(url, view));
            // The impression is reported on every bind, so rebinding after scrolling back reports
            // it again.
            RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.IMPRESSION);

        } else if (mpuElement) {

            name = LViSBridge.Parser.getMPUName(gridCell.getElement());
            imageUrl = LViSBridge.Parser.getMPUImageUrl(gridCell.getElement());
            url = LViSBridge.Parser.getMPUClickUrl(gridCell.getElement());
            // The target decides at tap time whether the click URL opens inside the app; any value
            // other than internal, including null, goes through openUrlExternally.
            target = LViSBridge.Parser.getMPUClickTarget(gridCell.getElement());

            loadImage(activity, imageView, gifImageView, imageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("internal".equals(target)) {
                        UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally(activity, url);
                    }
                    RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.CLICK, name);
                }
            });

            // MPU impressions and clicks carry the MPU name as the event label.
            RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.IMPRESSION, name);

        } else if(sstoElement) {

            name = LViSBridge.Parser.getSSTOName(gridCell.getElement());
            imageUrl = LViSBridge.Parser.getSSTOImageUrl(gridCell.getElement());

            loadImage(activity, imageView, gifImageView, imageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSstoFragment(gridCell.getElement());
                }
            });

        } else if (adScrollerElement) {

            // Within GridAdapter, ad scroller cells come here only on tablets; like SSTO cells
            // they open the SSTO fragment on tap.
            imageUrl = LViSBridge.Parser.getAdScrollerImageUrl(gridCell.getElement());

            loadImage(activity, imageView, gifImageView, imageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSstoFragment(gridCell.getElement());
                }
            });

        } else if (promo) {

            // The promo's setup config supplies the image now and the tab uri at tap time.
            final AppSetup.Promo promoConfig = ((Promo) gridCell.getElement()).getPromo();

            loadImage(activity, imageView, gifImageView, promoConfig.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).openTab(promoConfig.uri);
                    }
                }
            });

        }
    }

    private void onPromoTileClick(String url, View view) {

        // The click is reported even when the activity cannot open the URL.
        RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.CLICK);

        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).openAnyURI(url);
        }
    }

    /**
     * Both SSTO and ad scroller taps land here; nothing happens if the home screen has no latest
     * fragment.
     */
    private void openSstoFragment(Element element) {
        if (activity != null && activity instanceof HomeActivity) {

            if(((HomeActivity) activity).getLatestFragment() != null) {
                ((HomeActivity) activity).getLatestFragment().showSSTOFragment(element);
            }
        }
    }

    private void openGtlFragment(Element element) {

        if (activity != null && activity instanceof HomeActivity) {

            if(((HomeActivity) activity).getLatestFragment() != null) {
                // The GTL URL is parsed at tap time, not at bind time.
                String gtl = LViSBridge.Parser.getGTLUrl(element);
                ((HomeActivity) activity).getLatestFragment().showGTLFragment(gtl);
            }
        }
    }
}
