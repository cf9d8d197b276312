package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.SecurePrefsTools;

/**
 * The user's voting history: the vote log that VoteLogger keeps, most recent first. It is read
 * from VoteLogger's storage, since VoteLogger loads its logs only when it writes the first one.
 */
public class VotingHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<String> entries = new ArrayList<>();
        try {
            JSONArray logs = new JSONArray(SecurePrefsTools.readString("key_vote_logs_storage"));
            for (int i = logs.length() - 1; i >= 0; i--) {
                entries.add(logs.getString(i));
            }
        } catch (JSONException e) {
            // Nothing logged yet: the store reads as an empty string.
        }
        ((ListView) view).setAdapter(new ArrayAdapter<>(getContext(),
                R.layout.evrato_vote_history_list_item, R.id.log_row, entries));
    }
}
