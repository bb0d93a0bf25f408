package unnamed;

final class ScoreSentAction implements Core.Action {

    private final ScoreEntryScreen owner;

    ScoreSentAction(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // The send went through: shows sentMessage, then the menu returns.
        ScoreEntryScreen.accessShowMessage(this.owner, this.owner.sentMessage);
    }

}
