/*
 * Shows one shop product: its title, price, image pager, an optional countdown until the product
 * closes, and links to product info and delivery pages. The product travels as a JSON string in
 * the fragment arguments and in saved state, and onViewCreated turns it back into a Product before
 * any view is filled. The buy button leads to a variant picker when Utils.hasVariantOptionTags
 * reports option tags, then to an optional personalisation dialog, and ends in addToBasket. That
 * method puts the choice into the shared Basket and pushes the purchase screen. The
 * countdownTicker runnable redraws the countdown on the fragment's Handler while the fragment is
 * resumed.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.ga.GAShopTracker;
import co.evrato.fancompanion.ui.navigation.shop.Basket;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;
import co.evrato.mercury.fragm.SimpleWebViewFragment;
import co.evrato.mercury.tools.PopupTools;

import com.shopify.buy.model.Image;
import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ShopItemDetailsFragment extends Fragment {


    /**
     * Bundle key used both for the creation arguments and for the saved instance state, so either
     * source can be read the same way in onViewCreated.
     */
    private static final String ARG_PRODUCT = "ARG_PRODUCT";

    private TextView countdownText;
    private ProgressBar countdownProgress;
    /**
     * Set in onViewCreated. onSaveInstanceState, the click handlers and countdownTicker all read
     * it after that.
     */
    private Product               product;
    /**
     * Runs countdownTicker on the thread that created the fragment. onPause removes the pending
     * tick, so the countdown stops while the fragment is hidden.
     */
    private Handler               handler         = new Handler();
    private View                  countdownLayout;
    private Button                buyNowButton;

    public ShopItemDetailsFragment(){

    }

    /**
     * Use this rather than the empty constructor, because onViewCreated reads the product from the
     * ARG_PRODUCT argument set here.
     */
    public static ShopItemDetailsFragment newInstance(Product product){
        ShopItemDetailsFragment shopItemDetailsFragment = new ShopItemDetailsFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PRODUCT,product.toJsonString());
        shopItemDetailsFragment.setArguments(args);
        return shopItemDetailsFragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the product as it stands, so a rebuilt fragment restores this copy in place of the
        // creation arguments.
        outState.putString(ARG_PRODUCT,product.toJsonString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the countdown row when Utils.hasCountdown is false. Otherwise it starts the ticker
     * with no delay, and the ticker then keeps itself running.
     */
    private void updateCountdown(){

        if(!Utils.hasCountdown(product)){
            countdownLayout.setVisibility(View.GONE);
        }
        else
            handler.postDelayed(countdownTicker, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_item_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Saved state takes priority over the creation arguments. Both hold the same JSON form
        // written by newInstance or onSaveInstanceState.
        if(savedInstanceState!=null){
            product = Product.fromJson(savedInstanceState.getString(ARG_PRODUCT));
        }else
            product = Product.fromJson(getArguments().getString(ARG_PRODUCT));

        TextView name = view.findViewById(R.id.item_name);
        TextView cost = view.findViewById(R.id.item_cost);
        TextView countdownTextLabel = view.findViewById(R.id.item_time_left_label);
        countdownText = view.findViewById(R.id.item_time_left);
        countdownProgress = view.findViewById(R.id.item_seek_bar);
        countdownTextLabel.setText(AppSetup.getString("shop_countdown_copy"));

        // Runs once, on the first layout. It fixes the minimum width at the measured width plus 10
        // px, so later countdown strings that measure narrower cannot shrink the view. The
        // listener then removes itself so the width stays fixed.
        countdownText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int width = right - left + 10;
                countdownText.setMinWidth(width);
                countdownText.removeOnLayoutChangeListener(this);
            }
        });

        // Must be looked up before updateCountdown, which may hide this layout.
        countdownLayout = view.findViewById(R.id.countdown_layout);
        updateCountdown();

        TextView infoText = view.findViewById(R.id.product_info_text);
        TextView sizeGuideText = view.findViewById(R.id.size_guide_text);
        TextView deliveryText = view.findViewById(R.id.delivery_text);

        infoText.setText(AppSetup.getString("shop_product_info_caption"));
        sizeGuideText.setText(AppSetup.getString("shop_size_guide_caption"));
        deliveryText.setText(AppSetup.getString("shop_delivery_info_caption"));

        View infoBtn = view.findViewById(R.id.info_layout);
        View sizeGuideBtn = view.findViewById(R.id.size_guide_layout);
        View deliveryBtn = view.findViewById(R.id.delivery_layout);

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductInfo();
            }
        });
        sizeGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppSetup.getString("shop_size_guide_url"));
                // Each link opens its page on the back stack and then logs a VIEW event under its
                // own category.
                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.SIZE_GUIDE,
                        GAShopTracker.Action.VIEW);
            }
        });
        deliveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(AppSetup.getString("shop_delivery_info_url"));
                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.DELIVERY_AND_RETURNS,
                        GAShopTracker.Action.VIEW);
            }
        });

        // The size guide row and its divider are always hidden, even though its click handler is
        // set above.
        sizeGuideBtn.setVisibility(View.GONE);
        view.findViewById(R.id.size_divider).setVisibility(View.GONE);


        buyNowButton = view.findViewById(R.id.buy_now_btn);
        boolean hasPersonalisation = Utils.hasCustomizationTags(product);
        // With personalisation tags the button reads as "personalise", because
        // showCustomizationDialog will open the name entry dialog before anything reaches the
        // basket.
        String buyLabelKey = hasPersonalisation ? "shop_personalise_button" : "shop_add_to_basket_button";
        buyNowButton.setText(AppSetup.getString(buyLabelKey));
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RMApplication.shopTracker.trackEvent(GAShopTracker.Category.BUY_NOW,
                        GAShopTracker.Action.CLICK, product.getTitle());

                // An out-of-stock product never reaches the variant or basket steps. Pressing OK
                // on the error pops the back stack and leaves this screen.
                if(!product.isAvailable()){
                    Utils.showErrorDialog(
                            getActivity(),
                            AppSetup.getString("error_title_product_is_out_of_stock"),
                            AppSetup.getString("error_message_product_is_out_of_stock"),
                            getActivity().getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });

                    return;
                }

                List<ProductVariant> productVariants = product.getVariants();

                boolean hasVariants = Utils.hasVariantOptionTags(product);

                // Three paths follow. With option tags a picker of every variant option is shown.
                // Otherwise the first variant is used with option id -1. With no variants at all a
                // toast is shown and nothing is added.
                if(hasVariants){

                    final AppCompatDialog dialog;
                    final LinearLayout layout = new LinearLayout(getActivity());
                    // Tablets get a centred alert dialog, moved sideways by half of
                    // tablet_tab_text_image_width, for example 100 px for a 200 px dimension.
                    // Phones get a bottom sheet. Both hold the same vertical layout.
                    if(RMApplication.isTablet){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(layout);
                        dialog = builder.create();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.x += getActivity().getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width)/2;
                        dialog.getWindow().setAttributes(params);
                    }else {
                        dialog = new BottomSheetDialog(getActivity());
                        dialog.setContentView(layout);
                    }
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setBackgroundResource(R.color.white);

                    View headerView = View.inflate(getActivity(), R.layout.shop_variant_selection_popup_header, null);
                    TextView headerText = headerView.findViewById(R.id.header_label);
                    headerText.setText(AppSetup.getString("shop_size_popup_title"));
                    layout.addView(headerView);

                    // Adds one row for each option value of each variant. A variant with two
                    // option values gives two rows, and both point to the same variant.
                    for(final ProductVariant variant : productVariants){
                        List<OptionValue> optionValues = variant.getOptionValues();

                        if(optionValues!=null && optionValues.size()>0){

                            for(final OptionValue optionValue : optionValues) {

                                if(hasVariants) {


                                    View variantView = View.inflate(getActivity(), R.layout.shop_variant_selection_popup_item, null);
                                    TextView optionLabel = variantView.findViewById(R.id.option_label);
                                    boolean available = variant.isAvailable();
                                    if (available) {
                                        optionLabel.setText(optionValue.getValue());
                                    } else {
                                        // Unavailable variants stay in the list but are greyed and
                                        // labelled out of stock. Their click handler checks
                                        // availability again and does nothing.
                                        optionLabel.setText(getActivity().getString(R.string.size_out_of_stock, optionValue.getValue()));
                                        optionLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                                    }
                                    variantView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (variant.isAvailable()) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // The picker is dismissed before the next dialog
                                                // opens. The chosen option's id goes along to the
                                                // basket entry.
                                                showCustomizationDialog(variant, optionValue.getOptionId());
                                            }
                                        }
                                    });


                                    layout.addView(variantView);
                                }
                            }
                        }
                    }
                    dialog.show();
                }else if(product.getVariants()!=null && product.getVariants().size()>0){
                    showCustomizationDialog(product.getVariants().get(0), -1);
                }
                else
                    PopupTools.showToast(getActivity(), getResources().getString(R.string.shop_no_variants));
            }
        });

        name.setText(product.getTitle());

        // The price shown is the first variant's price, and the product's minimum price is only a
        // fallback when there are no variants.
        if(product.getVariants()!=null && product.getVariants().size()>0)
            cost.setText(Utils.formatPrice(product.getVariants().get(0).getPrice()));
        else
            cost.setText(Utils.formatPrice(product.getMinimumPrice()));

        CircleIndicator indicator = view.findViewById(R.id.indicator);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();

        // The pager and its dot indicator are wired only when images exist. With no images the
        // pager is left without an adapter.
        List<Image> images = product.getImages();
        if(images!=null && images.size()>0){
            for(Image image : images){
                imagePagerAdapter.addImage(image.getSrc());
            }
            viewPager.setAdapter(imagePagerAdapter);
            indicator.setViewPager(viewPager);

        }
    }

    /**
     * Whitelist for personalisation text: ASCII letters and digits only, so spaces, accents and
     * punctuation are refused.
     */
    final String allowedChars  = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Checks every character of the inserted chunk. One bad character makes it return an empty
     * string, which drops the whole insertion and shows the error toast. For example, pasting
     * "AB-1" inserts nothing. Returning null accepts the chunk unchanged.
     */
    private InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (allowedChars.indexOf(source.charAt(i)) == -1) {
                    PopupTools.showToast(getActivity(), AppSetup.getString("shop_personalise_popup_error"));

                    return "";
                }
            }
            return null; // keep original
        }
    };


    /**
     * Shared by every countdownTicker run. Each run resets it with setTime before adding the time
     * limit, so nothing carries over between ticks.
     */
    final Calendar calendar = Calendar.getInstance();

    /**
     * Without personalisation tags this goes straight to addToBasket with null text. With them,
     * the basket is only reached through the dialog's second button stage.
     */
    private void showCustomizationDialog(final ProductVariant variant, final long optionValueId) {
        boolean hasPersonalisation = Utils.hasCustomizationTags(product);

        if (hasPersonalisation) {

            final View customizationView = View.inflate(getActivity(), R.layout.shop_item_customization_popup, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(customizationView);
            final AppCompatDialog dialog = builder.create();
            final Button addBtn = customizationView.findViewById(R.id.add_btn);
            final EditText textField = customizationView.findViewById(R.id.text_field);
            TextView title = customizationView.findViewById(R.id.title);
            TextView body = customizationView.findViewById(R.id.body);
            final TextView namePreview = customizationView.findViewById(R.id.preview_name);

            title.setText(AppSetup.getString("shop_personalise_popup_title"));
            body.setText(AppSetup.getString("shop_personalise_popup_body"));

            // Second stage of the add button. It ignores an empty field and only then dismisses
            // the dialog and adds the variant with the typed text.
            final View.OnClickListener submitListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String customizationText = textField.getText().toString();
                    if (customizationText.length() > 0) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        addToBasket(variant, optionValueId, customizationText);
                    }
                }
            };

            // First stage of the add button. It shows the typed name in the preview and turns the
            // same button into the submit action, so adding always comes after at least one
            // preview.
            final View.OnClickListener previewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    namePreview.setVisibility(View.VISIBLE);
                    namePreview.setText(textField.getText().toString());
                    addBtn.setText(AppSetup.getString("shop_add_to_basket_button"));
                    addBtn.setOnClickListener(submitListener);
                }
            };

            addBtn.setOnClickListener(previewListener);
            addBtn.setText(AppSetup.getString("shop_preview_name_button"));
            // Starts disabled and half transparent, because the field is empty. The text watcher
            // below enables it as soon as text appears.
            addBtn.setEnabled(false);
            addBtn.setAlpha(0.5f);
            // The alphanumeric filter runs first, then the 11-character length cap. Text that
            // passes the whitelist is still cut to 11 characters.
            textField.setFilters(new InputFilter[]{alphanumericFilter, new InputFilter.LengthFilter(11)});
            textField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field resets the button to the disabled preview stage, so new
                    // text has to be previewed again before it can be submitted.
                    if(textField.getText().toString().equals("")){
                        namePreview.setVisibility(View.GONE);
                        addBtn.setOnClickListener(previewListener);
                        addBtn.setText(AppSetup.getString("shop_preview_name_button"));
                        addBtn.setEnabled(false);
                        addBtn.setAlpha(0.5f);
                        namePreview.setVisibility(View.GONE);
                    }
                    else{
                        addBtn.setEnabled(true);
                        addBtn.setAlpha(1f);
                        // A preview already on screen follows later edits. Before the first
                        // preview the hidden preview is left alone.
                        if(namePreview.getVisibility()==View.VISIBLE){
                            namePreview.setText(textField.getText().toString());
                        }
                    }
                }
            });

            textField.requestFocus();
            // The soft keyboard is requested 15 ms after focus rather than at once, once the
            // dialog's window has had a chance to show the field.
            textField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 15);

            // The transparent window background lets the inflated layout draw its own shape
            // instead of sitting on the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(RMApplication.isTablet){
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.x += getContext().getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width)/2;
                dialog.getWindow().setAttributes(params);
            }

            dialog.show();
        }
        else
            addToBasket(variant, optionValueId, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the fragment is not in front. onResume starts it again through
        // updateCountdown.
        handler.removeCallbacks(countdownTicker);
        if (getActivity() != null) {
            // Refreshes only the first ShopFragment found in the activity's fragment manager, and
            // skips this when the fragment is detached.
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof ShopFragment) {
                    ((ShopFragment) fragment).refreshAdapter();
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCountdown();
    }

    private void addToBasket(ProductVariant productVariant, long optionValueId, String customizationText) {

        // A null variant is stored as id -1. The option id is -1 when no option was chosen, as on
        // the single-variant path.
        Basket.BasketProduct basketProduct = new Basket.BasketProduct(product,
                productVariant != null ? productVariant.getId().longValue() : -1,
                optionValueId, customizationText);

        // Adds to the shared Basket instance, so the purchase screen and any other screen using
        // Basket see the new entry.
        Basket.getInstance().getProducts().add(basketProduct);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Added on top of this fragment rather than replacing it, with a back stack entry, so Back
        // returns to these details.
        fragmentTransaction.add(R.id.container,new ShopProductBuyFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void openProductInfo(){

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Passes the product's HTML description to InfoWebViewFragment. The fragment is tagged
        // with its simple class name so it can be found by tag later.
        fragmentTransaction.add(R.id.container, InfoWebViewFragment.newInstance(product.getBodyHtml()),
                InfoWebViewFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        RMApplication.shopTracker.trackEvent(GAShopTracker.Category.PRODUCT_INFO,
                GAShopTracker.Action.VIEW);
    }

    private void openWebPage(String url){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, SimpleWebViewFragment.newInstance(url,null),
                SimpleWebViewFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    private Runnable countdownTicker  = new Runnable() {
        @Override
        public void run() {
            // Schedules the next tick first, every 330 ms. The expiry branch below then removes
            // that pending tick, so the ticker stops once time runs out.
            handler.postDelayed(countdownTicker, 330);
            Date date = product.getPublishedAtDate();

            // The result is used as hours, because it is multiplied by 60 and added as minutes.
            // For example, 1.5 gives 90 minutes after the publish time.
            float timeLimit = Utils.parseProductTags(product);

            calendar.setTime(date);
            // Casting to int drops fractions of a minute, so a limit of 0.01 hours (0.6 minutes)
            // adds nothing.
            calendar.add(Calendar.MINUTE, (int)(timeLimit*60));
            long end = calendar.getTimeInMillis();


            long span = end - System.currentTimeMillis();
            // Once the deadline has passed, the countdown row is hidden and the buy button is
            // disabled for the rest of this view's life.
            if (span <= 0) {
                countdownLayout.setVisibility(View.GONE);
                handler.removeCallbacks(countdownTicker);
                buyNowButton.setEnabled(false);
            } else {
                // Gives the share of the whole window that is left. For example, published at
                // 10:00 with a 2-hour limit and now 11:30, the span is 30 of 120 minutes, so
                // progress is 25.
                int progress = (int)(((float)span/(end-date.getTime()))*100f);
                countdownText.setText(Utils.convertMillisecondsToHHMmSs(span));
                countdownProgress.setProgress(progress);
            }
        }
    };

    /**
     * Pages one image per URL, in the order addImage was called. Each inflated page view is also
     * the key object that the pager tracks.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<String> imageUrls;

        private ImagePagerAdapter() {
            imageUrls = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public void addImage(String url){
            imageUrls.add(url);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are identified by identity, because instantiateItem returns the view itself as
            // its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = View.inflate(getActivity(), R.layout.fragment_shop_item_info_pager_item,
                    null);
            ImageView imageView = view.findViewById(R.id.item_image);

            String url = imageUrls.get(position);
            // A non-empty URL is loaded by Picasso into a crop-filled image with no padding. An
            // empty URL gets a padded, centred image on the accent colour instead.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getActivity())
                        .load(url)
                        .into(imageView);
                imageView.setPadding(0, 0, 0, 0);
                imageView.setBackground(null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                int padding = getActivity().getResources().getDimensionPixelSize(
                        R.dimen.padding_xx_large);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.color.colorAccent);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned, keeping the container
            // in step with what the pager has destroyed.
            container.removeView((View)object);
        }
    }
}
