/*
 * Callback that sets the owner's message box to a fixed text around the trimmed subscriber input,
 * which is read when the action runs, not when it is built.
 */
package unnamed;

final class AppSendSuccessAction implements Core.Action {
    private final OtherGamesScreen owner;

    AppSendSuccessAction(final OtherGamesScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        this.owner.messageBox.setMessage(new StringBuffer().append("Gửi ứng dụng đến thuê bao ").append(this.owner.subscriberInput.getText().trim()).append(" thành công.").toString());
    }
}
