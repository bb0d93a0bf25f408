package unnamed;

final class ScoreNotSentAction implements Core.Action {

    private final ScoreEntryScreen owner;

    ScoreNotSentAction(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // The send failed: shows failedMessage, then the menu returns.
        ScoreEntryScreen.accessShowMessage(this.owner, this.owner.failedMessage);
    }

}
