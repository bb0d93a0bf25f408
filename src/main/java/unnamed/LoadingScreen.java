package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.GameEngine;
import Core.GameScene;

/**
 * Loading scene (types 7, 11 and 14). It paints a loading text; the scene given to scheduleSwitch
 * or scheduleSwitchWithArg is entered on a later frame, so the text is on screen while that scene
 * loads.
 */
public final class LoadingScreen extends GameScene {
    private short targetScene = -1;
    private int targetArg;
    private boolean withArg;
    private int frames;

    public final void scheduleSwitch(short scene) {
        this.targetScene = scene;
        this.withArg = false;
        this.frames = 0;
    }

    /**
     * The scene is entered through GameEngine.changeSceneWithArg, e.g. 24 with a level number.
     */
    public final void scheduleSwitchWithArg(short scene, int arg) {
        this.targetScene = scene;
        this.targetArg = arg;
        this.withArg = true;
        this.frames = 0;
    }

    /**
     * The frame loop updates before it paints, so the change waits for the second update: by then
     * the loading text has been painted once.
     */
    public final void onUpdate() {
        if (this.targetScene < 0 || ++this.frames < 2) {
            return;
        }
        short scene = this.targetScene;
        this.targetScene = -1;
        if (this.withArg) {
            GameEngine.instance.changeSceneWithArg(scene, false, this.targetArg);
        } else {
            changeScene(scene);
        }
    }

    public final void render(Graphics g) {
        clipToScreen(g);
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        drawLargeText(g, "\u0110ang t\u1ea3i...", GameEngine.screenWidth >> 1,
                (GameEngine.screenHeight - GameEngine.instance.bigFont.lineHeight) >> 1, 2, 0xffffff);
    }
}
