/*
 * Shows six audio streams, each with a seek bar, a "level / max" label and tappable min and max
 * icons, plus radio buttons for the ringer mode. Every user action writes through VolumeIcons to
 * AudioManager. refreshVolumes then re-reads the real state and redraws all rows, so the screen
 * shows what the system accepted. onResume opens a SettingsStore and starts a RefreshLoop thread,
 * which redraws 400 ms after a hardware volume key wakes it through volumeLock. onPause clears the
 * loop flag and wakes the loop so it ends, closes the store, refreshes the home-screen widgets and
 * may launch ActivityNote.
 * Streams 0–2 change by volume alone, while streams 3–5 also drive the ringer mode.
 */
package co.rensania.volumecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

public class ActivityVolume extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	protected static String PREFS_NAME = "AVolPref";

	/**
	 * Index of the seek bar the user last dragged, set in onProgressChanged and, for the bar that
	 * is let go, in onStopTrackingTouch.
	 */
	int selectedStream;
	RadioButton normalModeButton;
	RadioButton silentModeButton;
	RadioButton vibrateModeButton;
	private Context context;
	private VolumeIcons volumeController;
	/**
	 * All per-stream view arrays are indexed 0–5 in the same order as VolumeIcons.streamTypes and
	 * are filled in onCreate.
	 */
	private TextView[] levelLabels;
	private SeekBar[] levelBars;

	private ImageView[] minIcons;
	private ImageView[] maxIcons;
	private SettingsStore settings;
    /**
     * resumed is set at the end of onResume, cleared in onPause and gates vibrateOnce.
     * vibratePending marks a vibrate-mode choice that is still waiting for its feedback buzz.
     */
    private boolean resumed = false;
    private boolean vibratePending = false;
    /**
     * Loop condition of RefreshLoop: set in onCreate and onResume, cleared in onPause.
     */
    private boolean running = true;
    /**
     * Static, reset to true in onCreate and cleared by any click or by opening settings.
     * ActivityNote is therefore opened on pause only if nothing was tapped since creation.
     */
    private static boolean showNoteOnPause = true;
    /**
     * Monitor shared by onKeyDown and onPause, which notify, and RefreshLoop, which waits. onResume
     * replaces it with a fresh object.
     */
    private static Object volumeLock = new Object();

    /**
     * Seek bars run from 0 to max*10, so the progress is volume*10: volume 4 of max 7 gives
     * progress 40 of 70 and the label "4 / 7". Any exception is printed and leaves the row as it
     * was.
     */
    private void updateLevelView(int stream) {
		try {
            int volume = volumeController.currentVolumes[stream];
            int max = volumeController.maxVolumes[stream];

			levelBars[stream].setProgress(volume * 10);
			levelLabels[stream].setText(volume + " / " + max);

            updateMaxIcon(stream, volume, max);
            updateMinIcon(stream, volume);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The icon depends only on the stream index; index 5 and any other falls to the default.
     */
    private void updateMinIcon(int stream, int volume) {
        int minIcon;
        switch (stream) {
            case 0:
                minIcon = R.drawable.zzz_alarm_multiple;
                break;
            case 1:
                minIcon = R.drawable.zzz_music_note;
                break;
            case 2:
                minIcon = R.drawable.zzz_phone;
                break;
            case 3:
                minIcon = R.drawable.zzz_alert;
                break;
            case 4:
                minIcon = R.drawable.system;
                break;
            default:
                minIcon = R.drawable.zzz_phone_classic;
        }
        minIcons[stream].setImageResource(minIcon);
    }

    private void updateMaxIcon(int stream, int volume, int max) {
        int maxIcon = R.drawable.zzz_volume_high;

        // Buckets the level into three steps. With max 7, volumes 1–2 give 1, 3–5 give 2 and 6–7
        // give 3. Any other result keeps the initial icon. A max of 0 throws ArithmeticException,
        // which updateLevelView catches.
        switch ((volume * 3 + max - 2) / max) {
            case 3:
                maxIcon = R.drawable.zzz_volume;
                break;
            case 2:
                maxIcon = R.drawable.zzz_volume_medium;
                break;
            case 1:
                maxIcon = R.drawable.zzz_volume_off;
                break;
        }

        maxIcons[stream].setImageResource(maxIcon);
    }

    /**
     * For max, the ringer streams (index above 2) first force normal ringer mode, then the stream
     * is set to its maximum with sound. For min, streams 0–2 go to 0, while 3–5 are never zeroed:
     * the ringer switches to silent, and only from normal mode, so vibrate stays vibrate.
     */
    private void setStreamLevel(int stream, boolean max) {
		if (max) {
            if (stream > 2)
                volumeController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			volumeController.setVolumeShowingUi(stream, volumeController.maxVolumes[stream], true);
		} else {
            if (stream <= 2)
                volumeController.setVolume(stream, 0);
            else if (volumeController.ringerMode == AudioManager.RINGER_MODE_NORMAL)
                volumeController.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
	}

    private void openSettings() {
        // Leaving for settings must not trigger ActivityNote in onPause.
        showNoteOnPause = false;
        startActivity(new Intent(context, ActivitySettings.class));
    }

    private void updateModeRadios() {
		try {
			// Mirrors the cached ringer mode. Any mode other than silent or vibrate shows normal.
			int mode = volumeController.ringerMode;
            switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                    normalModeButton.setChecked(false);
                    vibrateModeButton.setChecked(false);
                    silentModeButton.setChecked(true);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    normalModeButton.setChecked(false);
                    vibrateModeButton.setChecked(true);
                    silentModeButton.setChecked(false);
                    break;
                default:
                    normalModeButton.setChecked(true);
                    vibrateModeButton.setChecked(false);
                    silentModeButton.setChecked(false);
                    break;
            }
        } catch (Exception ignored) {
		}
	}

    private void setRowVisible(int id, boolean visible) {
        try {
            // A missing id (null) or a view that is not a LinearLayout is ignored; GONE also frees
            // the row's layout space.
            LinearLayout l = (LinearLayout) findViewById (id);
            if (l != null) {
                if (visible)
                    l.setVisibility(View.VISIBLE);
                else
                    l.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    private void vibrateOnce() {
        if (vibratePending && resumed) {
            try {
                Vibrator vibe = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(200 /* milliseconds */);
                // Pending is cleared only after the vibrate call succeeds.
                vibratePending = false;
            } catch (Exception ignored) {
            }
        }
    }

    protected void updateChannelRows() {
        // Keys "a0" to "a5" default to true when absent, but SettingsStore.onCreate stores false
        // for a3 and a4, so those rows start hidden on a fresh database. Needs settings, which
        // onResume opens.
        setRowVisible(R.id.ch_0, settings.getBoolean("a0", true) );
        setRowVisible(R.id.ch_1, settings.getBoolean("a1", true) );
        setRowVisible(R.id.ch_2, settings.getBoolean("a2", true) );
        setRowVisible(R.id.ch_3, settings.getBoolean("a3", true) );
        setRowVisible(R.id.ch_4, settings.getBoolean("a4", true) );
        setRowVisible(R.id.ch_5, settings.getBoolean("a5", true) );
        // The ringer-mode group matters only for streams 3–5, so it is shown if any of their rows
        // is.
        if (settings.getBoolean("a3", true) || settings.getBoolean("a4", true) || settings.getBoolean("a5", true))
            setRowVisible(R.id.AUDIO_MODE, true );
        else
            setRowVisible(R.id.AUDIO_MODE, false );
    }

    protected void refreshVolumes() {
		// Reading first makes the views show AudioManager's actual values rather than the cache
		// that the setters just wrote.
		volumeController.readState();
        for (int i = 0; i<6; i++) {
            updateLevelView(i);
        }
        updateModeRadios();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.mode_normal) {
			volumeController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (checkedId == R.id.mode_silent) {
			volumeController.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (checkedId == R.id.mode_vibrate) {
			volumeController.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            // Sets pending before vibrateOnce so the buzz fires now if the activity is resumed.
            vibratePending = true;
            vibrateOnce();
        }
        refreshVolumes();

	}

	// ON CLICK
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		int id = v.getId();
        // Any click, even on an unrecognised view, counts as interaction and suppresses
        // ActivityNote.
        showNoteOnPause = false;
        if (id == R.id.max_0) {
            setStreamLevel(0, true);
        } else if (id == R.id.max_1) {
            setStreamLevel(1, true);
        } else if (id == R.id.max_2) {
            setStreamLevel(2, true);
        } else if (id == R.id.max_3) {
            setStreamLevel(3, true);
        } else if (id == R.id.max_4) {
            setStreamLevel(4, true);
        } else if (id == R.id.max_5) {
            setStreamLevel(5, true);
        } else if (id == R.id.min_0) {
            setStreamLevel(0, false);
        } else if (id == R.id.min_1) {
            setStreamLevel(1, false);
        } else if (id == R.id.min_2) {
            setStreamLevel(2, false);
        } else if (id == R.id.min_3) {
            setStreamLevel(3, false);
        } else if (id == R.id.min_4) {
            setStreamLevel(4, false);
        } else if (id == R.id.min_5) {
            setStreamLevel(5, false);
        } else if (id == R.id.a_settings) {
            openSettings();
            // Returns without refreshing because the activity is being left.
            return;
        }

        refreshVolumes();
	}

	// +---------------------------------------------------------------------------------------------
	// onCreate
	// |
	// +---------------------------------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume);

		context = getApplicationContext();

		normalModeButton = (RadioButton) findViewById(R.id.mode_normal);
		vibrateModeButton = (RadioButton) findViewById(R.id.mode_vibrate);
		silentModeButton = (RadioButton) findViewById(R.id.mode_silent);

		levelLabels = new TextView[6];
		levelLabels[0] = (TextView) findViewById(R.id.t_0);
		levelLabels[1] = (TextView) findViewById(R.id.t_1);
		levelLabels[2] = (TextView) findViewById(R.id.t_2);
		levelLabels[3] = (TextView) findViewById(R.id.t_3);
		levelLabels[4] = (TextView) findViewById(R.id.t_4);
		levelLabels[5] = (TextView) findViewById(R.id.t_5);

		levelBars = new SeekBar[6];
		levelBars[0] = (SeekBar) findViewById(R.id.s_0);
		levelBars[1] = (SeekBar) findViewById(R.id.s_1);
		levelBars[2] = (SeekBar) findViewById(R.id.s_2);
		levelBars[3] = (SeekBar) findViewById(R.id.s_3);
		levelBars[4] = (SeekBar) findViewById(R.id.s_4);
		levelBars[5] = (SeekBar) findViewById(R.id.s_5);

		minIcons = new ImageView[6];
		minIcons[0] = (ImageView) findViewById(R.id.min_0);
		minIcons[1] = (ImageView) findViewById(R.id.min_1);
		minIcons[2] = (ImageView) findViewById(R.id.min_2);
		minIcons[3] = (ImageView) findViewById(R.id.min_3);
		minIcons[4] = (ImageView) findViewById(R.id.min_4);
		minIcons[5] = (ImageView) findViewById(R.id.min_5);

		maxIcons = new ImageView[6];
		maxIcons[0] = (ImageView) findViewById(R.id.max_0);
		maxIcons[1] = (ImageView) findViewById(R.id.max_1);
		maxIcons[2] = (ImageView) findViewById(R.id.max_2);
		maxIcons[3] = (ImageView) findViewById(R.id.max_3);
		maxIcons[4] = (ImageView) findViewById(R.id.max_4);
		maxIcons[5] = (ImageView) findViewById(R.id.max_5);

		// Maximum volumes are read once here, so the seek bar ranges are fixed for the activity's
		// life.
		volumeController = new VolumeIcons(context);

		for (int i = 0; i < 6; i++) {
			// Ten progress steps per volume step make dragging finer; onProgressChanged rounds
			// back to whole steps.
			levelBars[i].setMax(volumeController.maxVolumes[i] * 10);
			levelBars[i].setOnSeekBarChangeListener(this);

			minIcons[i].setOnClickListener(this);
                minIcons[i].setColorFilter(ContextCompat.getColor(context, R.color.colorBlue));
			maxIcons[i].setOnClickListener(this);
                maxIcons[i].setColorFilter(ContextCompat.getColor(context, R.color.colorGreen));
		}
		((RadioGroup) findViewById(R.id.AUDIO_MODE))
				.setOnCheckedChangeListener(this);
		((LinearLayout) findViewById(R.id.a_settings))
				.setOnClickListener(this);

        // Static state survives across instances, so each new creation re-arms the note.
        showNoteOnPause = true;

        running = true;
	}

	// ON CREATE OPTIONS MENU
	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    // ON KEY DOWN
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;

        // Volume keys wake RefreshLoop, which redraws 400 ms later. The key still goes to super,
        // so the system applies the change itself.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
            try {
                synchronized(volumeLock) {
                    volumeLock.notifyAll();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        try {
            consumed = super.onKeyDown(keyCode, event);
        } catch (Exception ignored) {
        }

        return consumed;
    }

	// ON OPTIONS ITEM SELECTED
	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			openSettings();
			return true;
		default:
			// Unknown items are also reported as handled.
			return true;
		}
	}

	// ON PAUSE
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
        running = false;
        resumed = false;
        synchronized (volumeLock) {
            volumeLock.notifyAll();
        }
        // Defaults to showing the note; VolumeWidget.onEnabled writes doCheckLaunch as false. The
        // store is closed before widgets redraw and is reopened in the next onResume.
        if (settings.getBoolean("doCheckLaunch", true) && showNoteOnPause)
            startActivity(new Intent(this, ActivityNote.class));
        settings.closeDatabase();
        VolumeWidget.updateAllWidgets(context);
        super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags act, so setProgress calls from updateLevelView do not write volumes back.
		if (fromUser) {
			int id = seekBar.getId();
			if (id == R.id.s_0) {
				selectedStream = 0;
			} else if (id == R.id.s_1) {
				selectedStream = 1;
			} else if (id == R.id.s_2) {
				selectedStream = 2;
			} else if (id == R.id.s_3) {
				selectedStream = 3;
			} else if (id == R.id.s_4) {
				selectedStream = 4;
			} else if (id == R.id.s_5) {
				selectedStream = 5;
			}

            // Rounds to the nearest step: progress 44 gives 4, 45 gives 5.
            int newVolume = (progress + 5) / 10;
            // Raising a ringer stream above zero leaves silent or vibrate first. During the drag
            // the volume is written without sound.
            if (selectedStream > 2 && newVolume>0 && volumeController.ringerMode != AudioManager.RINGER_MODE_NORMAL)
                volumeController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            volumeController.setVolume(selectedStream, newVolume);
            refreshVolumes();
		}
	}

	// ON RESUME
	// ----------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
        // A new lock on each resume; the new RefreshLoop waits on it.
        volumeLock=new Object();
        running = true;
        (new Thread(new RefreshLoop())).start();
		// Opened before updateChannelRows, which reads it.
		settings = new SettingsStore(context, SettingsStore.getVersionCode(context));
        vibratePending = false;
        updateChannelRows();
		refreshVolumes();
        resumed = true;

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // The final position decides: 0 goes through setStreamLevel's min rules (ringer silent for
        // streams 3–5), otherwise the level is set with sound.
        selectedStream = Arrays.asList(levelBars).indexOf(seekBar);
        int newVolume = (seekBar.getProgress() + 5) / 10;
        if (newVolume == 0) {
            setStreamLevel( selectedStream, false);
        } else {
            volumeController.setVolumeShowingUi(selectedStream, newVolume, true);
        }
        refreshVolumes();
	}

    /**
     * Waits on volumeLock, sleeps 400 ms after a wake-up without holding the lock, then refreshes
     * on the UI thread. Exceptions are swallowed, and running is checked before waiting and after
     * each wake-up.
     */
    private class RefreshLoop implements Runnable {
        public void run() {
            while (running) {
                try {
                    synchronized (volumeLock) {
                        if (running)
                            volumeLock.wait();
                    }
                    if (running) {
                        Thread.sleep(400);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshVolumes();
                            }
                        });
                    }
                } catch(Exception e) {
                }
            }
        }
    }
}
