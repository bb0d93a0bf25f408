package unnamed;

/**
 * The purchase code GameUtils.init sets and ShopScreen appends to the purchase SMS.
 */
public final class GameConfig {
    public static String purchaseCode = "";
}
