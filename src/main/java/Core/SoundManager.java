package Core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.SoundFiles;

public final class SoundManager {
	public static SoundManager instance = null;
	private boolean enabled = false;
	private Player[] players = null;
	private int volume = 70;
	private int currentTrack = -1;
	private int loopCount = 1;

	public SoundManager() {
		this.players = new Player[SoundFiles.soundCount];
		if (GameEngine.deviceCode == 46) {
			SoundFiles.currentSound = 6;
		}
	}

	/**
	 * Flips the enabled state and does not read the argument. Turning sound off stops every
	 * player.
	 */
	public final boolean toggleSound(boolean flag) {
		this.enabled = this.enabled ? false : true;
		if (!this.enabled) {
			stopAll();
		}
		return this.enabled;
	}

	/**
	 * Skipped on device codes 46, 47 and 48. The other effects skip only 46.
	 */
	public final void playAttack() {
		if (GameEngine.deviceCode != 46) {
			if (GameEngine.deviceCode != 47) {
				if (GameEngine.deviceCode != 48) {
					try {
						if (this.enabled) {
							if (this.players[3] == null) {
								loadPlayer(3, 1);
							}
							// Levels above the master volume are capped, so with the default 70
							// this plays at 70.
							setPlayerVolume(3, 80);
							startPlayer(3);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public final void playMosquito() {
		if (GameEngine.deviceCode != 46) {
			try {
				if (this.enabled) {
					if (this.players[2] == null) {
						loadPlayer(2, 1);
					}
					setPlayerVolume(2, 80);
					startPlayer(2);
				}
			} catch (Exception e) {
			}
		}
	}

	public final void playFly() {
		if (GameEngine.deviceCode != 46) {
			try {
				if (this.enabled) {
					if (this.players[1] == null) {
						loadPlayer(1, 1);
					}
					setPlayerVolume(1, 80);
					startPlayer(1);
				}
			} catch (Exception e) {
			}
		}
	}

	public final void playCroak() {
		if (GameEngine.deviceCode != 46) {
			try {
				if (this.enabled) {
					if (this.players[4] == null) {
						loadPlayer(4, 1);
					}
					setPlayerVolume(4, 80);
					startPlayer(4);
				}
			} catch (Exception e) {
			}
		}
	}

	public final void playBurst() {
		if (GameEngine.deviceCode != 46) {
			if (this.enabled) {
				if (this.players[5] == null) {
					loadPlayer(5, 1);
				}
				setPlayerVolume(5, 90);
				startPlayer(5);
			}
		}
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Tears down an existing player step by step. The state is reread after each step, so a
	 * started player (400) is stopped, then deallocated from prefetched (300), then closed; a
	 * closed one (0) is closed again, which stops a MicroEmulator clip that reports 0 while playing.
	 */
	private void loadPlayer(int index, int loopCount) {
		try {
			if (this.players[index] != null) {
				try {
					if (this.players[index].getState() == 400) {
						this.players[index].stop();
					}
					if (this.players[index].getState() == 300) {
						this.players[index].deallocate();
					}
					if (this.players[index].getState() <= 200) {
						this.players[index].close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.players[index] = null;
				System.gc();
			}
			String filename = SoundFiles.soundFiles[index];
			String mimeType = "audio/x-wav";
			// The MIME type comes from the last three characters of the file name, compared in
			// lower case. Any other extension keeps audio/x-wav.
			String extension = filename.substring(filename.length() - 3).toLowerCase();
			if (extension.equals("mid")) {
				mimeType = "audio/midi";
			} else if (extension.equals("mmf")) {
				mimeType = "audio/x-smaf";
			} else if (extension.equals("wav")) {
				mimeType = "audio/x-wav";
			} else if (extension.equals("mp3")) {
				mimeType = "audio/mpeg";
			}
			InputStream inputStream = getClass().getResourceAsStream("/sound/" + filename);
			// A missing resource leaves the slot null. play and startPlayer test for null before
			// starting.
			if (inputStream == null) {
				return;
			}
			this.players[index] = Manager.createPlayer(inputStream, mimeType);
			// Realize and prefetch run only when the player is not already in that state, so a
			// later start does not have to load data.
			if (this.players[index].getState() != 200) {
				this.players[index].realize();
			}
			if (this.players[index].getState() != 300) {
				this.players[index].prefetch();
			}
			VolumeControl volumeControl = (VolumeControl) this.players[index].getControl("VolumeControl");
			// A player may offer no VolumeControl (MIDP lets getControl answer null).
			if (volumeControl != null) {
				volumeControl.setLevel(this.volume);
			}
			this.players[index].setLoopCount(loopCount);
		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// IOException, or an unchecked one from a phone that cannot play the format.
			e.printStackTrace();
		}
	}

	public final void play(int trackIndex, int loopCount) {
		if (GameEngine.deviceCode == 46) {
			trackIndex = 6;
			SoundFiles.currentSound = 6;
		}
		// Track and loop count are stored even while sound is disabled, so resumeTrack can start
		// them once sound is on.
		this.currentTrack = trackIndex;
		this.loopCount = loopCount;
		if (!this.enabled) {
			return;
		}
		// A player already in the STARTED state (400) is left running rather than restarted.
		boolean playing = this.players[trackIndex] != null
				? this.players[trackIndex].getState() == 400 ? true : false
				: false;
		if (playing) {
			return;
		}
		startPlayer(trackIndex);
	}

	public final void resumeTrack() {
		if (this.enabled && this.currentTrack >= 0 && this.currentTrack < SoundFiles.soundCount) {
			if (this.players[this.currentTrack] == null) {
				// An unloaded track goes through play, which loads it with the stored loop count.
				// A loaded one resumes with start.
				play(this.currentTrack, this.loopCount);
			} else {
				startPlayer(this.currentTrack);
			}
		}
	}

	/**
	 * Returns the level actually set. Returns -1 for a level outside 0 to 100 or for an unloaded
	 * slot.
	 */
	private int setPlayerVolume(int index, int volume) {
		if (volume >= 0 && volume <= 100) {
			if (this.players[index] == null) {
				return -1;
			}
			if (volume > this.volume) {
				volume = this.volume;
			}
			VolumeControl volumeControl = (VolumeControl) this.players[index].getControl("VolumeControl");
			return volumeControl == null ? -1 : volumeControl.setLevel(volume);
		}
		return -1;
	}

	private void startPlayer(int index) {
		if (!this.enabled) {
			return;
		}
		try {
			// A slot never loaded, or whose player is closed (a closed player cannot start, and
			// MicroEmulator closes a sampled one once it stops), is loaded afresh: the current
			// track with its loop count, an effect to play once.
			if (this.players[index] == null || this.players[index].getState() == Player.CLOSED) {
				loadPlayer(index, index == this.currentTrack ? this.loopCount : 1);
			}
			if (this.players[index] != null) {
				this.players[index].start();
			}
		} catch (Exception e) {
			// MediaException, or an unchecked one from a player that cannot run here.
			e.printStackTrace();
		}
	}

	public final void stopPlayer(int index) {
		try {
			if (this.players[index] != null) {
				this.players[index].stop();
			}
		} catch (Exception e) {
			// MediaException, or IllegalStateException from a closed player (MicroEmulator closes
			// a MIDI player at its end of media).
			e.printStackTrace();
		}
	}

	public final void stopAll() {
		for (int i = 0; i < SoundFiles.soundCount; i++) {
			stopPlayer(i);
		}
	}

	public final void releaseAll() {
		for (int i = 0; i < SoundFiles.soundCount; i++) {
			try {
				if (this.players[i] != null) {
					this.players[i].stop();
					this.players[i].close();
				}
			} catch (Exception e) {
				// MediaException, or IllegalStateException from a closed player: the other players
				// are still released, and the app still ends.
			}
			// Clearing the slot makes the next play load a fresh player.
			this.players[i] = null;
		}
		System.gc();
	}
}
