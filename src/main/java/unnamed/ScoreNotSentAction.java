package unnamed;

final class ScoreNotSentAction implements Core.Action {

    private final ScoreEntryScreen owner;

    ScoreNotSentAction(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // The send failed: shows configValue2, then the menu returns.
        ScoreEntryScreen.accessShowMessage(this.owner, this.owner.configValue2);
    }

}
