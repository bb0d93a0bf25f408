package Core;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Asks the player to confirm a paid SMS on a screen over the canvas, sends it on its own thread,
 * then runs ok (sent) or fail (refused, failed or cancelled) and returns to the canvas.
 * dialogOpen is true from the question until the outcome runs.
 */
public final class SmsSender implements CommandListener, Runnable {
	public static boolean dialogOpen = false;
	/** The confirm screen's commands (tests answer it with these). */
	public static final Command OK = new Command("Đồng ý", Command.OK, 1);
	public static final Command CANCEL = new Command("Hủy", Command.CANCEL, 1);
	private final String text;
	private final String number;
	private final Action ok;
	private final Action fail;
	private final Display display;
	private final Displayable canvas;
	private final Form form = new Form("Gửi tin nhắn");

	private SmsSender(String text, String number, Action ok, Action fail) {
		this.text = text;
		this.number = number;
		this.ok = ok;
		this.fail = fail;
		this.display = Display.getDisplay(GMain.gMidlet);
		this.canvas = this.display.getCurrent();
	}

	/**
	 * Shows the question "send text to number?". A second call while one is open is ignored.
	 */
	public static void showDialog(String text, String number, Action ok, Action fail) {
		if (dialogOpen) {
			return;
		}
		dialogOpen = true;
		SmsSender sender = new SmsSender(text, number, ok, fail);
		sender.form.append("Gửi tin nhắn \"" + text + "\" đến số " + number + "?");
		sender.form.addCommand(OK);
		sender.form.addCommand(CANCEL);
		sender.form.setCommandListener(sender);
		sender.display.setCurrent(sender.form);
	}

	public void commandAction(Command c, Displayable d) {
		this.form.setCommandListener(null);
		this.form.removeCommand(OK);
		this.form.removeCommand(CANCEL);
		if (c == OK) {
			this.form.append("...");
			new Thread(this).start();
		} else {
			finish(false);
		}
	}

	/** Sends the message; any failure (billing refusal, no SMS support) counts as not sent. */
	public void run() {
		boolean sent = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + this.number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(this.text);
			connection.send(message);
			sent = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Throwable e) {
		}
		finish(sent);
	}

	/** The outcome runs while the canvas is still hidden (its loop stopped), then the canvas returns. */
	private void finish(boolean sent) {
		dialogOpen = false;
		try {
			(sent ? this.ok : this.fail).onAction();
		} finally {
			this.display.setCurrent(this.canvas);
		}
	}
}
