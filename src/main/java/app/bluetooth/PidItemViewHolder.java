package app.bluetooth;

import android.widget.LinearLayout;
import android.widget.TextView;

// Holds the views of one row in the list.
public class PidItemViewHolder {
    /**
     * Rows are recycled, so these view references are rebound on every getView call.
     */
    TextView codeView;
    TextView valueView;
    LinearLayout parentLayout;
    /**
     * Adapter that created this holder; set once in the constructor.
     */
    final PidListAdapter adapter;

    public PidItemViewHolder(PidListAdapter adapter) {
        this.adapter = adapter;
    }
}
