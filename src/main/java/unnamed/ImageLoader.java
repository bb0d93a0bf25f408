/*
 * Keeps the game's sprite frames in public static arrays filled by loadImages. That method first
 * loads the images of GameUtil and DigitRenderer. It then hands each preallocated array and a
 * resource path prefix to GameUtil.loadImageSequence. It also derives GameUtil.pointSize from the
 * first frame of luoiImages. The loaded flag makes later calls return at once, but only after a
 * run in which no load threw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Ready-made anchor combinations for Graphics.drawImage.
     */
    public static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    public static int anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
    public static int anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
    /**
     * Stays false after a failed run, so the next call starts over from the first load.
     */
    private static boolean loaded = false;

    public static int backgroundHeight = 360;
    public static Image[] echImages = new Image[11];
    public static Image[] luoiImages = new Image[19];
    public static Image[] haImages = new Image[3];
    public static Image[] chuonchuonImages = new Image[2];
    public static Image[] muoiImages = new Image[2];
    public static Image[] ruoiImages = new Image[3];
    public static Image[] ongImages = new Image[2];
    public static Image[] nhenImages = new Image[4];
    public static Image[] ongdocImages = new Image[2];
    public static Image[] ongtocdoImages = new Image[2];
    public static Image[] domdomthoigianImages = new Image[3];
    public static Image[] ongbauImages = new Image[3];

    public static Image[] kiendocImages = new Image[2];
    public static Image[] domdomImages = new Image[3];

    public static Image[] pkImages = new Image[6];

    public static Image[] vangImages = new Image[10];
    public static Image[] nongnocImages = new Image[3];
    public static Image[] thanhImages = new Image[4];

    public static void loadImages() {
        if (loaded) {
            return;
        }
        try {
            GameUtil.loadImages();
            DigitRenderer.loadImages();
            GameUtil.loadImageSequence(echImages, "/ech");
            GameUtil.loadImageSequence(luoiImages, "/luoi");

            GameUtil.loadImageSequence(haImages, "/ha");
            GameUtil.loadImageSequence(pkImages, "/pk");
            GameUtil.loadImageSequence(vangImages, "/vang");
            // Must follow the load of luoiImages since it reads frame 0; a frame 70 pixels wide
            // gives a pointSize of 10.
            GameUtil.pointSize = luoiImages[0].getWidth() / 7;
            GameUtil.loadImageSequence(nongnocImages, "/nongnoc");
            GameUtil.loadImageSequence(thanhImages, "/thanh");


            //Load nhung con tro khong phai la ech

            GameUtil.loadImageSequence(chuonchuonImages, "/contrung/chuonchuon");
            GameUtil.loadImageSequence(muoiImages, "/contrung/muoi");
            GameUtil.loadImageSequence(ruoiImages, "/contrung/ruoi");
            GameUtil.loadImageSequence(ongImages, "/contrung/ong");
            GameUtil.loadImageSequence(nhenImages, "/contrung/nhen");
            GameUtil.loadImageSequence(ongdocImages, "/contrung/ongdoc");
            GameUtil.loadImageSequence(ongtocdoImages, "/contrung/ongtocdo");
            GameUtil.loadImageSequence(domdomthoigianImages, "/contrung/domdomthoigian");
            GameUtil.loadImageSequence(ongbauImages, "/contrung/ongbau");
            GameUtil.loadImageSequence(kiendocImages, "/contrung/kiendoc");
            GameUtil.loadImageSequence(domdomImages, "/contrung/domdom");
            // Reached only when no load above threw; on any exception the catch ignores it and
            // arrays already filled are loaded again next call.
            loaded = true; 
        } catch (Exception e) {
        }
    }
}
