/*
 * Callback that, when run, replaces the owner screen's message-box text with one fixed message.
 */
package unnamed;

final class SendFailedAction implements Core.Action {
    private final OtherGamesScreen owner;

    SendFailedAction(final OtherGamesScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        this.owner.messageBox.setMessage("Không gửi được tin nhắn. Vui lòng kiểm tra lại.");
    }
}
