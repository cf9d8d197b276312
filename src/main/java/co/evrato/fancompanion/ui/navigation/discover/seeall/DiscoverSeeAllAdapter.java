/*
 * Adapter for a two-column grid of DiscoverElements. Each cell loads the hero image with Picasso,
 * shows the title and gets a content-type decoration. A tap calls the java.util.Observer with a
 * null Observable and the tapped element as argument. setElements replaces the whole list and
 * redraws every cell; before it runs the count is 0. Margins are worked out from each cell's
 * layout position, so the outer grid edges get full margins.
 */
package co.evrato.fancompanion.ui.navigation.discover.seeall;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.ui.helper.GridCellDecorator;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Observer;

public class DiscoverSeeAllAdapter extends RecyclerView.Adapter<DiscoverSeeAllAdapter.CellViewHolder>
{
    /**
     * Column count, also given to the fragment's GridLayoutManager; the margin math assumes the
     * grid really has this many columns.
     */
    public static final int COUNT_SPAN = 2;

    private List<DiscoverElement> elements;
    private Observer observer;

    public DiscoverSeeAllAdapter(Observer observer)
    {
        this.observer = observer;
    }

    @NonNull @Override public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated without a parent; applyMargins then gives the cell its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_see_all_cell, null);
        return new CellViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull CellViewHolder holder, int position)
    {
        // bind finds its element from the holder's adapter position rather than from the position
        // argument.
        holder.bind();
    }

    @Override public int getItemCount()
    {
        // Null until setElements is first called, so the grid starts empty.
        return elements != null ? elements.size() : 0;
    }

    public void setElements(List<DiscoverElement> elements)
    {
        this.elements = elements;
        // The whole grid rebinds, since no finer change notification is sent.
        notifyDataSetChanged();
    }

    class CellViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private ImageView labelView;
        private TextView textView;
        private ImageView gradientView;

        CellViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.cell_image);
            labelView = itemView.findViewById(R.id.cell_label);
            textView = itemView.findViewById(R.id.cell_text);
            gradientView = itemView.findViewById(R.id.cell_gradient);

            // bind calls this again because a recycled holder can land in another column or row.
            applyMargins();

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // No position while the adapter is being updated: the tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        observer.update(null, elements.get(getAdapterPosition()));
                }
            });
        }

        private void bind()
        {
            applyMargins();

            String imageUrl = elements.get(getAdapterPosition()).heroImageUrl;
            // The URL goes through UrlTools.fixUrl before Picasso loads it into the cell image.
            Picasso.with(itemView.getContext()).load(UrlTools.fixUrl(imageUrl)).into(imageView);
            textView.setText(elements.get(getAdapterPosition()).title);

            String type = elements.get(getAdapterPosition()).contentType;
            GridCellDecorator decorator = new GridCellDecorator();
            decorator.setTypeDecoration(type, gradientView, labelView, null);
        }

        // Full margin on the outer edges of the grid, half margin between cells
        private void applyMargins()
        {
            int margin = (int) itemView.getContext().getResources().getDimension(R.dimen.recommended_video_ended_margin);
            int halfMargin = margin / 2;
            // With a margin of, say, 16 px: position 0 gets top 16, left 16, right 8; position 3
            // gets top 8, left 8, right 16.
            int top = getLayoutPosition() < COUNT_SPAN ? margin : halfMargin;
            int left = getLayoutPosition() % COUNT_SPAN == 0 ? margin : halfMargin;
            int right = getLayoutPosition() % COUNT_SPAN != 0 ? margin : halfMargin;
            // Positions in the last row get a double bottom margin. With 5 items that is position
            // 4, and with 6, positions 4 and 5.
            int bottom = getLayoutPosition() / COUNT_SPAN == (getItemCount() - 1) / COUNT_SPAN ? margin * 2 : halfMargin;
            // On tablets the outer side margin is tripled, so position 0's left margin of 16
            // becomes 48 and position 1's right margin becomes 48.
            if (RMApplication.isTablet)
            {
                if (getLayoutPosition() % COUNT_SPAN == 0)
                {
                    left *= 3;
                }
                else
                {
                    right *= 3;
                }
            }

            // A new params object on each call replaces whatever margins the view had before.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, bottom);
            itemView.setLayoutParams(params);
        }
    }
}
