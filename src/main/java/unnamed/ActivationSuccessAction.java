/*
 * Callback whose onAction passes a fixed message to LevelActivateScreen.startConfirm for the
 * screen given at construction.
 */
package unnamed;

final class ActivationSuccessAction implements Core.Action {
    private final LevelActivateScreen screen;

    ActivationSuccessAction(final LevelActivateScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        LevelActivateScreen.startConfirm(this.screen, "Bạn đã kích hoạt thành công!");
    }
}
