package unnamed;

final class VibrateToggleCommand implements Core.Action {

    private final ScoreEntryScreen owner;

    VibrateToggleCommand(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // Switches the owner to the scene id held in configValue2 when run.
        ScoreEntryScreen.accessShowMessage(this.owner, this.owner.configValue2);
    }

}
