package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;

/**
 * Thanks after checkout. Back is blocked while it shows (HomeActivity.isThanksPageShown); its
 * button closes it and every shop page opened from the product list.
 */
public class ShopThanksPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_thanks, container, false);
        view.findViewById(R.id.continue_btn).setOnClickListener(v ->
                getActivity().getSupportFragmentManager().popBackStack(
                        ShopItemDetailsFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE));
        return view;
    }
}
