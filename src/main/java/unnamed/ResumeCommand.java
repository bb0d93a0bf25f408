package unnamed;

/**
 * Returns to the main menu in state 2, like the back key.
 */
final class ResumeCommand implements Core.Action {

    private final ScoreEntryScreen owner;

    ResumeCommand(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // Scene 1 must be MainMenuScreen for the cast below.
        ScoreEntryScreen.accessChangeScene(this.owner, (short)1);
        ((MainMenuScreen)Core.GameEngine.instance.currentScene).loadMenu();
        MainMenuScreen.screenState = 2;
    }

}
