package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs GameScreen's board: builds the GameLevel of GameScreen.level, steps and paints it, passes
 * touches to it, and turns its outcome into GameScreen.levelCleared or
 * GameScreen.lifeLost.
 */
public final class GameController {
    private GameLevel board;

    /**
     * The scene's state that the board changes lives in GameScreen's statics.
     */
    public GameController(GameScreen screen) {
    }

    /**
     * First build of a run: the sprites the board draws are loaded if they are not yet.
     */
    public final void setLevel() {
        ImageLoader.loadImages();
        createBoard();
    }

    /**
     * A fresh board for GameScreen.level: the next level, or the same one again after a lost life.
     */
    public final void createBoard() {
        this.board = new GameLevel(GameScreen.level);
    }

    /**
     * A refresh request costs a life once the spider's stun (effect 5) has ended: while it runs a
     * boost charge may still clear the request.
     */
    public final void update() {
        this.board.update();
        if (this.board.levelComplete) {
            GameScreen.levelCleared = true;
        } else if (this.board.needRefresh && !AnimatedEffect.fastPulseOn) {
            GameScreen.lifeLost = true;
        }
    }

    public final void paint(Graphics g) {
        this.board.draw(g);
    }

    /**
     * GameScreen calls this for each drag: the frog aims at the point.
     */
    public final void sendDrag(int x, int y) {
        this.board.launchTo(x, y);
    }

    /**
     * GameScreen calls this for a release off its icons: a shot at the point, a jump to the lily
     * pad under it, or a tap on the new insect's card.
     */
    public final void sendRelease(int x, int y) {
        this.board.handleTouch(x, y);
    }
}
