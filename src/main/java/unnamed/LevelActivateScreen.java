/*
 * Shows a panel that slides down to the middle of the screen and asks whether to send an SMS to
 * unlock a level, with cancel and confirm buttons in the bottom corners. onStart reads save
 * values, loads images, and reads a service code and content from code.dat. onKey and onTap either
 * start the slide-out or open SmsSender's dialog with success and failure actions built with this
 * screen. startConfirm and displayMessage set stage and a 50-tick timer, and onUpdate counts that
 * timer down before it saves levelId and loads the level, or leaves for scene 2.
 */
package unnamed;

import Core.GMain;
import Core.GameEngine;
import Core.SaveStore;
import Core.GameScene;
import Core.SmsSender;
import Core.TouchInput;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelActivateScreen extends GameScene {
	private Image checkButton = null;
	private Image cancelButton = null;
	private String[] questionLines;
	private String[] messageLines;
	/**
	 * Filled from the save record in onStart; onUpdate uses only the lengths of these arrays to
	 * size the record it writes.
	 */
	private int[] headerValues = new int[7];
	private int[] bodyValues = new int[GameScreen.MAX_LEVELS + 1];
	public static String serviceContent;
	public static String serviceCode;
	private int centerX = GameEngine.screenWidth / 2;
	private Image[] frames = new Image[3];
	/**
	 * Vertical centre of the panel: it grows towards half the screen height while opening and
	 * shrinks while closing.
	 */
	private int slideY = 0;
	private boolean closing = false;
	/**
	 * This start value is replaced in onLayout by half the screen height minus 20.
	 */
	private int baseY = offsetY + viewHeight - 30;
	private int lineY;
	/**
	 * Stage 0 shows the question, stage 1 is a pending confirmation that loads the level when
	 * timer runs out, and stage 2 is a message that leaves for scene 2 when timer runs out.
	 */
	private int stage;
	private int timer = 0;
	private String message = "";
	public int levelId;
	private Image iconImage;

	public final void onStart() {
		SaveStore saveData = GameEngine.instance.saveData;
		if (saveData.open(false)) {
			// The boolean and the trailing int are read and discarded so that the ints between
			// them land in headerValues and bodyValues in stored order.
			saveData.readBoolean();
			int idx;
			for (idx = 0; idx < 7; ++idx) {
				headerValues[idx] = saveData.readInt();
			}
			for (idx = 0; idx < bodyValues.length; ++idx) {
				bodyValues[idx] = saveData.readInt();
			}
			saveData.readInt();
		}

		try {
			cancelButton = Image.createImage("/bt_cancel.png");
			checkButton = Image.createImage("/bt_check.png");
			iconImage = Image.createImage("/icon_nho.png");
			GameUtil.loadImageSequence(frames, "/pktab");
		} catch (IOException e) {
			e.printStackTrace();
		}

		stage = 0;
		timer = 0;

		// code.dat holds "[label:]code#content"; tabs and line breaks are skipped
		try {
			String line = "";
			InputStream resourceAsStream = GMain.gMidlet.getClass()
					.getResourceAsStream("/code.dat");
			int character;
			while ((character = resourceAsStream.read()) != -1) {
				if (character != 10 && character != 13 && character != 9) {
					line = line + (char) character;
				}
			}

			resourceAsStream.close();
			line = line.trim();
			// When there are two or more pieces only the second is kept, so "abc:X12#msg" becomes
			// "X12#msg".
			String[] parts = Frog.split(line, ":");
			if (parts.length >= 2) {
				line = parts[1];
			}

			int separatorIndex;
			// '#' (35) must come after the first character and before the last: "X12#msg" gives
			// code "X12" and content "msg", while "#msg" or "X12#" leave both empty, which onKey
			// treats as unable to send.
			if ((separatorIndex = line.indexOf(35)) > 0
					&& separatorIndex < line.length() - 1) {
				serviceCode = line.substring(0, separatorIndex).trim();
				serviceContent = line.substring(separatorIndex + 1).trim();
			} else {
				serviceContent = "";
				serviceCode = "";
			}
		} catch (IOException e) {
			// On a read error only serviceCode is set, and serviceContent keeps whatever it
			// already held.
			serviceCode = "UN";
			e.printStackTrace();
		}

		lineY = baseY;
		questionLines = new String[4];
		questionLines = GameEngine.instance.bigFont.wrapText(
				"B\u1ea1n c\u00f3 \u0111\u1ed3ng \u00fd g\u1eedi SMS \u0111\u1ec3 k\u00edch ho\u1ea1t level n\u00e0y?", 150);
		mainSound.stopAll();
		onLayout();
	}

	public final void onLayout() {
		baseY = GameEngine.screenHeight / 2 - 20;
	}

	public final void onExit() {
		frames = null;
		checkButton = null;
		cancelButton = null;
		headerValues = null;
		bodyValues = null;
	}

	public final void render(Graphics graphics) {
		int nextSlideY;
		int idx;
		clipToScreen(graphics);
		centerX = GameEngine.screenWidth / 2;
		if (!closing) {
			// Each frame the panel moves by one sixth of the height of frames[2]. While closing,
			// once it passes above the top, the screen returns to its parent and resumes the
			// music.
			if (slideY < GameEngine.screenHeight / 2) {
				slideY += frames[2].getHeight() / 6;
			}
		} else {
			slideY -= frames[2].getHeight() / 6;
			if (slideY < 0) {
				returnToParent();
				mainSound.resumeTrack();
			}
		}

		nextSlideY = slideY;
		int centerOffset = centerX - frames[2].getWidth() / 2;
		int[] blockIndices = new int[] { 0, 1 };
		int blockIndex = 0;
		idx = 0;
		if (slideY >= GameEngine.screenHeight / 2) {
			slideY = GameEngine.screenHeight / 2;
		}

		graphics.drawImage(frames[2], centerX, slideY, 3);

		// Tiles frames[0] and frames[1] side by side upward from the panel until they pass above
		// the top, alternating drawRegion transform 0 and 1: the first row uses 0, the second 1
		// and the third 0.
		while (nextSlideY > -frames[2].getHeight()) {
			++idx;
			graphics.drawRegion(frames[0], 0, 0, frames[0].getWidth(),
					frames[0].getHeight(), blockIndex, centerOffset,
					nextSlideY, ImageLoader.anchorCenter);
			graphics.drawRegion(frames[1], 0, 0, frames[1].getWidth(),
					frames[1].getHeight(), blockIndex, centerOffset
							+ frames[2].getWidth(), nextSlideY,
					ImageLoader.anchorCenter);
			nextSlideY -= frames[0].getHeight();
			blockIndex = blockIndices[idx % 2];
		}

		if (stage == 0) {
			lineY = slideY - GameEngine.instance.bigFont.lineHeight / 2;

			for (idx = 0; idx < questionLines.length; ++idx) {
				// A line is drawn only inside the band from 20 px below the view top to 40 px
				// above its bottom, so the text appears as the panel slides in.
				if (lineY > offsetY + 20 && lineY < offsetY + viewHeight - 40) {
					drawLargeText(graphics, questionLines[idx], offsetX
							+ (viewWidth >> 1), lineY, 2, 0);
				}
				lineY += GameEngine.instance.bigFont.lineHeight;
			}

			// Anchor 40 is BOTTOM|RIGHT and anchor 36 is BOTTOM|LEFT; each button is centred over
			// the icon in its corner, where onEnter registers the touch zones.
			graphics.drawImage(iconImage, GameEngine.screenWidth, GameEngine.screenHeight, 40);
			graphics.drawImage(iconImage, 0, GameEngine.screenHeight, 36);
			graphics
					.drawImage(cancelButton, iconImage.getWidth() / 2
							- cancelButton.getWidth() / 2, GameEngine.screenHeight, 36);
			graphics.drawImage(checkButton, GameEngine.screenWidth - iconImage.getWidth()
					/ 2 - checkButton.getWidth() / 2, GameEngine.screenHeight, 36);
		} else {
			// Skipping the ticks where timer is a multiple of ten makes the message blink while
			// the timer runs.
			if (timer % 10 != 0) {
				lineY = slideY - GameEngine.instance.bigFont.lineHeight / 2;

				for (idx = 0; idx < messageLines.length; ++idx) {
					if (lineY > offsetY + 20
							&& lineY < offsetY + viewHeight - 40) {
						drawLargeText(graphics, messageLines[idx], offsetX
								+ (viewWidth >> 1), lineY, 2, 0);
					}
					lineY += GameEngine.instance.bigFont.lineHeight;
				}
			}
		}
	}

	public final void onUpdate() {
		// When the stage 1 timer reaches zero, levelId is written in a record tagged 7, and the
		// loading scene 14 is told to switch to scene 24 with levelId. The cast assumes that
		// changeScene has already made the loading scene current.
		if (timer > 0 && stage == 1
				&& --timer <= 0) {
			stage = 0;
			int i;
			SaveStore saveData;
			if ((saveData = GameEngine.instance.saveData).open(true)) {
				// record size: one leading byte plus four bytes per stored value
				i = 1;
				for (int j = 0; j < headerValues.length; ++j) {
					i += 4;
				}
				for (int j = 0; j < bodyValues.length; ++j) {
					i += 4;
				}
				saveData.startRecord(i, (byte) 7);
				saveData.writeInt(levelId);
				saveData.close();
			}

			changeScene((short) 14);
			((LoadingScreen) GameEngine.instance.currentScene).scheduleSwitchWithArg(
					(short) 24, levelId);
		}

		if (stage == 2 && timer > 0 && --timer <= 0) {
			changeScene((short) 2);
		}
	}

	public final void onKey(int key) {
		switch (key) {
		case 19:
			closing = true;
			break;
		case 20:
			// The confirm key does nothing while a confirmation is pending. With no content from
			// code.dat a failure message replaces the dialog. The SMS text is the service code and
			// ScoreEntryScreen.gameCode, each followed by a space.
			if (stage != 1) {
				if (serviceContent.length() == 0) {
					showMessage("G\u1eedi k\u00edch ho\u1ea1t kh\u00f4ng th\u00e0nh c\u00f4ng");
				} else {
					SmsSender.showDialog(serviceCode + " " + ScoreEntryScreen.gameCode
							+ " ", serviceContent, new ActivationSuccessAction(
							this), new ActivationFailedAction(this));
				}
			}
		default:
			break;
		}
	}

	public final void onEnter() {
		// Zone 4 (bottom-left, 70×40) maps to cancel and zone 3 (bottom-right) maps to confirm in
		// onTap.
		TouchInput.setRegion(4, 0, GameEngine.screenHeight - 40, 70, 40);
		TouchInput.setRegion(3, GameEngine.screenWidth - 70, GameEngine.screenHeight - 40, 70, 40);
	}

	public final void onTap(int region, int x, int y) {
		// region is the touch zone id registered in onEnter.
		if (region == 4) {
			onKey(19);
		} else if (region == 3) {
			onKey(20);
		}
	}

	private void showMessage(String message) {
		this.message = message;
		messageLines = new String[2];
		// Text is wrapped to 120 px with the medium font; startConfirm wraps to 100 px.
		messageLines = GameEngine.instance.mediumFont.wrapText(this.message, 120);
		// 50 ticks, after which onUpdate leaves for scene 2.
		stage = 2;
		timer = 50;
	}

	/**
	 * Enters state 1; when its 50 ticks run out, onUpdate saves levelId and loads the level.
	 */
	static void startConfirm(LevelActivateScreen screen, String text) {
		screen.message = text;
		screen.messageLines = new String[2];
		screen.messageLines = GameEngine.instance.mediumFont.wrapText(
				screen.message, 100);
		screen.timer = 50;
		screen.stage = 1;
	}

	/**
	 * Gives static access to the private showMessage for callers outside the instance.
	 */
	static void displayMessage(LevelActivateScreen screen, String text) {
		screen.showMessage(text);
	}
}
