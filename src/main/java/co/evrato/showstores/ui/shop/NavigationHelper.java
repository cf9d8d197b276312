package co.evrato.showstores.ui.shop;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class NavigationHelper {

    /**
     * Shows to the screen the fragment specified. It replaces the one shown if any
     *
     * @param fragmentManager    The {@link FragmentManager} that shows the fragment
     * @param layoutId           The root view layout id
     * @param newBaseShopFragment The new {@link BaseShopFragment} to show
     */
    public static void showFragment(@NonNull FragmentManager fragmentManager, @IdRes int layoutId, @NonNull BaseShopFragment newBaseShopFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment name becomes the tag, which lets ShopFragment find a basket by
        // BasketFragment.TAG.
        transaction.replace(layoutId, newBaseShopFragment, newBaseShopFragment.getFragmentName());
        // Each screen becomes a back stack entry, and ShopFragment.handleBack pops those entries.
        transaction.addToBackStack(null);
        // commit runs asynchronously, so the fragment is not in the manager straight after this
        // call.
        transaction.commit();
    }
}
