package co.evrato.fancompanion.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactionsHelper {

    /**
     * Fills the layout with the element's reaction set, one image and count per reaction, or
     * empties it when the element has none; the user's own reaction shows its selected image.
     * results maps reaction names to counts and is null until the content tracker has answered.
     * Tapping a reaction sends it, or takes it back when it was the user's own, and changes the
     * counts in results at once, so the views sharing them agree until the next fetch. The detail
     * screen's bar gets larger images than a cell.
     */
    public static void renderReactions(Activity activity, LinearLayout layout, JSONObject results,
                                       GridCell cell, boolean detail) {
        render(activity, layout, results != null ? results : new JSONObject(), cell, detail,
                ContentTracker.getReaction(cell.getElement().getId()));
    }

    private static void render(Activity activity, LinearLayout layout, JSONObject results,
                               GridCell cell, boolean detail, int selected) {
        layout.removeAllViews();
        int setIndex = LViSBridge.Parser.getReactionsSet(cell.getElement());
        if (setIndex == -1) {
            return;
        }

        List<AppSetup.Reaction> reactions = AppSetup.getReactionSets().get(setIndex);
        int size = DeviceTools.dpToPx(detail ? 32 : 24);
        for (int i = 0; i < reactions.size(); i++) {
            AppSetup.Reaction reaction = reactions.get(i);
            LinearLayout item = new LinearLayout(activity);
            item.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(activity);
            Picasso.with(activity)
                    .load(UrlTools.fixUrl(i == selected ? reaction.selected_image : reaction.image))
                    .into(image);
            item.addView(image, new LinearLayout.LayoutParams(size, size));

            TextView count = new TextView(activity);
            count.setText(String.valueOf(results.optInt(reaction.name)));
            item.addView(count);

            final int index = i;
            item.setOnClickListener(v -> {
                int newIndex = index == selected ? -1 : index;
                ContentTracker.sendReaction(cell.getEvent().getId(), cell.getElement().getId(),
                        setIndex, newIndex, selected);
                addToCount(results, reactions, selected, -1);
                addToCount(results, reactions, newIndex, 1);
                render(activity, layout, results, cell, detail, newIndex);
            });
            layout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private static void addToCount(JSONObject results, List<AppSetup.Reaction> reactions, int index, int delta) {
        if (index != -1) {
            String name = reactions.get(index).name;
            try {
                results.put(name, Math.max(0, results.optInt(name) + delta));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
