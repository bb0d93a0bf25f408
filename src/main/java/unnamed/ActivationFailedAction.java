/*
 * Callback whose onAction asks LevelActivateScreen.displayMessage to show a fixed message on the
 * screen it was built with.
 */
package unnamed;

final class ActivationFailedAction implements Core.Action {
    private final LevelActivateScreen screen;

    ActivationFailedAction(final LevelActivateScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        LevelActivateScreen.displayMessage(this.screen, "Gửi kích hoạt không thành công");
    }
}
