/*
 * Soft-menu action that, when run, saves the entry through submitScore on the ScoreEntryScreen it
 * was built with.
 */
package unnamed;

import Core.Action;

final class SubmitAction
        implements Action {
    private final ScoreEntryScreen screen;

    SubmitAction(final ScoreEntryScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onAction() {
        ScoreEntryScreen.accessSubmitScore(this.screen);
    }
}
