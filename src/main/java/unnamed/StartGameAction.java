/*
 * Callback that begins a new round on an OtherGamesScreen: unless the code input is blank, it
 * marks the screen busy, empties its items, resets scrolling and the timer, then starts the round
 * and switches to mode 2.
 */
package unnamed;

final class StartGameAction implements Core.Action {
    private final OtherGamesScreen owner;

    StartGameAction(final OtherGamesScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        // Input made only of whitespace counts as empty, so nothing is reset.
        if (this.owner.codeInput.getText().trim().length() == 0) {
            return;
        }

        OtherGamesScreen.setBusy(this.owner, true);
        OtherGamesScreen.getItems(this.owner).removeAllElements();

        this.owner.scroller.offset = 0;
        this.owner.scroller.scrollTo(0, 0);
        this.owner.gameTimer.reset();

        this.owner.refresh();

        this.owner.statusText = "... vui lòng đợi ...";

        OtherGamesScreen.startRound(this.owner, (short)0, 1);
        this.owner.mode = 2;
        // listY sits 5 px above the vertical middle: a 320-high view gives 155.
        this.owner.listY = (this.owner.viewHeight >> 1) - 5;
    }
}
