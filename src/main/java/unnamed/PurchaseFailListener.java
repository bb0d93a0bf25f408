/*
 * When run, shows a fixed message on the ShopScreen it was created with.
 */
package unnamed;

import Core.Action;

final class PurchaseFailListener implements Action {
	private final ShopScreen owner;

	PurchaseFailListener(ShopScreen screen) {
		owner = screen;
	}

	public final void onAction() {
		ShopScreen.showMessageFor(owner, "Mua th\u1ea5t b\u1ea1i!");
	}
}
