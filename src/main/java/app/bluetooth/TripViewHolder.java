/*
 * Keeps a row's container and text view so TripListAdapter refills recycled rows without looking
 * them up.
 */
package app.bluetooth;

import android.widget.LinearLayout;
import android.widget.TextView;

public class TripViewHolder {

    final TripListAdapter adapter;

    LinearLayout  parent;
    TextView      valueView;

    public TripViewHolder(TripListAdapter adapter) {
        this.adapter = adapter;
    }
}
