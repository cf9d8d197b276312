/*
 * Shows shop products in a RecyclerView, with a header row for AdapterHeaderItem entries and a
 * product card for every other entry. Products with a countdown show the time left and a progress
 * bar. A repeating Handler task, started by the constructor, refreshes the visible cards about
 * every 330 ms and removes a product once its time runs out. Binding can also remove an already
 * expired product, posting the removal to the same Handler. Both paths change the list given to
 * the constructor and notify the adapter. Click listeners are set from outside and receive the
 * holder's current adapter position.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Manages the shop main screen presentation of all the product items
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's own list, not a copy, so removing expired products changes it for the
     * caller too.
     */
    private List<BaseProductAdapterItem> items;

    private RecyclerView recyclerView;
    /**
     * Bound to the looper of the thread that builds the adapter, so timer runs and posted removals
     * run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timerRunnable;
    /**
     * Reused by updateCountdown for every end-time computation instead of creating a new calendar
     * each call.
     */
    private Calendar calendar = Calendar.getInstance();
    private OnViewHolderClickListener itemClickListener;
    private OnViewHolderClickListener headerClickListener;

    public ShopAdapter(List<BaseProductAdapterItem> items) {
        this.items = items;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself before doing any work, so the loop continues even when
                // it returns early after a removal.
                handler.postDelayed(timerRunnable, 330);
                // findViewHolderForAdapterPosition returns only holders that are currently laid
                // out, so only on-screen cards are refreshed; the type check skips headers.
                for (int i = 0; i < getItemCount(); i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) viewHolder;
                        ProductAdapterItem item = (ProductAdapterItem) ShopAdapter.this.items.get(holder.getAdapterPosition());
                        if (Utils.hasCountdown(item.product)) {
                            boolean isItemActive = updateCountdown(holder, item);
                            // At most one expired item is removed per tick. The loop stops after
                            // the first removal because later positions have shifted, and the next
                            // tick 330 ms later carries on.
                            if (!isItemActive) {
                                int position = holder.getAdapterPosition();
                                ShopAdapter.this.items.remove(position);
                                notifyItemRemoved(position);
                                // Rebinds everything from the removed position onwards, so the
                                // cards below pick up their new positions.
                                notifyItemRangeChanged(position, ShopAdapter.this.items.size());
                                return;
                            }
                        }
                    }
                }
            }
        };
        // Track all the items from the adapter and start tracking each item with counter
        restartTimer();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the timer, which looks up visible holders through it.
        this.recyclerView = recyclerView;
    }

    public void stopTimer() {
        // Removes every pending timer run, which stops the self-reposting loop until restartTimer
        // posts it again.
        handler.removeCallbacks(timerRunnable);
    }

    public void restartTimer() {
        // Posts one run with no delay. Since every run reposts itself, each call starts another
        // loop unless stopTimer has removed the previous one.
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * Updates counter for corresponding product
     * @param holder holder of item
     * @param item the product shown by the holder
     * @return returns false if product time counter is over
     */
    private boolean updateCountdown(ViewHolder holder, ProductAdapterItem item) {
        if (item != null) {
            Date startTime = item.product.getPublishedAtDate();
            float hours = Utils.parseProductTags(item.product);
            calendar.setTime(startTime);
            // 1.5 hours adds 90 minutes; any fraction of a minute is dropped, so 0.01 hours adds
            // nothing.
            calendar.add(Calendar.MINUTE, (int) (60 * hours));
            long endTimestamp = calendar.getTimeInMillis();
            long currentTimestamp = System.currentTimeMillis();

            long timeLapse = endTimestamp - currentTimestamp;
            float progress = (float) timeLapse / (endTimestamp - startTime.getTime());
            progress = progress * 100;

            holder.timeLeftLabel.setText(Utils.convertMillisecondsToHHMmSs(timeLapse));
            holder.itemProgress.setProgress((int) progress);
            // Zero or negative time left marks the product as over, and a null item also returns
            // false.
            return (endTimestamp - currentTimestamp) > 0;
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 is a product card and type 0 the header, matching getItemViewType.
        switch (viewType) {
            // product item
            case 1: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_item_layout, viewGroup, false);
                final ViewHolder holder = new ViewHolder(view);

                // Runs once, after the label's first layout. From then on the label never gets
                // narrower than that width plus 10 px, so it does not narrow as the countdown text
                // shortens. The listener then removes itself.
                holder.timeLeftLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // need to have at least the size of the layout
                        int width = right - left + 10;
                        holder.timeLeftLabel.setMinWidth(width);
                        holder.timeLeftLabel.removeOnLayoutChangeListener(this);
                    }
                });

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // The position is read at click time, so it reflects removals made
                            // after the holder was created; it can be NO_POSITION while updates
                            // are pending.
                            itemClickListener.onClick(view, holder.getAdapterPosition());
                        }
                    }
                });
                return holder;
            }
            // header item
            case 0: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_item_header_layout, viewGroup, false);
                final HeaderViewHolder headerHolder = new HeaderViewHolder(view);

                headerHolder.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (headerClickListener != null) {
                            headerClickListener.onClick(view, headerHolder.getAdapterPosition());
                        }
                    }
                });

                return headerHolder;
            }
        }

        return null;
    }

    /**
     * Either listener may stay null, in which case the matching clicks are ignored.
     */
    public void setOnItemClickListener(OnViewHolderClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnHeaderBtnClickListener(OnViewHolderClickListener clickListener) {
        headerClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The bind argument is used because the holder's adapter position is NO_POSITION while
            // adapter updates are pending.
            final ProductAdapterItem item = (ProductAdapterItem) items.get(i);

            holder.nameLabel.setText(item.product.getTitle());

            // Padding and background are set in both branches because holders are reused for other
            // products.
            if (item.product.getImages() != null && item.product.getImages().size() > 0) {
                Picasso.with(holder.itemImageView.getContext()).load(item.product.getImages().get(0).getSrc()).into(holder.itemImageView);
                holder.itemImageView.setPadding(0, 0, 0, 0);
                holder.itemImageView.setBackground(null);
            } else {
                int padding = holder.itemImageView.getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
                holder.itemImageView.setPadding(padding, padding, padding, padding);
                holder.itemImageView.setBackgroundResource(R.color.colorAccent);
                holder.itemImageView.setImageResource(R.drawable.shop_no_icon);
            }

            // The price comes from the first variant when there is one, otherwise from the
            // product's minimum price.
            if (item.product.getVariants() != null && item.product.getVariants().size() > 0) {
                holder.costLabel.setText(Utils.formatPrice(item.product.getVariants().get(0).getPrice()));
            } else
                holder.costLabel.setText(Utils.formatPrice(item.product.getMinimumPrice()));

            // Products without a countdown hide the whole countdown area.
            if (!Utils.hasCountdown(item.product)) {
                holder.countdownLayout.setVisibility(View.GONE);
            } else {
                holder.countdownLayout.setVisibility(View.VISIBLE);
                boolean isItemActive = updateCountdown(holder, item);
                holder.timeLeftText.setText(AppSetup.getString("shop_countdown_copy"));

                // An expired product is dropped once the current layout pass is over, because the
                // notify calls throw during layout. Any exception from the removal or the notify
                // calls is only logged.
                if (!isItemActive) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int position = items.indexOf(item);
                                if (position >= 0) {
                                    items.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, items.size());
                                }
                            } catch (Exception e) {
                                Log.println(Log.ASSERT, ShopAdapter.class.getSimpleName(), "could not remove the item from adapter: " + e.toString());
                            }
                        }
                    });
                }
            }
        } else {
            // Any holder that is not a product card is a header, since only these two view types
            // are created.
            HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            headerHolder.titleLabel.setText(AppSetup.getString("shop_intro_text"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for header entries and 1 for products, the same values onCreateViewHolder
        // switches on.
        return isHeaderItem(position) ? 0 : 1;
    }

    private boolean isHeaderItem(int position) {
        return items.get(position) instanceof AdapterHeaderItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleLabel;
        public View closeBtn;

        HeaderViewHolder(View v) {
            super(v);
            titleLabel = v.findViewById(R.id.title);
            closeBtn = v.findViewById(R.id.close_icon);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public TextView nameLabel;
        public TextView costLabel;
        public TextView timeLeftText;
        public TextView timeLeftLabel;
        public View rootView;
        public ImageView itemImageView;
        public ProgressBar itemProgress;
        private View countdownLayout;

        /**
         * The child views are looked up once here, so both binding and the timer reuse them
         * without searching again.
         */
        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.item_card_view);
            countdownLayout = v.findViewById(R.id.countdown_layout);
            rootView = v.findViewById(R.id.root_layout);
            nameLabel = v.findViewById(R.id.item_name);
            costLabel = v.findViewById(R.id.item_cost);
            timeLeftText = v.findViewById(R.id.item_time_left_label);
            timeLeftLabel = v.findViewById(R.id.item_time_left);
            itemImageView = v.findViewById(R.id.item_image);
            itemProgress = v.findViewById(R.id.item_seek_bar);
        }
    }
}
