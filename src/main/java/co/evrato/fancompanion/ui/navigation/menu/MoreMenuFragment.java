/*
 * Builds a plain ListView in code, then in onViewCreated filters the configured more-menu items
 * into two lists kept in step: items for the tap handler and captions for the adapter. The click
 * position indexes items directly. This works because one loop fills both lists, so row n of the
 * list is always items.get(n).
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.PrefsTools;

/**
 * The "more" page: one row per item of AppSetup.getMoreMenu(), by caption. A tap opens the item
 * through HomeActivity. Secret items show only when the stored preference parses as true, as in
 * the Xplore menu.
 */
public class MoreMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Boolean.valueOf is true only for the text "true", in any letter case; a null, empty or
        // other stored value reads as false, so secret items stay out.
        boolean showHiddenElements = Boolean.valueOf(PrefsTools.readString("key_menu_show_hidden_elements"));
        final List<AppSetup.MenuItem> items = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        for (AppSetup.MenuItem item : AppSetup.getMoreMenu()) {
            if (!item.secret || showHiddenElements) {
                items.add(item);
                captions.add(item.caption);
            }
        }

        ListView list = (ListView) view;
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_text_item, captions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Items of type "uri" open their uri directly; every other type goes to
                // openMenuItem with the whole item. Both casts require the fragment to sit in a
                // HomeActivity.
                if ("uri".equals(items.get(position).type)) {
                    ((HomeActivity) getActivity()).openAnyURI(items.get(position).uri);
                } else {
                    ((HomeActivity) getActivity()).openMenuItem(items.get(position));
                }
            }
        });
    }
}
