/*
 * Callback that replaces the owner screen's message-box text with one fixed message each time
 * onAction runs.
 */
package unnamed;

final class DownloadSmsFailedAction implements Core.Action {
    private final OtherGamesScreen owner;

    DownloadSmsFailedAction(final OtherGamesScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        this.owner.messageBox.setMessage("Gửi tin nhắn để download game không thành công.");
    }
}
