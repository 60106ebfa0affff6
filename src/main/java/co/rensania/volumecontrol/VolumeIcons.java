/*
 * Wraps AudioManager for six fixed streams indexed 0–5 in streamTypes order. Maximum volumes are
 * cached once at construction, and current volumes and ringer mode on each readState. Setters
 * write the cache and the system together, so the cache may differ from reality until the next
 * readState. getScaleIcon maps a stream's level to one of eight scale drawables.
 */
package co.rensania.volumecontrol;

import android.content.Context;
import android.media.AudioManager;

public class VolumeIcons
{
	public int[] currentVolumes = new int[6];
	public int[] maxVolumes = new int[6];
	public int ringerMode;
    Context context;
    private AudioManager audioManager;
	/**
	 * This order is the index contract for every per-stream array and for the "index above 2"
	 * ringer checks in ActivityVolume.
	 */
	public static final int[] streamTypes = {
		AudioManager.STREAM_ALARM,
		AudioManager.STREAM_MUSIC,
		AudioManager.STREAM_VOICE_CALL,
		AudioManager.STREAM_NOTIFICATION,
		AudioManager.STREAM_SYSTEM,
		AudioManager.STREAM_RING
	};

	public static final int[] scaleIcons = {
			R.drawable.scale_0,
			R.drawable.scale_1,
			R.drawable.scale_2,
			R.drawable.scale_3,
			R.drawable.scale_4,
			R.drawable.scale_5,
			R.drawable.scale_6,
			R.drawable.scale_7
	};

	public VolumeIcons(Context context)
	{
		this.context = context;
		audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		for (int i=0; i<6; i++) {
			maxVolumes[i] = audioManager.getStreamMaxVolume(streamTypes[i]);
		}
	}

	public void readState() {
		for (int i=0; i<6; i++) {
			currentVolumes[i] = audioManager.getStreamVolume(streamTypes[i]);
		}
		ringerMode = audioManager.getRingerMode();
	}
	
	public void  setRingerMode(int mode) {
		ringerMode = mode;
		audioManager.setRingerMode(ringerMode);
	}
	
	public void setVolume(int selectedStream, int newVolume ) {
		setVolumeShowingUi(selectedStream, newVolume, false);
	}
	
	public void setVolumeShowingUi(int selectedStream, int newVolume, boolean showUI ) {
		currentVolumes[selectedStream] = newVolume;
		// showUI only adds FLAG_PLAY_SOUND; otherwise no flags are passed.
		audioManager.setStreamVolume(streamTypes[selectedStream],  newVolume, (showUI ? AudioManager.FLAG_PLAY_SOUND : 0 ));
	}

	public int getScaleIcon(int channel) {
		// Scales the level to 0–7: level 4 of max 7 gives 28/7 = 4, so scale_4; with max 15, level
		// 8 gives 56/15 = 3. A max of 0 throws ArithmeticException.
		return scaleIcons[ currentVolumes[channel] * 7 / maxVolumes[channel] ];
	}
}
