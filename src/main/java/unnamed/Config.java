package unnamed;

/**
 * The design size scenes are laid out for: landscape 320x240.
 */
public final class Config {
    public static final int[] defaultSize = { 320, 240 };
}
