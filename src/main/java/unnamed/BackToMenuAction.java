/*
 * Action that switches the owner to scene 1, then calls loadMenu on the new current scene as a
 * MainMenuScreen and sets MainMenuScreen.screenState to 2.
 */
package unnamed;

final class BackToMenuAction implements Core.Action {

    private final ScoreEntryScreen owner;

    BackToMenuAction(ScoreEntryScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        ScoreEntryScreen.accessChangeScene(this.owner, (short)1);
        ((MainMenuScreen)Core.GameEngine.instance.currentScene).loadMenu();
        MainMenuScreen.screenState = 2;
    }

}
