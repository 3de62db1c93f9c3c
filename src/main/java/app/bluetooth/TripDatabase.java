/*
 * Stores finished trips in one SQLite table and reads them back as Trip objects. getInstance keeps
 * one shared helper, and onCreate builds the trips table the first time the database file is
 * opened. deleteAllTrips, getAllTrips and insertTrip each pick their database handle through
 * dbSlot. dbSlot is fixed at 1, so all three call getWritableDatabase on the helper they are
 * invoked on. acquireDatabase is a separate, counted path to one cached handle.
 */
package app.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TripDatabase extends SQLiteOpenHelper {
    
    private final static String DATABASE_NAME = "exampleobd.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared helper created lazily by getInstance with the first context passed; later calls
     * return it whatever context they pass.
     */
    private static TripDatabase instance;
    private SQLiteDatabase db;
    private Context context = null;
    /**
     * Counts acquireDatabase calls; only the first call opens the database.
     */
    private Integer openCounter;
    private final boolean trackingEnabled = false;
    private final boolean loggingEnabled = false;
    /**
     * Selects the handle source in each data method: 1 calls getWritableDatabase on this helper, 2
     * calls it on the static instance, and 3 and 4 use the counted acquireDatabase. Every path
     * except 1 relies on getInstance having run.
     */
    private final Integer dbSlot = 1;
    
    public TripDatabase(Context context)
    {
        // Passes name and version so SQLiteOpenHelper runs onCreate when the database file does
        // not yet exist.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        openCounter = 0;
        
        this.context = context;
    }
    
    public static TripDatabase getInstance(Context context)
    {
        if (instance == null) {
            instance = new TripDatabase(context);
        }
        
        return instance;
    }
    
    public void deleteAllTrips()
    {
        SQLiteDatabase destDb = null;
        switch (dbSlot) {
            case 1 :
                destDb = getWritableDatabase();
            break;
            case 2 :
                destDb = instance.getWritableDatabase();
            break;
            case 3 :
                destDb = this.acquireDatabase();
            break;
            case 4 :
                destDb = instance.acquireDatabase();
            break;
        }

        // A null where clause removes every row. With AUTOINCREMENT, SQLite still does not reuse
        // earlier SEQ_TRIP values.
        destDb.delete("trips", null, null);
    }

    public List getAllTrips()
    {
        SQLiteDatabase destDb = null;
        switch (dbSlot) {
            case 1 :
                destDb = getWritableDatabase();
            break;
            case 2 :
                destDb = instance.getWritableDatabase();
            break;
            case 3 :
                destDb = this.acquireDatabase();
            break;
            case 4 :
                destDb = instance.acquireDatabase();
            break;
        }
        
        List tripsList = new ArrayList();
        
        // Rows come back in SEQ_TRIP order, which with AUTOINCREMENT is insertion order; an empty
        // table yields an empty list.
        Cursor tripsCursor = destDb.rawQuery("SELECT * FROM trips ORDER BY SEQ_TRIP", null);

        if (tripsCursor != null) {
            try {
                if (tripsCursor.getCount() > 0 && tripsCursor.moveToFirst()) {
                    while (!tripsCursor.isAfterLast()) {
                        Trip tr = new Trip();
                        
                        // Columns are read by name. DS_NAME is stored by insertTrip but not copied
                        // back into Trip here.
                        tr.tripId = tripsCursor.getInt(tripsCursor.getColumnIndex("SEQ_TRIP"));
                        tr.createdAt = tripsCursor.getString(tripsCursor.getColumnIndex("DT_CAD"));
                        tr.startTime = tripsCursor.getString(tripsCursor.getColumnIndex("DT_INI"));
                        tr.endTime = tripsCursor.getString(tripsCursor.getColumnIndex("DT_END"));
                        tr.duration = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_DURATION"));
                        tr.distance = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_DISTANCE"));
                        tr.stoppedTime = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_STOPPED"));
                        tr.avgSpeed = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_SPEED_AVR"));
                        tr.maxSpeed = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_SPEED_MAX"));
                        tr.avgRpm = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_RPM_AVR"));
                        tr.maxRpm = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_RPM_MAX"));
                        tr.speedAlerts = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_ALERTS_SPEED"));
                        tr.rpmAlerts = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_ALERTS_RPM"));
                        tr.stopAlerts = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_ALERTS_STOPS"));
                        tr.odometerStart = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_HODOMETER_INI"));
                        tr.odometerEnd = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_HODOMETER_END"));
                        tr.hourMeterStart = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_HOURMETER_INI"));
                        tr.hourMeterEnd = tripsCursor.getInt(tripsCursor.getColumnIndex("NR_HOURMETER_END"));
                        
                        try {
                            tripsList.add(tr);
                        } catch (Exception e) {}

                        tripsCursor.moveToNext();
                    }
                }
            } finally {
                // Closing in finally means a failure while mapping a row still releases the
                // cursor.
                tripsCursor.close();
            }
        }
        
        return tripsList;
    }
    
    public int insertTrip(Trip trip)
    {
        SQLiteDatabase destDb = null;
        switch (dbSlot) {
            case 1 :
                destDb = getWritableDatabase();
            break;
            case 2 :
                destDb = instance.getWritableDatabase();
            break;
            case 3 :
                destDb = this.acquireDatabase();
            break;
            case 4 :
                destDb = instance.acquireDatabase();
            break;
        }
        
        // SEQ_TRIP and DT_CAD are left out, so SQLite fills them with the next key and the current
        // timestamp.
        ContentValues values = new ContentValues();
        values.put("DT_INI", trip.startTime);
        values.put("DT_END", trip.endTime);
        values.put("DS_NAME", trip.name);
        values.put("NR_DURATION", trip.duration);
        values.put("NR_DISTANCE", trip.distance);
        values.put("NR_STOPPED", trip.stoppedTime);
        values.put("NR_SPEED_AVR", trip.avgSpeed);
        values.put("NR_SPEED_MAX", trip.maxSpeed);
        values.put("NR_RPM_AVR", trip.avgRpm);
        values.put("NR_RPM_MAX", trip.maxRpm);
        values.put("NR_ALERTS_SPEED", trip.speedAlerts);
        values.put("NR_ALERTS_RPM", trip.rpmAlerts);
        values.put("NR_ALERTS_STOPS", trip.stopAlerts);
        values.put("NR_HODOMETER_INI", trip.odometerStart);
        values.put("NR_HODOMETER_END", trip.odometerEnd);
        values.put("NR_HOURMETER_INI", trip.hourMeterStart);
        values.put("NR_HOURMETER_END", trip.hourMeterEnd);
        
        // Returns the new row id narrowed to int, or -1 when the insert fails, since
        // SQLiteDatabase.insert reports errors that way.
        return (int) destDb.insert("trips", null, values);
    }
    
    synchronized public SQLiteDatabase acquireDatabase()
    {
        // Incremented on every call and never lowered in this class, so only the first call opens
        // the database and later calls return the cached handle.
        openCounter++;

        // The shared database is only opened on the first acquisition
        if (openCounter == 1) {
            db = instance.getWritableDatabase();
        }
                
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Schema for version 1: one trips table whose numeric columns default to 0 and whose
        // DT_CAD defaults to the insert time.
        String trip_ddl = "CREATE TABLE trips ";
        trip_ddl += "(SEQ_TRIP INTEGER PRIMARY KEY AUTOINCREMENT, ";
        trip_ddl += " DT_CAD DATETIME DEFAULT CURRENT_TIMESTAMP, ";
        trip_ddl += " DT_INI DATETIME, ";
        trip_ddl += " DT_END DATETIME, ";
        trip_ddl += " DS_NAME TEXT, ";
        trip_ddl += " NR_DURATION INTEGER DEFAULT 0, ";
        trip_ddl += " NR_DISTANCE INTEGER DEFAULT 0, ";
        trip_ddl += " NR_STOPPED INTEGER DEFAULT 0, ";
        trip_ddl += " NR_SPEED_AVR INTEGER DEFAULT 0, ";
        trip_ddl += " NR_SPEED_MAX INTEGER DEFAULT 0, ";
        trip_ddl += " NR_RPM_AVR INTEGER DEFAULT 0, ";
        trip_ddl += " NR_RPM_MAX INTEGER DEFAULT 0, ";
        trip_ddl += " NR_ALERTS_SPEED INTEGER DEFAULT 0, ";
        trip_ddl += " NR_ALERTS_RPM INTEGER DEFAULT 0, ";
        trip_ddl += " NR_ALERTS_STOPS INTEGER DEFAULT 0, ";
        trip_ddl += " NR_HODOMETER_INI INTEGER DEFAULT 0, ";
        trip_ddl += " NR_HODOMETER_END INTEGER DEFAULT 0, ";
        trip_ddl += " NR_HOURMETER_INI INTEGER DEFAULT 0, ";
        trip_ddl += " NR_HOURMETER_END INTEGER DEFAULT 0 ";
        trip_ddl += " ) ";

        try {
            // Any exception from the DDL is caught here and not reported to the caller.
            db.execSQL(trip_ddl);
        } catch (Exception e) {}
    }

    /**
     * Does nothing, so raising DATABASE_VERSION alone leaves an existing trips table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
