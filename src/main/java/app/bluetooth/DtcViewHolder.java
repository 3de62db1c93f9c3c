/*
 * Caches one DTC row's views and its adapter; DtcAdapter stores it as the row's tag.
 */
package app.bluetooth;

import android.widget.LinearLayout;
import android.widget.TextView;

public class DtcViewHolder {
    final DtcAdapter adapter;
    TextView codeText;
    TextView descText;
    LinearLayout rootLayout;

    public DtcViewHolder(DtcAdapter adapter)
    {
        this.adapter = adapter;
    }
}
