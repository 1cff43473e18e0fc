/*
 * Recycler adapter that shows one text row per hall entry in the given list. Each row is a padded,
 * full-width TextView; binding picks a title and a state string from the entry and joins them as
 * "title: state".
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.cit.R;

import java.util.List;

/** One row per pen hall: its title (from the screen's title map) and its state. */
class PenHallTestAdapter extends RecyclerView.Adapter<PenHallTestAdapter.Holder> {
    private final Context mContext;
    /**
     * Raw list of HallSensorTestHelper.HallSensorInfo entries; each one is cast when bound.
     */
    private final List mList;

    PenHallTestAdapter(Context context, List list) {
        mContext = context;
        mList = list;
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
        view.setPadding(24, 24, 24, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HallSensorTestHelper.HallSensorInfo info = (HallSensorTestHelper.HallSensorInfo) mList.get(position);
        String title = info.type;
        // Pencil entries on a CitPenHallTestActivity look up their title by grep; without a map
        // hit, the entry's type stays as the title.
        if (info instanceof HallSensorTestHelper.PencilSensorInfo && mContext instanceof CitPenHallTestActivity) {
            Integer resId = ((CitPenHallTestActivity) mContext).mPenHallTestTitleMap
                    .get(((HallSensorTestHelper.PencilSensorInfo) info).grep);
            if (resId != null) {
                title = mContext.getString(resId);
            }
        }
        // Passed wins over everything; otherwise a preStatus of -1 means no change seen yet, and
        // any other value shows as changed.
        int state = info.isPass ? R.string.pen_hall_state_passed
                : (info.preStatus == -1 ? R.string.pen_hall_state_waiting : R.string.pen_hall_state_changed);
        holder.text.setText(title + ": " + mContext.getString(state));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mList == null ? 0 : mList.size();
    }
}
