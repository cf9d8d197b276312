/*
 * Base for the shop's fragments. It exposes the host activity as an IShopActivity when the host
 * implements that contract, and a name that NavigationHelper uses as the fragment's tag.
 */
package co.evrato.showstores.ui.shop;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import co.evrato.showstores.IShopActivity;

/**
 * Base class for fragments in the shop
 */
public class BaseShopFragment extends Fragment {

    @Nullable
    protected IShopActivity getShopActivity() {
        if (getActivity() instanceof IShopActivity) {
            return (IShopActivity) getActivity();
        } else {
            return null;
        }
    }

    public String getFragmentName() {
        return "BaseShopFragment";
    }
}
