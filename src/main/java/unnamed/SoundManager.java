/*
 * Loads two looping MIDI tracks from resources and starts, stops and sets the volume of each by
 * its channel index, 0 or 1. The players, playing and volumes arrays are parallel, so each method
 * uses the same index in all three. The constructor realizes and prefetches both players up front,
 * so play only has to start them. A failure while loading is printed and stops loading, which can
 * leave a slot null.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//播放音效
public final class SoundManager {

	// MIDI players
	public Player players[];
	// Indicates whether players are playing
	public boolean playing[];
	// Volume controls of the players
	public VolumeControl volumes[];

	public int maxVolume = 80;
	public int volume = 80;

	public SoundManager() {
		players = new Player[2];
		playing = new boolean[2];
		volumes = new VolumeControl[2];
		loadTracks();
	}

	private void loadTracks() {
		// The step reached so far goes into the error message: 1 for creating track 0, 2 for
		// realizing or prefetching it, 3 for setting its loop count.
		int i = 0;
		try {
			if (players[0] == null) {
				// Create the MIDI player
				i = 1;
				players[0] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game1.mid"),"audio/midi");
				i = 2;
				players[0].realize();
				volumes[0] = (VolumeControl) ((Controllable) players[0]).getControl("VolumeControl");
				players[0].prefetch();
				i = 3;
				// A loop count of -1 repeats the track until stop is called.
				players[0].setLoopCount(-1);
			}
			if (players[1] != null) {
				return;
			}
			// Create the MIDI player
			players[1] = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/game2.mid"), "audio/midi");
			players[1].realize();
			volumes[1] = (VolumeControl) ((Controllable) players[1]).getControl("VolumeControl");
			players[1].prefetch();
			players[1].setLoopCount(-1);
		} catch (Exception musicerror) {
			System.out.println((new StringBuffer("load music = ")).append(musicerror).append(i).toString());
		}
	}

	// Play sound on the specified channel
	public final void play(int i) {
		try {
			players[i].prefetch();
			players[i].start();
			// Reached only if start did not throw, so the flag never marks a failed start as
			// playing.
			playing[i] = true;
			return;
		} catch (MediaException playError) {
			System.err.println((new StringBuffer("music err: ")).append(playError).append(" ").append(i).toString());
		}
	}

	// Stop sound on the specified channel
	public final void stop(int i) {
		try {
			players[i].stop();
			playing[i] = false;
		} catch (MediaException stopError) {
		}
	}

	// Set sound volume on the specified channel
	public final void setVolume(int i, int volume) {
		// Clamps into 0..maxVolume, so 120 becomes 80 and -5 becomes 0.
		if (volume <= 0) {
			volume = 0;
		} else if (volume >= maxVolume) {
			volume = maxVolume;
		}
		try {
			if (volumes[i] != null) {
				volumes[i].setLevel(volume);
				// The stored volume changes only when the channel has a volume control.
				this.volume = volume;
			}
		} catch (Exception volumeError) {
			System.out.println((new StringBuffer("setVolume ")).append(volumeError).toString());
		}
	}
}
