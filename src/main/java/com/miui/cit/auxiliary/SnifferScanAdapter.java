/*
 * RecyclerView adapter that shows each SnifferScanItem of a caller-owned list as one plain padded
 * TextView. The list is held by reference, so the caller must notify the adapter after changing
 * it.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Scan-result rows of the Wi-Fi sniffer screen: "SSID BSSID ch N bw M". */
class SnifferScanAdapter extends RecyclerView.Adapter<SnifferScanAdapter.Holder> {
    private final Context mContext;
    private final List<SnifferScanItem> mItems;

    SnifferScanAdapter(Context context, List<SnifferScanItem> items) {
        mContext = context;
        mItems = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        // Padding is in raw pixels, not dp.
        view.setPadding(16, 8, 16, 8);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SnifferScanItem item = mItems.get(position);
        // Example: ssid "lab", bssid "aa:bb", channel 36 and bandWidth 80 give "lab aa:bb ch 36 bw
        // 80".
        holder.text.setText(item.ssid + " " + item.bssid + " ch " + item.channel + " bw " + item.bandWidth);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
