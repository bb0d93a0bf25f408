/*
 * Callback that sets the owner's message box to a fixed text around smsTarget.number, read when
 * the action runs rather than at construction.
 */
package unnamed;

final class SmsSentAction implements Core.Action {
    private final OtherGamesScreen owner;

    SmsSentAction(final OtherGamesScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        this.owner.messageBox.setMessage(new StringBuffer().append("Bạn đã gửi tin nhắn đến ").append(this.owner.smsTarget.number).append(" thành công.").toString());
    }
}
