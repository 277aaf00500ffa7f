/*
 * Binds AppInfo items to RecyclerView rows. Each bind fills in the texts and loads the icon
 * through Universal Image Loader. It tags both the action button and the whole row with the
 * position, so the two click listeners can find the item in items. updateState then picks between
 * the progress panel and the summary panel and labels the button from the item's state code. The
 * list and context are shared with those listeners through package-private fields.
 */
package com.drararia.push.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
    /**
     * Read directly by AppActionClickListener and AppItemClickListener using the tagged position.
     * Changing this list without rebinding leaves tags pointing at other entries.
     */
    List<AppInfo> items;
    DisplayImageOptions displayOptions;
    Context context;

    public AppListAdapter(List<AppInfo> infos, Context context,
                          DisplayImageOptions options) {
        items = infos;
        this.displayOptions = options;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.app_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void bindItem(MyViewHolder holder, int position) {
        // The listeners hold only the adapter, so the position tag is what ties a recycled view to
        // its current item.
        holder.downButton.setTag(position);
        holder.downButton.setOnClickListener(new AppActionClickListener(this));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new AppItemClickListener(this));
        AppInfo appInfo = items.get(position);
        holder.titleView.setText(items.get(position).title);
        ImageLoader.getInstance().displayImage(
                appInfo.appIcon, holder.iconView, displayOptions);
        // sizeAndDown is a format string that takes the human-readable size and the download count
        // as text.
        holder.sizeCountView.setText(String.format(context.getString(R.string.sizeAndDown),
                Formatter.formatFileSize(context, appInfo.size), appInfo.downloadVl + ""));
        holder.summaryView.setText(appInfo.description);
        updateState(appInfo, holder);
    }


    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Only the listed codes change the row. Any other code keeps whatever a previous bind left on
     * a recycled holder. Code 130 sets only the button text, so panel visibility stays as it was.
     */
    public void updateState(AppInfo appInfo, MyViewHolder holder) {
        switch (appInfo.state) {
            case 123:
                // Switches panels only when the progress panel is not already showing.
                if (holder.progressLayout.getVisibility() != View.VISIBLE) {
                    holder.setProgressVisible(true);
                }
                holder.downButton.setText(R.string.down_cancel);
                // Example: a downSize of 2,500,000 out of a size of 10,000,000 gives 0.25 × 100 =
                // 25. With a size of 0, the float division yields NaN or infinity, and the int
                // cast turns these into 0 or Integer.MAX_VALUE.
                int percentage = (int) (((float) appInfo.downSize / (float) appInfo.size) * 100);
                holder.stateView.setText(Formatter.formatFileSize(context,
                        appInfo.downSize)
                        + "/"
                        + Formatter.formatFileSize(context, appInfo.size));
                holder.percentageView.setText(percentage + "%");
                holder.progressBar.setProgress(percentage);
                break;
            // Code 133 shows the progress panel with a waiting label but leaves the button text
            // and bar untouched.
            case 133:
                holder.setProgressVisible(true);
                holder.stateView.setText(R.string.drararia_waitedown);
                break;
            case 124:
                holder.setProgressVisible(false);
                holder.downButton.setText(R.string.drararia_update);
                break;
            case 127:
                holder.setProgressVisible(false);
                holder.downButton.setText(R.string.drararia_downfinish);
                break;
            case 126:
                holder.setProgressVisible(false);
                holder.downButton.setText(R.string.drararia_down);
                break;
            case 130:
                holder.downButton.setText(R.string.app_open);
                break;
            case 128:
                holder.setProgressVisible(false);
                holder.downButton.setText(R.string.drararia_down);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, sizeCountView, summaryView, stateView,
                percentageView, downButton;
        ImageView iconView;
        LinearLayout summaryLayout, progressLayout;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            summaryLayout = (LinearLayout) view.findViewById(R.id.ll_summary);
            sizeCountView = (TextView) view.findViewById(R.id.tv_size_down_count);
            summaryView = (TextView) view.findViewById(R.id.tv_summary);
            progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
            stateView = (TextView) view.findViewById(R.id.tv_state);
            percentageView = (TextView) view.findViewById(R.id.tv_percentage);
            progressBar = (ProgressBar) view.findViewById(R.id.pb);
            downButton = (TextView) view.findViewById(R.id.tv_down);
        }

        /**
         * The progress panel and the summary panel share one slot, and exactly one of them is
         * visible after each call.
         */
        public void setProgressVisible(boolean visible) {
            if (visible) {
                progressLayout.setVisibility(View.VISIBLE);
                summaryLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
