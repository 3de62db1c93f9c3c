/*
 * Shows a screen that lists readings for 96 fixed PID codes (0x01 to 0x63, skipping 0x20, 0x40 and
 * 0x60). Each row gets a label and a value from AlertConfig.readValue with mode 0x01.
 * createInfoList builds those rows and, once AlertConfig.pidsPolled is set, drops every row that
 * AlertConfig.isPidSupported rejects. onCreate inflates the layout, binds the list to one
 * PidListAdapter and hands a Mode12PollTask to a Mode12InfosHandler with a 100L delay. refresh
 * updates the VIN and timestamp labels, then rebuilds the whole list and pushes it into that same
 * adapter. onResume and onPause add and clear the keep-screen-on window flag.
 */
package com.syrevel.gtraceobd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.bluetooth.Mode12InfosHandler;
import app.bluetooth.PidListAdapter;
import app.bluetooth.PidReading;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ActivityOBDMode12Infos extends Activity
{
	/**
	 * Static, so it outlives any single instance; each onCreate overwrites it with the application
	 * context rather than the activity itself.
	 */
	static Context appContext = null;
	
	int unusedCounterA=0;
	int unusedCounterB=0;
	int unusedCounterC=0;
	int unusedCounterD=0;
	TextView dateLabel = null; 
	TextView vinLabel = null;
	ListView listView = null;
	/**
	 * Null until onCreate creates it. It is the single adapter refresh feeds new lists into, so it
	 * must not be replaced without rebinding listView.
	 */
	PidListAdapter adapter = null; 
	/**
	 * True only while refresh is running. The finally block resets it even when a label update or
	 * the list rebuild throws.
	 */
	boolean refreshing = false;  
	/**
	 * Once set to true it is never set back to false in this class, even if a later call runs with
	 * the filter off.
	 */
	boolean filtered = false;  
	

    /**
     * Builds a fresh list on every call, so every PidReading carries whatever
     * AlertConfig.readValue returns at that moment. Each entry's second readValue argument is its
     * PID in decimal: for example, 0x0C is passed as 12 and 0x4F as 79. Calling this again is how
     * refresh picks up new values.
     */
    private List createInfoList() 
    {
        // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size, and the
        // remove calls in the filter loop below would throw UnsupportedOperationException on it.
        List pids = new ArrayList( 
                Arrays.asList(
                		// Dados relacionado ao controle de emissões, o sistema de gerenciamento do motor, e sensores associados
                        new PidReading(0x01, "C\u00f3digos de diagn\u00f3stico", AlertConfig.readValue(0x01, 1), true),
                        new PidReading(0x02, "DTC congelado", AlertConfig.readValue(0x01, 2), true),
                        new PidReading(0x03, "Sistema de combust\u00edvel", AlertConfig.readValue(0x01, 3), true),
                        new PidReading(0x04, "Carga do motor", AlertConfig.readValue(0x01, 4), true),
                        new PidReading(0x05, "Temperatura da \u00e1gua", AlertConfig.readValue(0x01, 5), true),
                        new PidReading(0x06, "Ajuste de combust\u00edvel de curto prazo B1", AlertConfig.readValue(0x01, 6), true),
                        new PidReading(0x07, "Ajuste de combust\u00edvel de longo prazo B1", AlertConfig.readValue(0x01, 7), true),
                        new PidReading(0x08, "Ajuste de combust\u00edvel de curto prazo B2", AlertConfig.readValue(0x01, 8), true),
                        new PidReading(0x09, "Ajuste de combust\u00edvel de longo prazo B2", AlertConfig.readValue(0x01, 9), true),
                        new PidReading(0x0A, "Press\u00e3o do combust\u00edvel", AlertConfig.readValue(0x01, 10), true),
                        new PidReading(0x0B, "Press\u00e3o do coletor de admiss\u00e3o", AlertConfig.readValue(0x01, 11), true),
                        new PidReading(0x0C, "Rota\u00e7\u00e3o do motor", AlertConfig.readValue(0x01, 12), true),
                        new PidReading(0x0D, "Velocidade", AlertConfig.readValue(0x01, 13), true),
                        new PidReading(0x0E, "Avan\u00e7o de igni\u00e7\u00e3o", AlertConfig.readValue(0x01, 14), true),
                        new PidReading(0x0F, "Temperatura do ar de admiss\u00e3o", AlertConfig.readValue(0x01, 15), true),
                        new PidReading(0x10, "Massa de ar", AlertConfig.readValue(0x01, 16), true),
                        new PidReading(0x11, "Posi\u00e7\u00e3o do acelerador", AlertConfig.readValue(0x01, 17), true),
                        new PidReading(0x12, "Status do controlador secund\u00e1rio de ar", AlertConfig.readValue(0x01, 18), true),
                        new PidReading(0x13, "Sensores de oxig\u00eanio", AlertConfig.readValue(0x01, 19), true),
                        new PidReading(0x14, "Tens\u00e3o do sensor 1 de oxig\u00eanio do banco 1", AlertConfig.readValue(0x01, 20), true),
                        new PidReading(0x15, "Tens\u00e3o do sensor 2 de oxig\u00eanio do banco 1", AlertConfig.readValue(0x01, 21), true),
                        new PidReading(0x16, "Tens\u00e3o do sensor 3 de oxig\u00eanio do banco 1", AlertConfig.readValue(0x01, 22), true),
                        new PidReading(0x17, "Tens\u00e3o do sensor 4 de oxig\u00eanio do banco 1", AlertConfig.readValue(0x01, 23), true),
                        new PidReading(0x18, "Tens\u00e3o do sensor 1 de oxig\u00eanio do banco 2", AlertConfig.readValue(0x01, 24), true),
                        new PidReading(0x19, "Tens\u00e3o do sensor 2 de oxig\u00eanio do banco 2", AlertConfig.readValue(0x01, 25), true),
                        new PidReading(0x1A, "Tens\u00e3o do sensor 3 de oxig\u00eanio do banco 2", AlertConfig.readValue(0x01, 26), true),
                        new PidReading(0x1B, "Tens\u00e3o do sensor 4 de oxig\u00eanio do banco 2", AlertConfig.readValue(0x01, 27), true),
                        new PidReading(0x1C, "Padr\u00e3o OBD", AlertConfig.readValue(0x01, 28), true),
                        new PidReading(0x1D, "Sensores de oxig\u00eanio alternativo", AlertConfig.readValue(0x01, 29), true),
                        new PidReading(0x1E, "Status de entrada auxiliar", AlertConfig.readValue(0x01, 30), true),
                        new PidReading(0x1F, "Funcionamento do motor", AlertConfig.readValue(0x01, 31), true),
                        new PidReading(0x21, "Dist\u00e2ncia LIM", AlertConfig.readValue(0x01, 33), true),
                        new PidReading(0x22, "Press\u00e3o de combust\u00edvel (for\u00e7a de aspira\u00e7\u00e3o)", AlertConfig.readValue(0x01, 34), true),
                        new PidReading(0x23, "Press\u00e3o de combust\u00edvel (inje\u00e7\u00e3o direta)", AlertConfig.readValue(0x01, 35), true),
                        new PidReading(0x24, "O2S1 - Tens\u00e3o da sonda lambda 1 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 36), true),
                        new PidReading(0x25, "O2S2 - Tens\u00e3o da sonda lambda 2 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 37), true),
                        new PidReading(0x26, "O2S3 - Tens\u00e3o da sonda lambda 3 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 38), true),
                        new PidReading(0x27, "O2S4 - Tens\u00e3o da sonda lambda 4 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 39), true),
                        new PidReading(0x28, "O2S5 - Tens\u00e3o da sonda lambda 5 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 40), true),
                        new PidReading(0x29, "O2S6 - Tens\u00e3o da sonda lambda 6 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 41), true),
                        new PidReading(0x2A, "O2S7 - Tens\u00e3o da sonda lambda 7 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 42), true),
                        new PidReading(0x2B, "O2S8 - Tens\u00e3o da sonda lambda 8 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 43), true),
                        new PidReading(0x2C, "Controlador EGR", AlertConfig.readValue(0x01, 44), true),
                        new PidReading(0x2D, "Erro de EGR", AlertConfig.readValue(0x01, 45), true),
                        new PidReading(0x2E, "Expurgo por evapora\u00e7\u00e3o comandada", AlertConfig.readValue(0x01, 46), true),
                        new PidReading(0x2F, "N\u00edvel de combust\u00edvel", AlertConfig.readValue(0x01, 47), true),
                        new PidReading(0x30, "Reinicios ap\u00f3s DTCs apagados", AlertConfig.readValue(0x01, 48), true),
                        new PidReading(0x31, "Dist\u00e2ncia ap\u00f3s DTCs apagados", AlertConfig.readValue(0x01, 49), true),
                        new PidReading(0x32, "Press\u00e3o do vapor no sistema de evapora\u00e7\u00e3o", AlertConfig.readValue(0x01, 50), true),
                        new PidReading(0x33, "Press\u00e3o barom\u00e9trica", AlertConfig.readValue(0x01, 51), true),
                        new PidReading(0x34, "O2S1 - Corrente da sonda lambda 1 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 52), true),
                        new PidReading(0x35, "O2S2 - Corrente da sonda lambda 2 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 53), true),
                        new PidReading(0x36, "O2S3 - Corrente da sonda lambda 3 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 54), true),
                        new PidReading(0x37, "O2S4 - Corrente da sonda lambda 4 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 55), true),
                        new PidReading(0x38, "O2S5 - Corrente da sonda lambda 5 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 56), true),
                        new PidReading(0x39, "O2S6 - Corrente da sonda lambda 6 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 57), true),
                        new PidReading(0x3A, "O2S7 - Corrente da sonda lambda 7 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 58), true),
                        new PidReading(0x3B, "O2S8 - Corrente da sonda lambda 8 / Rela\u00e7\u00e3o equivalente Combust\u00edvel-Ar", AlertConfig.readValue(0x01, 59), true),
                        new PidReading(0x3C, "Temperatura do sensor 1 do catalisador banco 1", AlertConfig.readValue(0x01, 60), true),
                        new PidReading(0x3D, "Temperatura do sensor 1 do catalisador banco 2", AlertConfig.readValue(0x01, 61), true),
                        new PidReading(0x3E, "Temperatura do sensor 2 do catalisador banco 1", AlertConfig.readValue(0x01, 62), true),
                        new PidReading(0x3F, "Temperatura do sensor 2 do catalisador banco 2", AlertConfig.readValue(0x01, 63), true),
                        new PidReading(0x41, "Status ciclo de testes", AlertConfig.readValue(0x01, 65), true),
                        new PidReading(0x42, "Tens\u00e3o da bateria", AlertConfig.readValue(0x01, 66), true),
                        new PidReading(0x43, "Valor de carga absoluta", AlertConfig.readValue(0x01, 67), true),
                        new PidReading(0x44, "Rela\u00e7\u00e3o de combust\u00edvel-ar comandada", AlertConfig.readValue(0x01, 68), true),
                        new PidReading(0x45, "Posi\u00e7\u00e3o relativa do acelerador", AlertConfig.readValue(0x01, 69), true),
                        new PidReading(0x46, "Temperatura ambiente", AlertConfig.readValue(0x01, 70), true),
                        new PidReading(0x47, "Posi\u00e7\u00e3o absoluta do acelerador B", AlertConfig.readValue(0x01, 71), true),
                        new PidReading(0x48, "Posi\u00e7\u00e3o absoluta do acelerador C", AlertConfig.readValue(0x01, 72), true),
                        new PidReading(0x49, "Posi\u00e7\u00e3o do pedal acelerador D", AlertConfig.readValue(0x01, 73), true),
                        new PidReading(0x4A, "Posi\u00e7\u00e3o do pedal acelerador E", AlertConfig.readValue(0x01, 74), true),
                        new PidReading(0x4B, "Posi\u00e7\u00e3o do pedal acelerador F", AlertConfig.readValue(0x01, 75), true),
                        new PidReading(0x4C, "Atuador do acelerador comandado", AlertConfig.readValue(0x01, 76), true),
                        new PidReading(0x4D, "Tempo LIM ligada", AlertConfig.readValue(0x01, 77), true),
                        new PidReading(0x4E, "Tempo ap\u00f3s DTCs apagados", AlertConfig.readValue(0x01, 78), true),
                        new PidReading(0x4F, "Valor m\u00e1ximo rela\u00e7\u00e3o de combust\u00edvel-ar, tens\u00e3o do sensor de ar, corrente do sensor de ar e press\u00e3o absoluta do coletor de admiss\u00e3o", AlertConfig.readValue(0x01, 79), true),
                        new PidReading(0x50, "O valor m\u00e1ximo para taxa de fluxo de ar do sensor de fluxo de massa de ar", AlertConfig.readValue(0x01, 80), true),
                        new PidReading(0x51, "Tipo de combust\u00edvel", AlertConfig.readValue(0x01, 81), true),
                        new PidReading(0x52, "Etanol", AlertConfig.readValue(0x01, 82), true),
                        new PidReading(0x53, "Press\u00e3o absoluta do vapor no sistema de evapora\u00e7\u00e3o", AlertConfig.readValue(0x01, 83), true),
                        new PidReading(0x54, "Press\u00e3o do vapor no sistema de evapora\u00e7\u00e3o", AlertConfig.readValue(0x01, 84), true),
                        new PidReading(0x55, "Ajuste sensor de ar secund\u00e1rio de curto prazo banco 1 e 3", AlertConfig.readValue(0x01, 85), true),
                        new PidReading(0x56, "Ajuste sensor de ar secund\u00e1rio de longo prazo banco 1 e 3", AlertConfig.readValue(0x01, 86), true),
                        new PidReading(0x57, "Ajuste sensor de ar secund\u00e1rio de curto prazo banco 2 e 4", AlertConfig.readValue(0x01, 87), true),
                        new PidReading(0x58, "Ajuste sensor de ar secund\u00e1rio de longo prazo banco 2 e 4", AlertConfig.readValue(0x01, 88), true),
                        new PidReading(0x59, "Press\u00e3o absoluta do trilho de combust\u00edvel", AlertConfig.readValue(0x01, 89), true),
                        new PidReading(0x5A, "Posi\u00e7\u00e3o relativa do pedal acelerador", AlertConfig.readValue(0x01, 90), true),
                        new PidReading(0x5B, "Vida \u00fatil restante do pacote de bateria h\u00edbrido", AlertConfig.readValue(0x01, 91), true),
                        new PidReading(0x5C, "Temperatura do \u00f3leo", AlertConfig.readValue(0x01, 92), true),
                        new PidReading(0x5D, "Tempo de inje\u00e7\u00e3o de combust\u00edvel", AlertConfig.readValue(0x01, 93), true),
                        new PidReading(0x5E, "Consumo de combust\u00edvel", AlertConfig.readValue(0x01, 94), true),
                        new PidReading(0x5F, "Requisitos de emiss\u00e3o para os quais o ve\u00edculo foi projetado", AlertConfig.readValue(0x01, 95), true),
                        new PidReading(0x61, "Demanda de torque do motor", AlertConfig.readValue(0x01, 97), true),
                        new PidReading(0x62, "Torque atual do motor", AlertConfig.readValue(0x01, 98), true),
                        new PidReading(0x63, "Torque de refer\u00eancia do motor", AlertConfig.readValue(0x01, 99), true)
				));
        	// Taken before any removal, so the loop bound reflects all 96 entries rather than a
        	// size that shrinks as rows are dropped.
        	int filterCount = pids.size();
        	// Drop the PIDs not reported as supported
        	if(AlertConfig.pidsPolled)
			{
				// Runs from the end toward index 0. Removing index i shifts only later elements,
				// which have already been checked, so no entry is skipped. A forward loop would
				// skip the element that slides into the removed slot.
				for(int i=filterCount-1; i>=0; i--)
				{
					PidReading pid = (PidReading) pids.get(i);
					if(!AlertConfig.isPidSupported(pid.getPid()))
					{
						pid.setVisible(false);
						pids.remove(i);
					}
				}
				// Set only when AlertConfig.pidsPolled is on. With the filter off, every
				// entry stays in the list, including ones the vehicle does not report.
				filtered = true;
			}
        // When the filter is off, or every PID is supported, all 96 rows are returned. When no PID
        // is supported, the list is empty and the adapter shows no rows.
        return pids;
    }
	
	
	/**
	 * Must run after onCreate. adapter is used without a null check. dateLabel is also unchecked,
	 * and it is touched once lastCommandMillis is positive.
	 */
	final void refresh()
	{
		try
		{
			// A new formatter is built on each call, so instances are never shared. The pattern
			// uses a 24-hour clock (HH) and the device's default locale.
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
			refreshing = true;
			// vinLabel is checked for null here, unlike dateLabel and adapter below. The text is
			// built even if AlertConfig.vinNumber is null, and string concatenation then shows the
			// word null.
			if(vinLabel!=null)
			{
				vinLabel.setText("CHASSI (VIN): "+ AlertConfig.vinNumber);
			}
			// A value of zero or below means no command time has been recorded, so the date label
			// keeps its previous text.
			if(AlertConfig.lastCommandMillis > 0)
			{
				String sDateTime = formatter.format(new Date(AlertConfig.lastCommandMillis));
				dateLabel.setText("Data Atualiza\u00e7\u00e3o: "+ sDateTime);
			}
			// The list is rebuilt from scratch rather than patched, so filtering by
			// AlertConfig.isPidSupported is applied again on every refresh.
			List pids = createInfoList();
			// The items are replaced first and then notifyDataSetChanged is called. Without that
			// call the ListView would keep drawing the previous rows.
			adapter.setItems(pids);
			adapter.notifyDataSetChanged();
		}
		finally
		{
			refreshing = false;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below; otherwise they find no views and return
        // null.
        setContentView(R.layout.activity_obd_mode12_infos);
        // Stores the application context in the shared static field, replacing any value left by
        // an earlier instance.
        appContext = this.getApplicationContext();

        vinLabel = findViewById(R.id.m_lbl_VIN);
    	dateLabel = findViewById(R.id.m_lblDtUpdate);
        listView  = findViewById(R.id.m_ltvOBDData);
        	
        // The first list is built before the adapter exists, so the adapter starts with rows and
        // the screen is not blank until the first poll.
        List pids = createInfoList();
            
        adapter = new PidListAdapter(this, pids);
        // Binds the adapter that refresh later updates in place.
        listView.setAdapter(adapter);
        // Scheduled last, so the labels, list view and adapter all exist before the activity is
        // handed to the poll task.
        Mode12InfosHandler mode12InfoHandler = new Mode12InfosHandler(this);
        Mode12PollTask mode12Poll = new Mode12PollTask(this); 
        // Hands the task to the handler with a delay of 100L. The unit is whatever
        // Mode12InfosHandler.schedule defines.
        mode12InfoHandler.schedule(mode12Poll, 100L);
    }
    
    @Override
    protected void onPause() 
    {
		try
		{
			// Clearing the flag lets the display time out again once the screen leaves the
			// foreground. Any exception from the window call is caught, so super.onPause still
			// runs.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		}
		catch(Exception ex)
		{
		
		}
    	super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	try
		{
			// Runs after super.onResume and keeps the display lit while this screen is in front. A
			// failure here is caught and ignored.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		}
		catch(Exception ex)
		{
		
		}
    }
}
