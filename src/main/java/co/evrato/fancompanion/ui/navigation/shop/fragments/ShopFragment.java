/*
 * Starts the list with only the header row, then fills the same items list asynchronously from the
 * shop client. ShopAdapter holds that very list, so every change goes into items and is followed
 * by a notify call. The header button removes its row, and a product tap opens details over this
 * page. The adapter's timer is stopped with the view.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.navigation.shop.adapters.AdapterHeaderItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.BaseProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ShopAdapter;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The native shop: the intro header and the shop's products, those whose countdown has ended left
 * out. A product opens its details in R.id.container, which this fragment's layout holds.
 */
public class ShopFragment extends Fragment {

    /**
     * Click positions from ShopAdapter index straight into this list.
     */
    private final List<BaseProductAdapterItem> items = new ArrayList<>();
    private ShopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_native_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View progress = view.findViewById(R.id.progress);
        RecyclerView list = view.findViewById(R.id.shop_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment, and so this field, can outlive its view; clearing it first keeps a rebuilt
        // view from repeating the header and products.
        items.clear();
        items.add(new AdapterHeaderItem());
        adapter = new ShopAdapter(items);
        adapter.setOnHeaderBtnClickListener((v, position) -> {
            items.remove(position);
            adapter.notifyItemRemoved(position);
        });
        adapter.setOnItemClickListener((v, position) -> {
            // NO_POSITION comes from a row that is leaving the list. The cast requires that only
            // product rows report item clicks.
            if (position != RecyclerView.NO_POSITION) {
                openProduct(((ProductAdapterItem) items.get(position)).product);
            }
        });
        list.setAdapter(adapter);

        RMApplication.buyClient.getProducts(new Callback<List<Product>>() {
            @Override
            public void success(List<Product> products) {
                progress.setVisibility(View.GONE);
                for (Product product : products) {
                    if (!Utils.hasCountdownEnded(product)) {
                        items.add(new ProductAdapterItem(product));
                    }
                }
                // A full rebind, since products are appended in a batch and the header may already
                // be gone, which shifts every later position down by one.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(Exception error) {
                progress.setVisibility(View.GONE);
                // The dialog needs an attached activity; if the user has left the shop, the
                // failure is dropped.
                if (isAdded()) {
                    Utils.showErrorDialog(getActivity(), AppSetup.getString(AppSetup.KEY.ERROR_TITLE_LOADING_PRODUCTS_LIST_FAILED),
                            AppSetup.getString(AppSetup.KEY.ERROR_MESSAGE_LOADING_PRODUCTS_LIST_FAILED), getString(R.string.ok), null);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onViewCreated makes a new adapter with its own timer, so the old one is stopped
        // here with its view.
        adapter.stopTimer();
    }

    /** Binds the list again, so countdowns that ended meanwhile drop their products. */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void openProduct(Product product) {
        // Details are added over this page rather than replacing it. The back-stack entry is named
        // after ShopItemDetailsFragment so that the thanks page can pop back to it inclusively.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, ShopItemDetailsFragment.newInstance(product))
                .addToBackStack(ShopItemDetailsFragment.class.getSimpleName())
                .commit();
    }
}
