package unnamed;

final class SoundToggleCommand implements Core.Action {

    private final ScoreEntryScreen owner;

    SoundToggleCommand(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // Switches the owner to the scene id held in configValue1 when run.
        ScoreEntryScreen.accessShowMessage(this.owner, this.owner.configValue1);
    }

}
