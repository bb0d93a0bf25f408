/*
 * Plays a timed transition chosen by mode. The constructor scales the duration by
 * CyclicCounter.defaultLimit, and setUp builds that mode's geometry: step sizes, a grid of
 * circles, strips or tiles, or corner triangles. Each update moves or removes part of it and
 * counts a frame. Each render fills what remains in black or paints the tiles. The effect ends by
 * its own test or when frame reaches duration, whichever is first; modes 1 to 7 and 19 to 21 have
 * setup here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Timed full-screen transition. update advances one tick, render draws the current state, and
 * finished stops both. mode picks the effect; any other mode draws nothing and ends only by the
 * frame limit.
 */
public final class ScreenEffect {

    /**
     * Per-tick step sizes and the top-left offset of the moving rectangle in modes 1, 19, 20 and
     * 21.
     */
    private int  mode, stepX   = 0, stepY  = 0, offsetX2 = 0, offsetY2 = 0;

    public static int introModes  = 7;


    /**
     * duration is in ticks after scaling, frame counts update calls, and radius is the circle
     * diameter given to fillArc in mode 2.
     */
    private int  duration, frame, radius;

    private int  rectWidth = Core.GameEngine.screenWidth, rectHeight = Core.GameEngine.screenHeight;


    private Vector         items;
    private Point[]          points = new Point[3];
    private TriangleShape[] walls;

    public boolean finished = false;




    public ScreenEffect (int mode, int duration) {
        this.mode = mode;
        
        // Non-positive durations become 1 before scaling, so the divisions in setUp get a positive
        // divisor whenever defaultLimit is positive.
        if (duration <= 0) {
            duration = 1;
        }

        this.duration = CyclicCounter.defaultLimit*duration;
        this.frame = 0;

        setUp();
    }

    private void setUp() {
        if (mode==1) {
            // Ends when offsetX2 equals the width exactly or by the frame limit; width 240 and
            // duration 20 step 12 and reach 240 on tick 20.
            stepX = Core.GameEngine.screenWidth  / duration;
        } else if (mode==2) {

            // Width 240 gives 40; with duration 20 the step is 2, and it never drops below 1.
            radius = Core.GameEngine.screenWidth / 6;

            stepX = radius;
            stepX = stepX/duration;
            stepX = stepX>1 ? stepX : 1;

            items = new Vector();

            for (int i=0; i<6; i++) {
                for (int j=0; j<6; j++) {
                    items.addElement(new Point(radius/2 + Core.GameEngine.screenWidth /6*j, radius/3 + Core.GameEngine.screenHeight/6*i));
                }
            }

        } else if (mode==6) {

            // Each triangle has vertex 0 on a screen corner, vertex 1 at the other end of its
            // horizontal edge and vertex 2 at the other end of its vertical edge; together the
            // four cover the screen.
            walls = new TriangleShape[4];

            Point tl = new Point(0,0);
            Point br = new Point(Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
            Point bl = new Point(0,Core.GameEngine.screenHeight);
            Point tr = new Point(Core.GameEngine.screenWidth,0);

            walls[0] = new TriangleShape(tl,tr,bl);
            walls[1] = new TriangleShape(tr,tl,br);
            walls[2] = new TriangleShape(br,bl,tr);
            walls[3] = new TriangleShape(bl,br,tl);

            stepX = Core.GameEngine.screenWidth/duration;
            stepY = Core.GameEngine.screenHeight/duration;

        } else if (mode==7) {

            // Same four corner triangles as mode 6; only the end test in update differs.
            walls = new TriangleShape[4];

            Point tl = new Point(0,0);
            Point br = new Point(Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
            Point bl = new Point(0,Core.GameEngine.screenHeight);
            Point tr = new Point(Core.GameEngine.screenWidth,0);

            walls[0] = new TriangleShape(tl,tr,bl);
            walls[1] = new TriangleShape(tr,tl,br);
            walls[2] = new TriangleShape(br,bl,tr);
            walls[3] = new TriangleShape(bl,br,tl);

            stepX = Core.GameEngine.screenWidth/duration;
            stepY = Core.GameEngine.screenHeight/duration;

        } else if (mode==3) {

            items = new Vector();

            // 2*duration equal strips; update removes two per tick, so all are gone in duration
            // ticks. Height 320 and duration 20 give 40 strips of 8 pixels.
            int tmp = Core.GameEngine.screenHeight / (2 * duration);

            for (int i=0; i<2*duration; i++) {
                items.addElement(new LevelButton(0,i*tmp,Core.GameEngine.screenWidth,tmp));
            }

        } else if (mode==19) {
            // A full-screen rectangle slides from the right edge to off the left, twice the width.
            // When duration exceeds twice the width, stepX is 0 and only the frame limit ends it.
            stepX = 2 * Core.GameEngine.screenWidth / duration;
            offsetX2 = Core.GameEngine.screenWidth;
        } else if (mode==20) {
            offsetX2 = 0;
            // Starts one screen-height above; render also draws a mirror at -offsetY2, so the pair
            // closes from top and bottom, meeting mid-screen at -height/2 and covering it at 0.
            offsetY2 = -Core.GameEngine.screenHeight;
            stepY = Core.GameEngine.screenHeight / duration;
            stepY = (stepY>0) ? stepY : 1;
        } else if (mode==21) {
            // Starts with zero width at the right edge; moving left while growing by the same step
            // keeps offsetX2 + rectWidth at the screen width.
            offsetX2 = Core.GameEngine.screenWidth;
            offsetY2 = 0;
            rectWidth = 0;
            stepX = Core.GameEngine.screenWidth/duration;
            stepX = (stepX>0) ? stepX : 1;
        } else if (mode==5) {
            // Vertex 2 stays at the bottom-right corner; the start vertices put the long edge
            // above the top-left corner, so the triangle first covers the screen and then shrinks
            // toward that corner.
            points[2] = new Point(Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
            points[0] = new Point(-2*Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
            points[1] = new Point(Core.GameEngine.screenWidth,-2*Core.GameEngine.screenHeight);
            // The +1 keeps the step above 0; width 240 and duration 20 give 25, so points[0].x
            // passes 240 on tick 29 (-480 + 29*25 = 245).
            stepX = 2*Core.GameEngine.screenWidth/duration + 1;
            stepY = 2*Core.GameEngine.screenHeight/duration + 1;
        } else if (mode==4) {
            items = new Vector();

            // Square tiles an 80th of the width on a side; a 240x320 screen gives 3-pixel tiles in
            // 81 by 107, 8667 in all.
            int w = Core.GameEngine.screenWidth/80;
            int h = Core.GameEngine.screenWidth/80;

            int nw = Core.GameEngine.screenWidth/w + 1;
            int nh = Core.GameEngine.screenHeight/h + 1;

            for (int i=0; i<nh; i++) {
                for (int j=0; j<nw; j++) {
                    items.addElement(new LevelButton(j*w,i*h,w,h));
                }
            }

            // Tiles removed per tick: 8667 tiles over 20 ticks gives 433, leaving 7 when the frame
            // limit ends it on tick 20; with fewer tiles than ticks it is duration/size instead.
            stepX = items.size()>duration ? items.size()/duration : duration/items.size();

        }
    }

    public final void update () {
        if (finished==true) return;

        switch (mode) {
            case 3:
                if (items.size()!=0) items.removeElementAt(GameUtil.random.nextInt(items.size()));
                if (items.size()!=0) items.removeElementAt(GameUtil.random.nextInt(items.size()));
                if (items.size()==0) finished = true;
                break;

            case 4:
                for (int i=0; i<stepX; i++) {
                    if (items.size()!=0) items.removeElementAt(GameUtil.random.nextInt(items.size()));
                }
                if (items.size()==0) finished = true;
                break;

            case 1:
                offsetX2 += stepX;
                // Exact comparison: when the width is not a multiple of stepX this never holds and
                // the frame limit ends the effect.
                if (offsetX2==Core.GameEngine.screenWidth) finished = true;
                break;

            case 2:
                radius -= stepX;
                if (radius<=0) finished = true;
                break;

            case 6:
                // A wall flagged on an earlier tick sets finished, so the effect ends on the tick
                // after the first wall completes.
                for (int i=0; i<walls.length; i++) {
                    if (walls[i].active==true) {
                        finished = true;
                        continue;
                    }

                    // Move vertices 1 and 2 toward vertex 0; the wall is done once one of them reaches it
                    TriangleShape wall = walls[i];
                    if (wall.vertices[1].x>wall.vertices[0].x) {
                        wall.vertices[1].x -= stepX;
                        if (wall.vertices[1].x<=wall.vertices[0].x) wall.active = true;
                    } else {
                        wall.vertices[1].x += stepX;
                        if (wall.vertices[1].x>=wall.vertices[0].x) wall.active = true;
                    }
                    if (wall.vertices[2].y>wall.vertices[0].y) {
                        wall.vertices[2].y -= stepY;
                        if (wall.vertices[2].y<=wall.vertices[0].y) wall.active = true;
                    } else {
                        wall.vertices[2].y += stepY;
                        if (wall.vertices[2].y>=wall.vertices[0].y) wall.active = true;
                    }
                }
                break;
            case 7:
                for (int i=0; i<walls.length; i++) {
                    // The end test here is exact equality on x; when stepX does not divide the
                    // width the vertex steps past vertex 0 and back each tick, leaving the frame
                    // limit to end it.
                    if (walls[i].vertices[1].x==walls[i].vertices[0].x) {
                        finished = true;
                        continue;
                    }

                    if (walls[i].vertices[1].x>walls[i].vertices[0].x) walls[i].vertices[1].x -= stepX;
                                                                       else walls[i].vertices[1].x += stepX;
                    if (walls[i].vertices[2].y>walls[i].vertices[0].y) walls[i].vertices[2].y -= stepY;
                                                                       else walls[i].vertices[2].y += stepY;

                }
                break;
            case 19: 
                offsetX2 -= stepX;
                if (offsetX2<=-Core.GameEngine.screenWidth) finished = true;
                break;
            case 20:
                offsetY2 += stepY;
                if (offsetY2>=0) finished = true;
                break;
            case 21:
                offsetX2 -= stepX;
                rectWidth += stepX;
                if (offsetX2<=0) finished = true;
                break;
            case 5:
                // frame is reset every tick, so the frame limit at the end of update ends this
                // mode only when duration is 1. It normally ends when a moving vertex passes the
                // screen edge.
                frame = 0;
                points[0].x += stepX;
                points[1].y += stepY;
                if (points[0].x>Core.GameEngine.screenWidth || points[1].y>Core.GameEngine.screenHeight) finished = true;
                break;
        }

        // Applies to every mode, including modes without a branch in the switch, which end only
        // here.
        if ((++frame)>=duration) finished = true;
    }

    public final void render (Graphics g) {
        if (finished==true) return;

        switch (mode) {
            case 3:
                // Paints only the tiles still in items.
                for (int i=0; i<items.size(); i++) ((LevelButton)items.elementAt(i)).paint(g);
                break;
            case 4:
                for (int i=0; i<items.size(); i++) ((LevelButton)items.elementAt(i)).paint(g);
                break;
            case 1:
                g.setColor(0,0,0);
                g.fillRect(offsetX2,offsetY2,rectWidth,rectHeight);
                break;
            case 19:
                g.setColor(0,0,0);
                g.fillRect(offsetX2,offsetY2,rectWidth,rectHeight);
                break;
            case 20:
                g.setColor(0,0,0);
                g.fillRect(offsetX2,offsetY2,Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
                g.fillRect(offsetX2,-offsetY2,Core.GameEngine.screenWidth,Core.GameEngine.screenHeight);
                break;
            case 21:
                g.setColor(0,0,0);
                g.fillRect(0,offsetY2,rectWidth,Core.GameEngine.screenHeight);
                g.fillRect(offsetX2,offsetY2,rectWidth,Core.GameEngine.screenHeight);
                break;
            case 2:
                g.setColor(0,0,0);
                for (int i=0; i<items.size(); i++) {
                    Point tmp = ((Point)items.elementAt(i));
                    // radius serves as the diameter, centred on each grid point.
                    g.fillArc(tmp.x - radius/2, tmp.y - radius/2, radius, radius, 0, 360);
                }
                break;
            case 6:
                for (int i=0; i<walls.length; i++) walls[i].fill(g);
                break;
            case 7:
                for (int i=0; i<walls.length; i++) walls[i].fill(g);
                break;
            case 5:
                g.setColor(0,0,0);
                g.fillTriangle(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y);
                break;
        }
    }
}
