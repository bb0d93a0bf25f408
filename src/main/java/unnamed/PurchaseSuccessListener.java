/*
 * When run while no SmsSender dialog is open, flags its ShopScreen as waiting, grants the item
 * chosen by selectedIndex, then shows a fixed message.
 */
package unnamed;

import Core.Action;
import Core.SmsSender;

final class PurchaseSuccessListener implements Action {
	private final ShopScreen owner;

	PurchaseSuccessListener(ShopScreen screen) {
		owner = screen;
	}

	public final void onAction() {
		if (!SmsSender.dialogOpen) {
			ShopScreen.setWaitingFlag(owner, true);
			// An index outside 0 to 3 grants nothing, but the message is still shown.
			if (owner.selectedIndex == 0) {
				++GameLevel.coinsCollected;
			} else if (owner.selectedIndex == 1) {
				GameLevel.freezeTimer = 30 * CyclicCounter.defaultLimit;
			} else if (owner.selectedIndex == 2) {
				GameLevel.boostTimer = 2;
			} else if (owner.selectedIndex == 3) {
				GameLevel.shieldTimer = 30 * CyclicCounter.defaultLimit;
			}

			ShopScreen.showMessageFor(owner, "Mua th\u00e0nh c\u00f4ng!");
		}
	}
}
