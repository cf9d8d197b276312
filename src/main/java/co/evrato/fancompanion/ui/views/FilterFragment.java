package co.evrato.fancompanion.ui.views;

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

/**
 * The filter overlay of the latest grid: "all" and then the configured filter tags. A tap applies
 * the tag through HomeActivity.setTag, which also closes the overlay; the close word calls
 * HomeActivity.onCloseFilter from the layout.
 */
public class FilterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first row, "all", clears the tag.
        final List<String> tags = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        tags.add(null);
        titles.add(AppSetup.getString(AppSetup.KEY.CONTESTANT_ALL_TITLE));
        for (AppSetup.FilterTab tab : AppSetup.getFilterTabs()) {
            tags.add(tab.tag);
            titles.add(tab.title);
        }

        ListView list = view.findViewById(R.id.filter_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_text_item, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                ((HomeActivity) getActivity()).setTag(tags.get(position));
            }
        });
    }
}
