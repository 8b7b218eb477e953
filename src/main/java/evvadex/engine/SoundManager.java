package evvadex.engine;

import evvadex.jewels.Hub;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the game's loop sound, which muting silences without stopping it.
 */
public class SoundManager {
	private SoundPool mPool;
	private int mSound;
	private int mStream = 0;
	private boolean mMuted = false;

	/**
	 * Loads the loop sound and plays it looping, at the volume of Hub.AudioVolume.
	 */
	public static SoundManager Init() {
		final SoundManager sm = new SoundManager();
		sm.mPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// where the sound is not ready at once, it starts when it has loaded
		sm.mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int id, int status) {
				if (sm.mStream == 0 && status == 0)
					sm.startLoop();
			}
		});
		sm.mSound = sm.mPool.load(Hub.MainContext, R.raw.loop, 1);
		sm.startLoop();
		sm.setOverallVolume(Hub.AudioVolume);
		return sm;
	}

	private void startLoop() {
		float v = mMuted ? 0 : 1;
		mStream = mPool.play(mSound, v, v, 1, -1, 1f);
	}

	public void setOverallVolume(int volume) {
		Hub.Audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public void mute(boolean muted) {
		mMuted = muted;
		float v = muted ? 0 : 1;
		mPool.setVolume(mStream, v, v);
	}

	public boolean isMuted() {
		return mMuted;
	}

	public void pauseLoopSound() {
		mPool.pause(mStream);
	}

	public void resumeLoopSound() {
		mPool.resume(mStream);
	}

	public void stopLoopSound() {
		mPool.stop(mStream);
		mPool.release();
	}
}
