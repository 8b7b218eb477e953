/*
 * Static fields shared by the whole game: the engine services, the side views, screen and touch
 * scaling, audio settings and flags. Init resets everything through DeInit and then sets the
 * settings to their start values; the setters fill the service fields afterwards. PauseGame,
 * ResumeGame and ResetTimer do nothing until a processor with a running thread is set.
 */
package evvadex.jewels;

import evvadex.engine.DelayedCaller;
import evvadex.engine.GameProcessor;
import evvadex.engine.LevelManager;
import evvadex.engine.ResourceManager;
import evvadex.engine.SoundManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * The game's shared state: main builds it at each start, and every part reads it from here.
 */
public class Hub {
	public static GameProcessor Processor;
	public static SoundManager Sound;
	public static MainGame Game;
	public static LevelManager Levels;
	public static DelayedCaller CallManager;
	public static OnlineRequester Net;
	public static ResourceManager ResMan;
	public static Context MainContext;
	public static AudioManager Audio;
	public static Bitmap Pattern;
	public static PicView PView1, PView2, PView3, PView4;
	public static LinearLayout GView1, GView2;

	public static int ScreenX, ScreenY, ResX, ResY;
	public static float TouchRatioX, TouchRatioY;
	public static boolean ScaleOn;
	public static String Imei;
	public static boolean CheckImei;
	public static int AudioMaxVolume, AudioVolume;
	public static boolean AudioOn, Orientation, FadeShown;
	public static boolean DontSaveData, DebugGame, DebugCardinalGame, EmergencyStart;

	/**
	 * Sets every field to its starting value.
	 */
	public static void Init() {
		// DeInit first, so services from an earlier start are dropped; Init sets no service, so
		// they stay null until the setters run.
		DeInit();
		// The screen starts at the canvas size of 320x480 and the touch ratios at 1, so taps pass
		// unscaled until these are set.
		ScreenX = 320;
		ScreenY = 480;
		ResX = ResY = AudioMaxVolume = AudioVolume = 0;
		TouchRatioX = TouchRatioY = 1;
		ScaleOn = Orientation = FadeShown = false;
		Imei = "";
		CheckImei = true;
		AudioOn = true;
		DontSaveData = DebugGame = DebugCardinalGame = EmergencyStart = false;
	}

	/**
	 * Drops what the Hub holds.
	 */
	public static void DeInit() {
		Processor = null;
		Sound = null;
		Game = null;
		Levels = null;
		CallManager = null;
		Net = null;
		ResMan = null;
		MainContext = null;
		Audio = null;
		Pattern = null;
		PView1 = PView2 = PView3 = PView4 = null;
		GView1 = GView2 = null;
	}

	/**
	 * The null checks let these calls come before setProcessor and go have run, or after DeInit,
	 * without effect.
	 */
	public static void PauseGame() {
		if (Processor != null && Processor.getThread() != null)
			Processor.getThread().setPaused(true);
	}

	public static void ResumeGame() {
		if (Processor != null && Processor.getThread() != null)
			Processor.getThread().setPaused(false);
	}

	/**
	 * Setting the thread's last time to now keeps the next frame's dt from counting the time spent
	 * away.
	 */
	public static void ResetTimer() {
		if (Processor != null && Processor.getThread() != null)
			Processor.getThread().resetTimer();
	}

	public static void Log(String s) {
		Log.v("Game", s);
	}

	public static void setPattern(Bitmap pattern) {
		Pattern = pattern;
	}

	public static void setViews(PicView p1, PicView p2, PicView p3, PicView p4, LinearLayout g1, LinearLayout g2) {
		PView1 = p1;
		PView2 = p2;
		PView3 = p3;
		PView4 = p4;
		GView1 = g1;
		GView2 = g2;
	}

	public static void setResMan(ResourceManager rm) {
		ResMan = rm;
	}

	public static void setNetwork(OnlineRequester net) {
		Net = net;
	}

	public static void setScreenSize(int x, int y) {
		ScreenX = x;
		ScreenY = y;
	}

	public static void setGame(MainGame game) {
		Game = game;
	}

	public static void setCallMan(DelayedCaller cm) {
		CallManager = cm;
	}

	public static void setLevMan(LevelManager lm) {
		Levels = lm;
	}

	public static void setAudio(SoundManager sm) {
		Sound = sm;
	}

	public static void setProcessor(GameProcessor gp) {
		Processor = gp;
	}
}
