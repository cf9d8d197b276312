/*
 * Builds the Explore menu rows inside a given LinearLayout from AppSetup's explore menu list. Each
 * row shows a title, caption and background image, and is tinted by its content type. A row with
 * sub items expands and collapses with a height animation and a rotating arrow. A row without sub
 * items reports its own tap through OnMenuItemClick, as does each sub item, and the tap is also
 * tracked. populateMenu can run again at any time: it clears the container, rebuilds all rows from
 * the current hidden-elements preference, and ends with a gap row whose buttons use the listener
 * given to the constructor.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

class ExploreMenuHelper {

    public interface OnMenuItemClick {
        void onClick(AppSetup.MenuItem item);
    }

    private Context context;
    private LinearLayout container;
    private final int gapHeight;
    private View.OnClickListener clickListener;
    /**
     * Set while a resize animation runs; it is shared by every row, so no row can toggle while any
     * other row is animating.
     */
    private boolean animating = false;
    /**
     * One rotation instance is shared by all expand icons, and another by all collapse icons.
     */
    @NonNull
    private Animation expandAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    @NonNull
    private Animation collapseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Set in populateMenu from a dimension resource; toggleSubItems uses it to compute the
     * expanded height.
     */
    private int subItemHeight;
    private LinearLayout.LayoutParams subItemLayoutParams;
    @Nullable
    private OnMenuItemClick itemClickListener;
    @Nullable
    private AnimationTools.ResizeAnimation resizeAnimation;

    ExploreMenuHelper(@NonNull Context context, @NonNull LinearLayout container, int gapHeight, @NonNull View.OnClickListener gapClickListener) {
        this.context = context;
        this.container = container;
        this.gapHeight = gapHeight;
        this.clickListener = gapClickListener;

        // Clears the container even before the first populateMenu call.
        container.removeAllViews();

        expandAnimation.setDuration(210L);
        // Fill-after keeps each icon at its rotated angle when the animation ends, so an expanded
        // arrow stays flipped at 180 degrees.
        expandAnimation.setFillAfter(true);
        expandAnimation.setFillEnabled(true);
        expandAnimation.setInterpolator(new LinearInterpolator());

        collapseAnimation.setDuration(210L);
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setFillEnabled(true);
        collapseAnimation.setInterpolator(new LinearInterpolator());
    }

    void setItemClickListener(@Nullable final OnMenuItemClick onMenuItemClick) {
        itemClickListener = onMenuItemClick;
    }

    void populateMenu() {
        container.removeAllViews();

        List<AppSetup.XploreMenuItem> menu;
        try {
            // If the explore menu cannot be read, the screen falls back to an empty list, leaving
            // only the gap row.
            menu = AppSetup.getXploreMenu();
        } catch (Exception e) {
            menu = new ArrayList<>();
        }

        subItemHeight = context.getResources().getDimensionPixelSize(R.dimen.xplore_menu_sub_item_height);
        subItemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                subItemHeight);
        final boolean showHiddenElements;
        final String saveData = PrefsTools.readString("key_menu_show_hidden_elements");
        // An empty or missing preference means hidden elements stay hidden; any value other than
        // "true" (case-insensitive) also reads as false.
        if (!TextUtils.isEmpty(saveData)) {
            showHiddenElements = Boolean.valueOf(saveData);
        } else {
            showHiddenElements = false;
        }
        // One params object is shared by every row, so each row gets the same large bottom margin.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_large);
        for (int i = 0; i < menu.size(); ++i) {
            final AppSetup.XploreMenuItem menuItem = menu.get(i);
            // Secret items are added only while the hidden-elements flag is on; every other item
            // is always added.
            if (!menuItem.secret || showHiddenElements) {
                final View itemLayout = createItemView(menuItem);
                container.addView(itemLayout, layoutParams);
            }
        }

        // The gap row is always added last, at the height passed as gapHeight, and both of its
        // buttons get the same click listener.
        final View emptyLayout = View.inflate(context, R.layout.empty_gap_layout, null);
        final LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, gapHeight);
        final View leftBtn = emptyLayout.findViewById(R.id.leftButton);
        final View rightBtn = emptyLayout.findViewById(R.id.rightButton);
        leftBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);

        container.addView(emptyLayout, emptyLayoutParams);
    }

    private View createItemView(final AppSetup.XploreMenuItem menuItem) {
        final View itemView = View.inflate(context, R.layout.menu_xplore_item, null);
        final ImageView background = itemView.findViewById(R.id.item_background);
        final TextView imageText = itemView.findViewById(R.id.image_text);
        final TextView text = itemView.findViewById(R.id.item_text);
        final ImageView expandIcon = itemView.findViewById(R.id.item_expand_icon);
        final LinearLayout subItems = itemView.findViewById(R.id.sub_items_container);
        final ImageView shadow = itemView.findViewById(R.id.tintShadowImageView);
        // Sub items start hidden; toggleSubItems checks this visibility to decide whether to
        // expand or collapse.
        subItems.setVisibility(View.GONE);
        final View clickable = itemView.findViewById(R.id.clickable_layout);
        clickable.setOnClickListener(view -> toggleSubItems(menuItem, subItems, expandIcon, view));

        // A non-null but empty sub item list still shows the expand icon and still takes the
        // expand path when tapped.
        expandIcon.setVisibility(menuItem.subItems != null ? View.VISIBLE : View.GONE);
        imageText.setText(menuItem.title);
        text.setText(menuItem.caption);
        Picasso.with(context).load(UrlTools.fixUrl(menuItem.image)).into(background);

        // The first matching content type wins; "info" rows get a plain white sub item area, and
        // any other type gets the generic background with the blue shadow.
        if (isPlayAlong(menuItem)) {
            subItems.setBackgroundResource(R.drawable.menu_xplore_subitem_playalong_background);
            shadow.setImageResource(R.drawable.img_pink_shadow);
        } else if (isEditorial(menuItem)){
            subItems.setBackgroundResource(R.drawable.menu_xplore_subitem_editorial_background);
            shadow.setImageResource(R.drawable.img_orange_shadow);
        } else if (isInfo(menuItem)){
            subItems.setBackgroundResource(R.color.white);
            shadow.setImageResource(R.drawable.img_blue_shadow);
        } else {
            subItems.setBackgroundResource(R.drawable.menu_xplore_subitem_other_background);
            shadow.setImageResource(R.drawable.img_blue_shadow);
        }

        if (menuItem.subItems != null) {
            for (int j = 0; j < menuItem.subItems.size(); ++j) {
                final AppSetup.MenuItem subItem = menuItem.subItems.get(j);
                final View subItemView = View.inflate(context, R.layout.menu_xplore_sub_item, null);
                final TextView subItemTextView = subItemView.findViewById(R.id.sub_item_text);
                subItemTextView.setText(subItem.caption);
                if (isInfo(menuItem)) {
                    subItemTextView.setTextColor(ContextCompat.getColor(context, R.color.colorInfoMenuSubItemTextColor));
                    // Only rows with even index get the shaded background in info menus, so rows
                    // 0, 2 and 4 are shaded and 1 and 3 keep the container's white.
                    if (j % 2 == 0) {
                        subItemView.setBackgroundResource(R.color.colorInfoMenuSubItemBackground);
                    }
                }
                subItemView.setOnClickListener(view -> onSubItemClicked(subItem, view));
                subItems.addView(subItemView, subItemLayoutParams);
            }
        }

        return itemView;
    }

    /**
     * Sub item rows expand or collapse; rows without sub items are leaf entries and pass
     * themselves to the click listener. While a resize animation is running, taps on any row with
     * sub items are ignored.
     */
    private void toggleSubItems(final AppSetup.XploreMenuItem menuItem, final LinearLayout subItems, final ImageView expandIcon, final View view) {
        if (menuItem.subItems != null) {
            if(animating){
                return;
            }
            // Each sub item row takes its height plus one pixel. For example, 3 sub items at 48 px
            // give 3 * 49 = 147 px.
            final int targetHeight = menuItem.subItems.size() * (subItemHeight + (1)); // one extra pixel per sub item
            if (subItems.getVisibility() != View.VISIBLE) {
                resizeAnimation = new AnimationTools.ResizeAnimation(subItems, targetHeight, 0);
                resizeAnimation.setDuration(210L);
                subItems.startAnimation(resizeAnimation);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // The view becomes visible when the expansion starts, so the growing
                        // height can be seen.
                        subItems.setVisibility(View.VISIBLE);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });
                expandIcon.startAnimation(expandAnimation);
            } else {
                resizeAnimation = new AnimationTools.ResizeAnimation(subItems, 0, targetHeight);
                resizeAnimation.setDuration(210L);
                subItems.startAnimation(resizeAnimation);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The view is hidden only after the shrink finishes; the next tap then
                        // sees it as not visible and expands it again.
                        subItems.setVisibility(View.GONE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });
                expandIcon.startAnimation(collapseAnimation);
            }
        } else {
            // A tap on a leaf row is passed to the listener if one is set, and is tracked either
            // way.
            if (itemClickListener != null) {
                itemClickListener.onClick(menuItem);
            }
            trackLeafClick(menuItem);
        }
    }

    private void onSubItemClicked(final AppSetup.MenuItem subItem, final View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(subItem);
        }
        // The sub item caption is sent as the event label, whether or not a listener is set.
        RMApplication.globalTracker.trackEvent(GATracker.Category.EXPLORE, GATracker.Action.CLICK, subItem.caption);
    }

    private void trackLeafClick(final AppSetup.XploreMenuItem menuItem) {
        // The event is sent only for rows with no sub items, or an empty list, and uses the row
        // caption as its label.
        if(menuItem.subItems == null || menuItem.subItems.size() == 0) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.EXPLORE, GATracker.Action.CLICK, menuItem.caption);
        }
    }

    private boolean isEditorial(final AppSetup.XploreMenuItem menuItem) {
        // Content type checks are exact, case-sensitive matches; a null content_type matches none
        // of them.
        return "editorial".equals(menuItem.content_type);
    }
    private boolean isPlayAlong(final AppSetup.XploreMenuItem menuItem) {
        return "playalong".equals(menuItem.content_type);
    }
    private boolean isInfo(final AppSetup.XploreMenuItem menuItem) {
        return "info".equals(menuItem.content_type);
    }
}
