/*
 * Adapter that shows PidReading rows as a code and a value. Visible rows get alternating
 * backgrounds, and hidden rows collapse to 1 dp. Inflated rows are reused through a
 * PidItemViewHolder kept as the view's tag. setItems only swaps the list reference.
 */
package app.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrevel.gtraceobd.R;

import java.util.List;

public class PidListAdapter extends BaseAdapter {
    /**
     * Static, so all adapters share them and each new adapter replaces the values.
     */
    private static LayoutInflater inflater = null;
    private static Context appContext = null;

    private List items;

    public PidListAdapter(Activity a, List reads) {
        appContext = a.getApplicationContext();
        inflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        items = reads;
    }

    public void setItems(List reads) {
        this.items = reads;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, and PidReading uses identity equality, so the
        // id equals the position unless the same object appears earlier in the list.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        PidItemViewHolder holder = null;

        PidReading item = (PidReading) items.get(position);

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_obd_pid_item, parent, false);

            holder = new PidItemViewHolder(this);
            holder.parentLayout = vi.findViewById(R.id.m_lnrParent);
            holder.codeView = vi.findViewById(R.id.m_lblPidItemCode);
            holder.valueView = vi.findViewById(R.id.m_lblPidItemValue);
            vi.setTag(holder);
        } else {
            holder = (PidItemViewHolder) vi.getTag();
        }

        if (holder != null) {
            holder.codeView.setText(item.getCode());
            holder.valueView.setText(item.getValue());

            if (item.isVisible()) {
                // Odd positions take the first color and even ones the second, e.g. position 3
                // gets the first and position 4 the second.
                if ((position % 2) == 1) {
                    holder.parentLayout.setBackgroundColor(Color.parseColor("#243C4B"));
                } else {
                    holder.parentLayout.setBackgroundColor(Color.parseColor("#274A5F"));
                }
                holder.parentLayout.setVisibility(View.VISIBLE);
                // Both branches set visibility and height, because a recycled view may arrive with
                // either state: 100 dp when shown, 1 dp and GONE when hidden.
                holder.parentLayout.getLayoutParams().height = (int) SystemUtils.dpToPx(appContext, 100);
            } else {
                holder.parentLayout.setVisibility(View.GONE);
                holder.parentLayout.getLayoutParams().height = (int) SystemUtils.dpToPx(appContext, 1);
            }
        }

        return vi;
    }
}
