package evvadex.jewels;

import evvadex.engine.DelayedCaller;
import evvadex.engine.GameProcessor;
import evvadex.engine.LevelManager;
import evvadex.engine.R;
import evvadex.engine.ResourceManager;
import evvadex.engine.SoundManager;
import evvadex.engine.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Activity that builds the game's shared Hub state and frames the 320x480 game view with four
 * padding views to fill the screen.
 */
public class main extends Activity {
	private static final int MENU_PAUSE = Menu.FIRST;
	private static final int MENU_RESUME = Menu.FIRST + 1;
	private static final int MENU_PAUSE_SOUND = Menu.FIRST + 2;
	private static final int MENU_RESUME_SOUND = Menu.FIRST + 3;
	private static final int MENU_SCALE_ON = Menu.FIRST + 4;
	private static final int MENU_SCALE_OFF = Menu.FIRST + 5;
	
	protected boolean isFullscreenOpaque()
	{
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_PAUSE, 0, "Pause").setIcon(R.drawable.pause);
		menu.add(0, MENU_RESUME, 0, "Resume").setIcon(R.drawable.resume);
		menu.add(0, MENU_PAUSE_SOUND, 0, "Sound Off").setIcon(R.drawable.soundoff);
		menu.add(0, MENU_RESUME_SOUND, 0, "Sound On").setIcon(R.drawable.soundon);
		menu.add(0, MENU_SCALE_ON, 0, "Scale on").setIcon(R.drawable.scale_on);
		menu.add(0, MENU_SCALE_OFF, 0, "Scale off").setIcon(R.drawable.scale_off);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result;
		if (menu == null)
			result = false;
		else {
			result = super.onPrepareOptionsMenu(menu);
			boolean show_pause = true;
			// With no processor or thread, the Pause entry shows by default.
			if (Hub.Processor != null && Hub.Processor.getThread() != null)
				if (Hub.Processor.getThread().isPaused())
					show_pause = false;
			if (show_pause) {
				// findItem needs all six IDs from onCreateOptionsMenu; a missing one returns null
				// here.
				menu.findItem(MENU_PAUSE).setVisible(true);
				menu.findItem(MENU_RESUME).setVisible(false);
			}
			else {
				menu.findItem(MENU_RESUME).setVisible(true);
				menu.findItem(MENU_PAUSE).setVisible(false);
			} 
			if (!Hub.Sound.isMuted()) {
				menu.findItem(MENU_RESUME_SOUND).setVisible(false);
				menu.findItem(MENU_PAUSE_SOUND).setVisible(true);
			}
			else {
				menu.findItem(MENU_RESUME_SOUND).setVisible(true);
				menu.findItem(MENU_PAUSE_SOUND).setVisible(false);
			}
			// Both scale entries are always hidden, so the scale cases below are reachable only by
			// their IDs.
			menu.findItem(MENU_SCALE_ON).setVisible(false);
			menu.findItem(MENU_SCALE_OFF).setVisible(false);
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
			case MENU_PAUSE:
				Hub.PauseGame();
				if (Hub.Sound != null) Hub.Sound.pauseLoopSound();
				handled = true;
				break;
				
			case MENU_RESUME:
				Hub.ResumeGame();
				if (Hub.Sound != null) Hub.Sound.resumeLoopSound();
				handled = true;
				break;
				
			case MENU_PAUSE_SOUND:
				// The mute state is saved right away through saveMain, so it outlasts a restart.
				if (Hub.Sound != null) Hub.Sound.mute(true);
				if (Hub.Game != null) Hub.Game.saveMain();
				Hub.ResetTimer();
				handled = true;
				break;
				
			case MENU_RESUME_SOUND:
				if (Hub.Sound != null) Hub.Sound.mute(false);
				if (Hub.Game != null) Hub.Game.saveMain();
				Hub.ResetTimer();
				handled = true;
				break;
				
			case MENU_SCALE_ON:
				setViews(true);
				Hub.ScaleOn = true;
				if (Hub.Game != null) Hub.Game.saveMain();
				handled = true;
				break;
				
			case MENU_SCALE_OFF:
				setViews(false);
				Hub.ScaleOn = false;
				if (Hub.Game != null) Hub.Game.saveMain();
				handled = true;
				break;
				
			default:
				handled = false;
		}
		
		return handled;
	}
	
	/**
	 * Does nothing until Hub.Processor is set. The PView and GView objects must already exist
	 * through Hub.setViews.
	 */
	public void setViews(boolean scale) {
		if (Hub.Processor != null) {
			// layout setup
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// base game view size
			Hub.ScreenX = 320; Hub.ScreenY = 480;
			Hub.ResX = dm.widthPixels;
			Hub.ResY = dm.heightPixels;
			
			// check need to scale, keeping the 320x480 aspect ratio
			if (scale) {
				int real_x, real_y;
				// Example with scaling on a 480x800 screen: a = 0.6 and b is about 0.667, so the
				// last branch gives 480x720. That leaves 40 px bars above and below, no side bars,
				// and touch ratios of 1.5.
				float a = (float)dm.widthPixels/dm.heightPixels, b = (float)Hub.ScreenX/Hub.ScreenY;
				// The 0.0001 tolerance treats float rounding of equal aspect ratios as a match, so
				// no one-pixel bar appears.
				if (a - b > 0.0001F) {
					real_y = dm.heightPixels;
					real_x = (int)(real_y * b);
				}
				else if (a - b >= -0.0001F && a - b <= 0.0001F) {
					real_x = dm.widthPixels;
					real_y = dm.heightPixels;
				}
				else {
					real_x = dm.widthPixels;
					real_y = (int)(real_x / b);
				}
				Hub.ScreenX = real_x; Hub.ScreenY = real_y;
			}
			Hub.Processor.setMinimumHeight(Hub.ScreenY);
			Hub.Processor.setMinimumWidth(Hub.ScreenX);
			// Touch coordinates are scaled by these ratios back to the 320x480 base grid.
			Hub.TouchRatioX = Hub.ScreenX / 320.0F;
			Hub.TouchRatioY = Hub.ScreenY / 480.0F;			
			
			// Each bar gets half of the leftover space. Unscaled on a 480-wide screen, the side
			// bars are (480-320)/2 = 80 px.
			Hub.PView1.setDimentions(Hub.ResX, (Hub.ResY - Hub.ScreenY) / 2);
			Hub.PView2.setDimentions(Hub.ResX, (Hub.ResY - Hub.ScreenY) / 2);
			Hub.PView3.setDimentions((Hub.ResX - Hub.ScreenX) / 2, Hub.ScreenY);
			Hub.PView4.setDimentions((Hub.ResX - Hub.ScreenX) / 2, Hub.ScreenY);
			
			Hub.GView1.setOrientation(LinearLayout.HORIZONTAL);
			// Views are removed first because this method runs again whenever scaling is toggled.
			Hub.GView1.removeAllViews();
			Hub.GView1.addView(Hub.PView3, (Hub.ResX - Hub.ScreenX) / 2, Hub.ScreenY);
			Hub.GView1.addView(Hub.Processor, Hub.ScreenX, Hub.ScreenY);
			Hub.GView1.addView(Hub.PView4, (Hub.ResX - Hub.ScreenX) / 2, Hub.ScreenY);
			
			Hub.GView2.setOrientation(LinearLayout.VERTICAL);
			Hub.GView2.removeAllViews();
			Hub.GView2.addView(Hub.PView1, Hub.ResX, (Hub.ResY - Hub.ScreenY) / 2);
			Hub.GView2.addView(Hub.GView1, Hub.ResX, Hub.ScreenY);
			Hub.GView2.addView(Hub.PView2, Hub.ResX, (Hub.ResY - Hub.ScreenY) / 2);
			setContentView(Hub.GView2, new ViewGroup.LayoutParams(Hub.ResX, Hub.ResY));
			
			Hub.GView2.requestFocus();
			
			Hub.GView1.invalidate();
			Hub.PView1.invalidate();
			Hub.PView2.invalidate();
			Hub.PView3.invalidate();
			Hub.PView4.invalidate();
		}
	}
	
	public void initEnd() {
		// init pattern
		Hub.setPattern(Utils.loadImage("img/common/pattern.png", true));
		// init static members
		Hub.setViews(new PicView(Hub.MainContext, 1),new PicView(Hub.MainContext, 2),
				new PicView(Hub.MainContext, 3),new PicView(Hub.MainContext, 4),
				new LinearLayout(Hub.MainContext),new LinearLayout(Hub.MainContext)
		);
		// init view parameters
		setViews(false);
	}
	
	// activity lifecycle
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// init static Hub state
		Hub.Init();
		
		// read device IMEI
		String imei;
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);				
		imei = mTelephonyMgr.getDeviceId();
		// A null device ID gets the same all-zero fallback that the emulator check below tests
		// for.
		if (imei == null) imei = "000000000000000";
		// Only the last 16 characters of a longer ID are kept.
		if (imei.length() > 16) imei = imei.substring(imei.length() - 16);
		Hub.Imei = imei;
		if (Hub.CheckImei && Hub.Imei.equals("000000000000000")) {			
			// app is in emulator
		    AlertDialog.Builder dlgbldr = new AlertDialog.Builder(this);
		    dlgbldr.setIcon(R.drawable.alert_dialog_icon);	    
		    dlgbldr.setTitle("Jewellust");
		    dlgbldr.setMessage("Sorry, emulator is not supported.");
		    dlgbldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		finish();
		    	}
		    });
		    dlgbldr.show();
		}
		else {
			// When the check is off, the fallback is replaced so it never reaches Hub.Imei.
			if (Hub.Imei.equals("000000000000000")) Hub.Imei = "222222222222222";
			// init Context
			Hub.MainContext = this;
			// init Resource Manager
			Hub.setResMan(ResourceManager.Init());
			// init network exchangers object
			Hub.setNetwork(new OnlineRequester());
			// detect max music volume
			Hub.Audio = (AudioManager)Hub.MainContext.getSystemService(Context.AUDIO_SERVICE);
			Hub.AudioMaxVolume = Hub.Audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// detect and init volume
			Hub.AudioVolume = (int)Math.pow((float)Hub.AudioMaxVolume / 4, 1.5f);
			// detect orientation
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				Hub.Orientation = true;
			else
				Hub.Orientation = false;
			// init base generative dimentions
			Hub.setScreenSize(320, 480);
			// create game
			Hub.setGame(new MainGame());
			// init callman
			Hub.setCallMan(new DelayedCaller());
			// init level manager
			Hub.setLevMan(LevelManager.Init());
			// init sound manager
			Hub.setAudio(SoundManager.Init());
			// start network thread
			Hub.Net.start();
			// load main game data
			Hub.Game.loadMain();
			// init main processor
			Hub.setProcessor(new GameProcessor(Hub.MainContext));
			// start processor thread
			Hub.Processor.go();
	
			// do some initializations
			initEnd();
		}
	}
	
	protected void onPause() {
		super.onPause();
		if (Hub.Sound != null) Hub.Sound.pauseLoopSound();
	}
	
	protected void onResume() {
		super.onResume();
		Hub.FadeShown = false;
		if (Hub.Sound != null) Hub.Sound.resumeLoopSound();
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// The game is paused before saveAll runs.
		Hub.PauseGame();
		if (Hub.Game != null && !Hub.DontSaveData) {
			long start_time = System.currentTimeMillis();
			// main saves
			Hub.Game.getMainData().userExit = false;
			Hub.Game.saveAll();
			// calculate time spent in storage
			Hub.Log("During save elapsed " + (System.currentTimeMillis() - start_time) + "ms");
		}
		super.onSaveInstanceState(outState);
	}
	
	protected void onStop() {
		super.onStop();
		if (Hub.Sound != null) Hub.Sound.pauseLoopSound();
		Hub.PauseGame();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Sound and the processor thread are stopped before Hub.DeInit() runs.
		if (Hub.Sound != null) Hub.Sound.stopLoopSound();
		if (Hub.Processor != null) Hub.Processor.killThread();
		Hub.DeInit();
	}
}
