package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.bluetooth.AppState;
import app.bluetooth.ServiceBinder;
import app.bluetooth.SystemUtils;

@SuppressLint("NewApi")
public class ActivityOBDDashboard extends Activity {
	final private boolean flagA=false;
	final private boolean flagB=false;
	/**
	 * Static, so the value is shared by every instance of this screen. onCreate resets it before
	 * each read.
	 */
	private static String opcaoStart="";
	public static Handler uiHandler;

	private Context appContext=null;

	// Rotina de relogio para atualização da tela
	DelayedRunnableHandler refreshTimer=null;
	Runnable refreshRunnable=null;
	
	ServiceBinder serviceBinder=null;
	MyService service=null;	// Referencia ao servico. Imprescindivel o uso correto
	
	// Auto conexao ao OBD
	private Intent intentService=null;
	boolean autoConnectOBD=true;
	boolean isBound=false;
	
	// Configuração de imagem HUD
	public static boolean imgHudMirror;
	
	// Elementos do painel de infos
	Button btnL1;
	Button btnL2;
	LinearLayout lnrInfoBox01;
	LinearLayout lnrInfoBox02;
	LinearLayout lnrInfoBox03;
	LinearLayout lnrInfoBox04;
	LinearLayout lnrInfoBox05;
	LinearLayout lnrInfoBox06;
	DigitalMeterSyrevelTeslaView dmdSpeedRPM;
	ImageView imgMenu;
	ImageView imgMotor;
	ImageView imgDisconnected;
	ImageView imgInfoBox01;
	ImageView imgInfoBox02;
	ImageView imgInfoBox03;
	ImageView imgInfoBox04;
	ImageView imgInfoBox05;
	ImageView imgInfoBox06;
	TextView lblInfoBox01Title;
	TextView lblInfoBox02Title;
	TextView lblInfoBox03Title;
	TextView lblInfoBox04Title;
	TextView lblInfoBox05Title;
	TextView lblInfoBox06Title;
	TextView lblInfoBox01Data;
	TextView lblInfoBox02Data;
	TextView lblInfoBox03Data;
	TextView lblInfoBox04Data;
	TextView lblInfoBox05Data;
	TextView lblInfoBox06Data;
	View.OnClickListener onInfoBoxClick;
	
	ProgressDialog pdGeneric=null;
	
	/**
	 * Counts down 2900 ms with a tick every 50 ms, about 58 ticks.
	 */
	private final CountDownTimer countDownTimer=new GaugeSweepTimer(this, 2900L, 50L);
	
    // Serviço de conexão
    ServiceConnection mConnection = new DashboardServiceConnection(this);
    
	// Receptor de broadcasts da tela
	private BroadcastReceiver mReceiver = new DashboardReceiver(this);
    
	final void connectOBD() {
		// Nothing happens, not even the toast, until the service reference has been set.
		if (service != null) {
			Toast.makeText(this, "Buscando dispositivo...",Toast.LENGTH_SHORT).show();
			// Inicia o ciclo de leitura do OBD
			if (!service.isObdConnected())
				service.startObdPolling();
			service.notifyService("ActivityOBDDashboard");
		}
	}
	
	final void resetInfoBoxes(){
		dmdSpeedRPM.setInactive();
		imgDisconnected.setVisibility(View.VISIBLE);
		imgMotor.setVisibility(View.INVISIBLE);
		imgInfoBox01.setImageResource(R.drawable.bat40x40off);
		imgInfoBox02.setImageResource(R.drawable.oil40x40off);
		imgInfoBox03.setImageResource(R.drawable.cons40x40off);
		imgInfoBox04.setImageResource(R.drawable.temp40x40off);
		imgInfoBox05.setImageResource(R.drawable.pump40x40off);
		imgInfoBox06.setImageResource(R.drawable.mix40x40off);
		lblInfoBox01Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox02Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox03Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox04Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox05Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox06Title.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox01Data.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox02Data.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox03Data.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox04Data.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox05Data.setTextColor(Color.parseColor("#CCCCCC"));
		lblInfoBox06Data.setTextColor(Color.parseColor("#CCCCCC"));
	}
	
	/// <summary>
	/// Cria um badge em uma imagem.
	/// </summary>
    private Bitmap makeBadgeBitmap(ImageView img, String badgeTxt) {
    	// Recupera o bitmap da imagem e cria um novo bitmap como ela
    	final BitmapDrawable baseDro=(BitmapDrawable) img.getDrawable();
    	final Bitmap bmpBase=baseDro.getBitmap();
    	// Pixels per dp, used to size the stroke, text and shadow. On a density of 2.0, the 10 dp
    	// text below is 20 px.
    	final float scale=SystemUtils.dpToPx(getBaseContext(), 1);
    	Bitmap.Config config=bmpBase.getConfig();
    	// Bitmap.getConfig() can return null for formats outside the public configs, and
    	// createBitmap needs a real config, so ARGB_8888 is the fallback.
    	if (config==null) config=Bitmap.Config.ARGB_8888;
    	final int h=bmpBase.getHeight();
    	final int w=bmpBase.getWidth();
    	final Bitmap bmpNew=Bitmap.createBitmap(bmpBase.getWidth(), bmpBase.getHeight(), config);
        // Desenha o bitmap base no novo bitmap que esta sendo gerado
        final Canvas canvas = new Canvas(bmpNew);
        canvas.drawBitmap(bmpBase, 0, 0, null);
        // Cria o circulo do badge
        final Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
        final Paint paint2 = new Paint();
        paint2.setStrokeWidth(1f*scale);
        paint2.setColor(Color.RED);
        paint2.setAntiAlias(true);
        paint2.setStrokeCap(Cap.ROUND);
        paint2.setStyle(Style.STROKE);
        // The badge radius is one 5.5th of the shorter side. For a 40x40 image that is about 7.27
        // px, centered at (20, 20).
        final double newW=((double) (Math.min(w, h))) / 5.5f;
        // w/2 is integer division before widening, so a 41 px width gives a center of 20.0, not
        // 20.5.
        final float x=w/2;
        final float y=h/2;
    	final int xc=(w/4);
    	final int yc=(h/4);
    	final float badgeKy=(float) newW;
    	// Desenha o circulo e o contorno
        canvas.drawCircle(x, y, badgeKy, paint);
        canvas.drawCircle(x, y, badgeKy, paint2);
        // Cria o texto a ser desenhado
        final Paint paintText = new Paint();
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(10f*scale);
        paintText.setAntiAlias(true);
        paintText.setTypeface(android.graphics.Typeface.SANS_SERIF);
        paintText.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        paintText.setTextAlign(Align.RIGHT);
        paintText.setStyle(Style.FILL);
        paintText.setShadowLayer(1f*scale, 0, 0, Color.BLACK);
        final Rect rectTxt=new Rect();
        // Recupera tamanho do texto para centraliza-lo
        paintText.getTextBounds(badgeTxt, 0, badgeTxt.length(), rectTxt);
        // The text is right-aligned, so placing its right edge half the text width past the center
        // centers it horizontally. A 12 px wide text at x=20 spans 14..26. Adding half the bounds
        // height to the baseline centers it roughly vertically.
        canvas.drawText(badgeTxt, x+(rectTxt.width()/2), y+(rectTxt.height()/2), paintText);
        // Retorna o novo bitmap
        return bmpNew;
    }
	
	/// <summary>
	/// Atualiza as caixas de informação do OBD (modo 01).
	/// </summary>
	final void refreshInfoBoxes(){
    	// Verifica se o OBD está conectado
    	if (!AlertConfig.monitorEnabled) resetInfoBoxes();
    	else {
    		imgDisconnected.setVisibility(View.INVISIBLE);
    		// RPM Meter
    		dmdSpeedRPM.setActive();
    		dmdSpeedRPM.setReadings(AlertConfig.speedRaw, AlertConfig.speedLimit, AlertConfig.engineRpmRaw, AlertConfig.rpmLimit);
    		// Infor para verificação de falhas
    		if (AlertConfig.isPidSupported(0x01) && AlertConfig.dtcCount>0){
    			String txtBadge;
    			// Counts up to 9 show as a single digit, and anything above shows "+9" so the text
    			// fits the circle.
    			if (AlertConfig.dtcCount<=9) txtBadge=String.valueOf(AlertConfig.dtcCount);
    			else txtBadge="+9";
    			final Bitmap imgBadge=makeBadgeBitmap(imgMotor, txtBadge);
    			imgMotor.setImageBitmap(imgBadge);
    			imgMotor.setVisibility(View.VISIBLE);
    		} else {
    			imgMotor.setVisibility(View.INVISIBLE);
    		}
    		// Info box 1 - Voltagem
    		imgInfoBox01.setImageResource(R.drawable.bat40x40);
    		double voltS=(double) AlertConfig.lastVoltageValue;
    		// The alarm test prefers the control module voltage when it is above zero, and falls
    		// back to battery voltage otherwise.
    		if (AlertConfig.controlModuleVoltage>0) voltS=(double) AlertConfig.controlModuleVoltage;
    		// The label shows the same voltage with one decimal, using the default locale. 12.64
    		// becomes "12.6 V", or "12,6 V" in a locale that uses a decimal comma.
    		lblInfoBox01Data.setText(String.format("%.1f", voltS)+" V");
    		// The range check applies only when both limits are nonzero and min is below max.
    		// Otherwise the box stays in the normal colors whatever the voltage.
    		if ((AlertConfig.minVoltage!=0) && (AlertConfig.maxVoltage!=0) && (AlertConfig.minVoltage<AlertConfig.maxVoltage) &&
    				((voltS<AlertConfig.minVoltage) || (voltS>AlertConfig.maxVoltage))) {
    			lblInfoBox01Title.setTextColor(Color.RED);
    			lblInfoBox01Data.setTextColor(Color.RED);
    		} else {
    			lblInfoBox01Title.setTextColor(Color.parseColor("#B5E736"));
    			lblInfoBox01Data.setTextColor(Color.WHITE);
    		}
    		// Info box 2 - Oleo
    		if (AlertConfig.isPidSupported(0x5c)){
    			imgInfoBox02.setImageResource(R.drawable.oil40x40);
    			lblInfoBox02Title.setTextColor(Color.parseColor("#B5E736"));
    			lblInfoBox02Data.setTextColor(Color.WHITE);
    			lblInfoBox02Data.setText(AlertConfig.readValue(0x01, 0x5c));
    		}
    		// Info box 3 - Consumo instantaneo
    		if (AlertConfig.isPidSupported(0x5e)){
    			imgInfoBox03.setImageResource(R.drawable.cons40x40);
    			lblInfoBox03Title.setTextColor(Color.parseColor("#B5E736"));
    			lblInfoBox03Data.setTextColor(Color.WHITE);
    			lblInfoBox03Data.setText(AlertConfig.readValue(0x01, 0x5e));
    		}
    		// Info box 4 - Temp agua
    		if (AlertConfig.isPidSupported(0x05)) {
    			imgInfoBox04.setImageResource(R.drawable.temp40x40);
    			// A limit of 0 disables the coolant alarm. The value must be strictly above the
    			// limit to turn red.
    			if ((AlertConfig.coolantLimit!=0) && (AlertConfig.coolantTemp>AlertConfig.coolantLimit)){
    				lblInfoBox04Title.setTextColor(Color.RED);
    				lblInfoBox04Data.setTextColor(Color.RED);
    			} else {
    				lblInfoBox04Title.setTextColor(Color.parseColor("#B5E736"));
    				lblInfoBox04Data.setTextColor(Color.WHITE);
    			}
    			lblInfoBox04Data.setText(AlertConfig.readValue(0x01, 0x05));
    		}
    		// Info box 5 - Combustivel
    		if (AlertConfig.isPidSupported(0x2f)){
	    		imgInfoBox05.setImageResource(R.drawable.pump40x40);
	    		lblInfoBox05Title.setTextColor(Color.parseColor("#B5E736"));
	    		lblInfoBox05Data.setTextColor(Color.WHITE);
	    		lblInfoBox05Data.setText(AlertConfig.readValue(0x01, 0x2f));
    		}
    		// Info box 6 - Mistura
    		if (AlertConfig.isPidSupported(0x52)){
    			imgInfoBox06.setImageResource(R.drawable.mix40x40);
    			lblInfoBox06Title.setTextColor(Color.parseColor("#B5E736"));
    			lblInfoBox06Data.setTextColor(Color.WHITE);
    			lblInfoBox06Data.setText(AlertConfig.readValue(0x01, 0x52));
    		}
    	}
    }
    
	// --- TELA 'INICIAL' ---
	/// <summary>
	/// Abre a activity de informações mode12.
	/// </summary>
	public void openMode12Infos(){
		// Mostra aviso obd desconectado
		if (!AlertConfig.monitorEnabled) Toast.makeText(this, "*ATENÇÃO* OBD não conectado!",Toast.LENGTH_SHORT).show();
		// Inicia a atividade
        Intent intent=new Intent(ActivityOBDDashboard.this, ActivityOBDMode12Infos.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
    	startActivity(intent);
	}
	
	/// <summary>
	/// Aplica a configuração de espelhamento.
	/// </summary>
	public void applyMirror(){
        final View contentView = findViewById(android.R.id.content);
        // A Y scale of -1 flips the whole content view upside down around its center, and 1
        // restores it.
        contentView.setScaleY(imgHudMirror ? -1f : 1f);
	}
	
	// Configuração de teclas
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	// Funcao para tratar o evento de interrupcao do aparelho
	@Override
	protected void onPause() {
        AppState.inForeground = false;
		// Tenta reduzir o consumo de bateria
		try {
			// Keep-screen-on is held only while the screen is in the foreground. It is dropped
			// here and added back in onResume.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// Permite desligar a tela
		} catch (Exception e){
		}
	    super.onPause();
	}
	
	// Funcao para tratar o evento de retomada aparelho
	@Override
	protected void onResume() {
	    super.onResume();
		// Mantem a tela ligada
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e){
		}
        AppState.inForeground = true;
		// Reapplied on every resume so a new or recreated content view picks up the static mirror
		// setting.
		applyMirror();
	}
	
	// Funcao para capturar tecla e acionar evento
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		Intent intent;
		switch (item.getItemId()) {
			case R.id.item_menu_HUD:
				imgHudMirror=!imgHudMirror;
				applyMirror();
				return true;
			case R.id.item_menu_about:
				intent=new Intent(ActivityOBDDashboard.this, ActivityAbout.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
				startActivity(intent);
				return true;
			case R.id.item_menu_config:
				// OBD polling is stopped before settings open. connectOBD restarts it only when
				// not connected.
				if (service!=null) service.stopObdPolling();
				intent=new Intent(ActivityOBDDashboard.this, ActivitySettings.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
				startActivity(intent);
				return true;
			case R.id.item_menu_obd_dtcs:
				// Mostra aviso obd desconectado
				if (!AlertConfig.monitorEnabled) Toast.makeText(this, "*ATENÇÃO* OBD não conectado!",Toast.LENGTH_SHORT).show();
				// Inicia a atividade
				intent=new Intent(ActivityOBDDashboard.this, ActivityOBDDTCs.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
				startActivity(intent);
				return true;
			case R.id.item_menu_obd_mode12_infos:
				// Inicia atividade de menu mode 1,2
				openMode12Infos();
				return true;
			case R.id.item_menu_odb_connect:
				if (!AlertConfig.monitorEnabled) connectOBD();
				else Toast.makeText(this, "OBD já conectado!",Toast.LENGTH_SHORT).show();
				return true;
			case R.id.item_menu_rate_app:
				try {
			        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			        intent = new Intent(Intent.ACTION_VIEW, uri);
			        // NO_HISTORY keeps the store page out of the back stack. If no app handles the
			        // market scheme, the catch opens the web page instead.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			        this.startActivity(intent);
			    } catch (ActivityNotFoundException anfe) {
			        final Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName());
			        intent = new Intent(Intent.ACTION_VIEW, uri);
			        this.startActivity(intent);
			    }
			    return true;
			case R.id.item_menu_trip:
				intent=new Intent(ActivityOBDDashboard.this, ActivityTrip.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
				startActivity(intent);
				return true;
			case R.id.item_menu_trip_records:
				intent=new Intent(ActivityOBDDashboard.this, ActivityTripRecords.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// Abre a nova tela no topo fechando as demais se existirem
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
        }
	}
	
	// Infla o menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_obd_dashboard, menu);
		return true;
	}
	
	// Inicializador da classe
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Configura a orientação da tela com base no modelo e orientação
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		final ActionBar actionBar=getActionBar();
		if (actionBar!=null) actionBar.hide();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Pega a orientação para configurar a tela
    	final int orientation=getResources().getConfiguration().orientation;
    	// Both orientations load the same layout. Any other orientation value sets no content, and
    	// the findViewById calls below would return null.
    	switch (orientation){
    	case Configuration.ORIENTATION_PORTRAIT:
    		this.setContentView(R.layout.activity_obd_dashboard_aportrait);
    		break;
    	case Configuration.ORIENTATION_LANDSCAPE:
    		this.setContentView(R.layout.activity_obd_dashboard_aportrait);
    		break;
    	}
    	// Recupera aplicacao
    	appContext=getApplicationContext();
        try {
        	// Recupera parametros de inicialização
        	opcaoStart="";
            final Intent intt=getIntent();
            if (intt!=null){
            	final Bundle bdl=intt.getExtras();
            	if (bdl!=null) {
            		opcaoStart=bdl.getString("OPTION","");
            	}
            }
        } catch (Exception ex){
        }
        // Referencia todos os elementos da tela atual para poder reconfigura-los via software se necessário
        dmdSpeedRPM= findViewById(R.id.m_dmdSpeedRPM);
        dmdSpeedRPM.setOnClickListener(new TripOpenClickListener(this));
        imgMenu= findViewById(R.id.m_imgMenu);
        imgMenu.setOnClickListener(new MenuOpenClick(this));
        imgMotor= findViewById(R.id.m_imgEngine);
        imgMotor.setOnClickListener(new DtcsOpenClick(this));
        // Cria ClickListener comum para os infoBox
        onInfoBoxClick=new DashboardCommandClick(this);
        imgDisconnected= findViewById(R.id.m_imgDisconnected);
        imgDisconnected.setOnClickListener(new DashboardPanelClick(this));
        // Pega todos os layouts
        lnrInfoBox01= findViewById(R.id.m_lnrInfoBox01);
        lnrInfoBox02= findViewById(R.id.m_lnrInfoBox02);
        lnrInfoBox03= findViewById(R.id.m_lnrInfoBox03);
        lnrInfoBox04= findViewById(R.id.m_lnrInfoBox04);
        lnrInfoBox05= findViewById(R.id.m_lnrInfoBox05);
        lnrInfoBox06= findViewById(R.id.m_lnrInfoBox06);
        lnrInfoBox01.setOnClickListener(onInfoBoxClick);
        lnrInfoBox02.setOnClickListener(onInfoBoxClick);
        lnrInfoBox03.setOnClickListener(onInfoBoxClick);
        lnrInfoBox04.setOnClickListener(onInfoBoxClick);
        lnrInfoBox05.setOnClickListener(onInfoBoxClick);
        lnrInfoBox06.setOnClickListener(onInfoBoxClick);
        // Pega o subelemento de imagem de cada box
        imgInfoBox01= findViewById(R.id.m_imgInfoBox01);
        imgInfoBox02= findViewById(R.id.m_imgInfoBox02);
        imgInfoBox03= findViewById(R.id.m_imgInfoBox03);
        imgInfoBox04= findViewById(R.id.m_imgInfoBox04);
        imgInfoBox05= findViewById(R.id.m_imgInfoBox05);
        imgInfoBox06= findViewById(R.id.m_imgInfoBox06);
        // Pega o subelemento de label com um titulo de cada box
        lblInfoBox01Title= findViewById(R.id.m_lblInfoBox01Title);
        lblInfoBox02Title= findViewById(R.id.m_lblInfoBox02Title);
        lblInfoBox03Title= findViewById(R.id.m_lblInfoBox03Title);
        lblInfoBox04Title= findViewById(R.id.m_lblInfoBox04Title);
        lblInfoBox05Title= findViewById(R.id.m_lblInfoBox05Title);
        lblInfoBox06Title= findViewById(R.id.m_lblInfoBox06Title);
        // Pega o subelemento onde o dado efetivo será figurado de cada box
        lblInfoBox01Data= findViewById(R.id.m_lblInfoBox01Data);
        lblInfoBox02Data= findViewById(R.id.m_lblInfoBox02Data);
        lblInfoBox03Data= findViewById(R.id.m_lblInfoBox03Data);
        lblInfoBox04Data= findViewById(R.id.m_lblInfoBox04Data);
        lblInfoBox05Data= findViewById(R.id.m_lblInfoBox05Data);
        lblInfoBox06Data= findViewById(R.id.m_lblInfoBox06Data);
        
        // BOTOES DE EMULAR
        final LinearLayout lnrBox01= findViewById(R.id.m_lnrInfoBox01);
        final LinearLayout lnrBox05= findViewById(R.id.m_lnrInfoBox05);
        if (btnL1!=null) btnL1.setOnClickListener(new DashboardLayoutToggleClick(this, lnrBox01));
        if (btnL2!=null) btnL2.setOnClickListener(new LayoutToggleClick(this, lnrBox05));
        
        // Reseta a tela inteira forçando dados em branco
        resetInfoBoxes();
        refreshInfoBoxes();
        
        // Inicia o timer para atualização da tela
        refreshTimer=new DelayedRunnableHandler(this);
    	// Para atualização em loop via timer, iniciada pelo fim da varredura dos marcadores
        refreshRunnable=new DashboardRefreshTask(this);
        countDownTimer.start();
        
    	// Handler de mensagens da tela
    	uiHandler=new BluetoothMessageHandler(this);
    }
	
	// Funcao para tratar o inicio da tela e a ligação com o serviço
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (intentService==null) intentService=new Intent(getApplicationContext(), MyService.class);
			if (intentService!=null) {
				// Inicia o serviço se ainda não estiver rodando
				if (!SystemUtils.isServiceRunning(MyService.class, this)) {
					intentService.putExtra("OPTION", "ACTIVITY");
					// From Android O on, startService is restricted for apps in the background, so
					// startForegroundService is used there.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) startForegroundService(intentService);
					else startService(intentService);
				}
				// BIND_AUTO_CREATE creates the service if it is not running, even when the start
				// above failed.
				if (!isBound) bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception ex){
		}
	}
	
	// Remove o receptor ao parar a tela
	@Override
	protected void onStop() {
		if (mReceiver!=null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. Swallowing it lets onStop run either way.
			try { unregisterReceiver(mReceiver); }catch(Exception ex){}
		}
		super.onStop();
	}
	
	// Funcao para destruir a atividade
	@Override
	protected void onDestroy() {
		// Para o timer de atualização
		if (refreshTimer!=null) refreshTimer.stopRepeating(null);
		// Desfaz a ligação com o serviço
		if (mConnection!=null) {
			// unbindService throws when nothing is bound. isBound is cleared regardless of the
			// outcome.
			try { unbindService(mConnection); }catch(Exception ex){}
			isBound=false;
		}
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {
        // The home screen is launched first, then the default back handling finishes this
        // activity. This leaves the service running on its own.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        super.onBackPressed();
    }
}
