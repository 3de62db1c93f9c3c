/*
 * Binds a list of DtcItem objects to list rows that show a numbered code and a description.
 * getView inflates a row once, caches its views in a DtcViewHolder stored as the view's tag, and
 * on reuse only rebinds text, background and height. Only highlighted items are visible. The rest
 * collapse to a hidden 1 dp row, yet getCount still counts them.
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

public class DtcAdapter extends BaseAdapter {
    private List items;
    /**
     * Static, so the inflater and application context from the most recently constructed adapter
     * serve every instance.
     */
    private static LayoutInflater inflater = null;
    private static Context appContext;

    public DtcAdapter(Activity activity, List list) {
        appContext = activity.getApplicationContext();
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        items = list;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element, so duplicate items all report the first copy's
        // position.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        DtcViewHolder dtcViewHolder = null;

        DtcItem dtcItem = (DtcItem)items.get(i);

        if (view == null) {
            rowView = inflater.inflate(R.layout.list_obd_dtc_item, viewGroup, false);
            dtcViewHolder = new DtcViewHolder(this);
            dtcViewHolder.rootLayout = rowView.findViewById(R.id.m_lnrParent);
            dtcViewHolder.codeText = rowView.findViewById(R.id.m_lblDtcItemCode);
            dtcViewHolder.descText = rowView.findViewById(R.id.m_lblDtcItemDesc);
            rowView.setTag(dtcViewHolder);
        } else {
            rowView = view;
            dtcViewHolder = (DtcViewHolder)rowView.getTag();
        }

        if (dtcViewHolder != null) {
            // Numbering is one-based: position 0 with code ABC shows as "1) ABC".
            dtcViewHolder.codeText.setText(String.valueOf(i + 1) + ") " + dtcItem.getCode());
            dtcViewHolder.descText.setText(dtcItem.getDescription());
            if (dtcItem.isHighlighted()) {
                // Odd and even positions get two different backgrounds, so visible rows alternate.
                if (i % 2 == 1) {
                    dtcViewHolder.rootLayout.setBackgroundColor(Color.parseColor("#243C4B"));
                } else {
                    dtcViewHolder.rootLayout.setBackgroundColor(Color.parseColor("#274A5F"));
                }

                dtcViewHolder.rootLayout.setVisibility(View.VISIBLE);
                // A recycled view may have been hidden or shown before, so both branches always
                // reset visibility and the dp-converted height.
                dtcViewHolder.rootLayout.getLayoutParams().height = (int) SystemUtils.dpToPx(appContext,130);
            } else {
                dtcViewHolder.rootLayout.setVisibility(View.GONE);
                dtcViewHolder.rootLayout.getLayoutParams().height = (int) SystemUtils.dpToPx(appContext,1);
            }
        }
        return rowView;
    }
}
