package unnamed;

final class VibrateToggleCommand implements Core.Action {

    private final ScoreEntryScreen owner;

    VibrateToggleCommand(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Switches the owner to the scene id held in configValue2 when run.
        ScoreEntryScreen.switchScene(this.owner, this.owner.configValue2);
    }

}
