package unnamed;

final class SoundToggleCommand implements Core.Action {

    private final ScoreEntryScreen owner;

    SoundToggleCommand(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Switches the owner to the scene id held in configValue1 when run.
        ScoreEntryScreen.switchScene(this.owner, this.owner.configValue1);
    }

}
