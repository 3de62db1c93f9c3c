/*
 * Feeds a list view one row per trip, each row a single text view filled with HTML built from the
 * trip's fields. getView reformats the stored start and end timestamps and collapses them to one
 * date with a time range when both fall on the same day. Rows are reused through the
 * TripViewHolder kept in each view's tag. setTrips swaps the list without calling
 * notifyDataSetChanged, so the view refreshes only once that is called.
 */
package app.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrevel.gtraceobd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TripListAdapter extends BaseAdapter {

    /**
     * Raw list of Trip objects; it may be null, in which case getCount reports 0.
     */
    private List        trips;

    /**
     * appContext is static, so every new adapter overwrites it for all instances. The inflater is
     * this adapter's own, so it holds no earlier activity.
     */
    private LayoutInflater inflater;
    private static Context appContext;

    // Constructor
    public TripListAdapter(Activity activity, List trips) {
        appContext = activity.getApplicationContext();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.trips = trips;
    }

    // New items
    public void setTrips(List trips) {
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips != null ? trips.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to the item, so equal trips share one id.
        // Example: in [a, b, a], position 2 gets id 0.
        return trips.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TripViewHolder viewHolder;
        String        strValue     = "";
        String        strValue2    = "";
        String        strTemp      = "";
        Trip         objTrip      = null;
        // Stored times are parsed with the first pattern and shown with the second, which moves
        // the date to day/month/year and keeps the time.
        DateFormat    dfmtSource   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat    dfmtTarget   = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String[]      strDateStart = null;
        String[]      strDateEnd   = null;

        objTrip = (Trip) trips.get(position);

        // Convert stored dates to display format
        try {
            // A failed parse leaves that value empty. If only the end fails, the start is kept and
            // the rows below show it next to an empty end.
            strValue = dfmtTarget.format (dfmtSource.parse (objTrip.startTime));
            strValue2 = dfmtTarget.format (dfmtSource.parse (objTrip.endTime));
        } catch (Exception ignored) {
        }

        // Date format
        strDateStart = strValue.split(" ");
        strDateEnd   = strValue2.split(" ");

        // Same day: the date is shown once with the time range. Otherwise, or when the dates could
        // not be read, both full timestamps are shown.
        if (strDateStart.length > 1 && strDateStart[0].compareTo(strDateEnd[0]) == 0) {
            strTemp = "<b>" + strDateStart[0] + " (" + strDateStart[1] + "-" + strDateEnd[1] + ")</b>";
        } else {
            strTemp = "<b>" + strValue + "</b> - <b>" + strValue2 + "</b>";
        }

        // Format string with each value for a trip
        strValue = "<font face=verdana>" + strTemp + "<br>" +
                "<b>Duração:</b> " + SystemUtils.formatDuration(objTrip.duration) + " - " +
                "<b>Parado:</b> " + SystemUtils.formatDuration(objTrip.stoppedTime) + "<br>" +
                "<b>Horimetro:</b> " + String.valueOf(objTrip.hourMeterStart) + " / " + String.valueOf(objTrip.hourMeterEnd) + " - " +
                "<b>Distância:</b> " + String.format("%.3f", objTrip.distance / 1000.0) + " km " + "<br>" +
                "<b>Hodômetro:</b> " + String.valueOf(objTrip.odometerStart) + " km / " + String.valueOf(objTrip.odometerEnd) + " km " + "<br>" +
                "<b>Vel. máx:</b> " + String.valueOf(objTrip.maxSpeed) + " km/h - " +
                "<b>Vel. média:</b> " + String.valueOf(objTrip.avgSpeed) + " km/h "  + "<br>" +
                "<b>RPM máx:</b> " + String.valueOf(objTrip.maxRpm) + " - " +
                "<b>RPM médio:</b> " + String.valueOf(objTrip.avgRpm) + "<br>" +
                "<b>Alertas:</b> " + String.valueOf(objTrip.speedAlerts) + " (velocidade) - " +
                String.valueOf(objTrip.rpmAlerts) + " (RPM) - " +
                String.valueOf(objTrip.stopAlerts) + " (paradas) " + "<br></font> ";


        // A recycled row already carries its holder in the tag set when it was first inflated.
        if (view != null) {
            viewHolder = (TripViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.list_trip_item, parent, false);
            viewHolder = new TripViewHolder(this);
            viewHolder.parent     = view.findViewById(R.id.m_lnrParent);
            viewHolder.valueView  = view.findViewById(R.id.m_lblTripItemValue);
            view.setTag(viewHolder);
        }

        // A recycled view with no tag yields a null holder, and the row is then returned
        // unchanged.
        if (viewHolder != null) {
            viewHolder.valueView.setText(Html.fromHtml(strValue));
            viewHolder.valueView.setPadding(0,0,0,0);

            viewHolder.parent.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
