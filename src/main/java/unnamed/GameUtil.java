/*
 * Static helpers for a game screen: number drawing from two digit strips, nearest-neighbour image
 * scaling, loading numbered image sequences, rectangle overlap, a direction angle, line drawing
 * made of small squares, and string splitting. The digit images and sizes are shared static state
 * set by loadImages, which must run before drawNumber or drawNumber2. drawLine draws each point
 * through drawPoint, whose square size comes from the shared pointSize field.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil
{
  public static Random random = new Random();
  private static Image numbersImage = null;
  public static int digitWidth = 0;//largura do digito
  private static int digitHeight = 0;//altura do digito
  private static Image numbers2Image = null;
  private static int digits2Width = 0;
  private static int digits2Height = 0;
  /**
   * Side length in pixels of the square that drawPoint draws for each point of drawLine.
   */
  public static int pointSize =4 ;

  
  /**
   * Absolute difference of the two values, e.g. difference(3, 8) and difference(8, 3) both give 5.
   */
  public static int difference(int x1, int x2)
  {
    
    if( x1 > x2)
      return x1 - x2;
    else
      return x2 - x1;    
    
  }

  public static void loadImages()
  {
    if(numbersImage == null)
    {
      try
      {     
          numbersImage = Image.createImage("/numbers.png");
          digitWidth = numbersImage.getWidth()/10; //tamanho do digito em numbers.png
          digitHeight = numbersImage.getHeight(); 
          
          numbers2Image = Image.createImage("/number2.png");          
          digits2Width = numbers2Image.getWidth()/10; //tamanho do digito em number2.png
          digits2Height = numbers2Image.getHeight();
      }
      catch(IOException ioe)
      {
      }
    }
  } 
  
  /**
   * Each destination pixel copies the source pixel at the proportional position, with no blending.
   * With w1=100 and w2=50, destination x=10 reads source x=20. Alpha is kept because
   * createRGBImage is told to process it.
   */
  public  static Image scaleImage(Image src, int w2, int h2) {
	  int w1 = src.getWidth();
	  int h1 = src.getHeight();
	  
	  //create int[] to hold the source pixels:
	  int[] rgbData1 = new int[w1*h1];
	  //create int[] to hold the reduced pixels:
	  int[] rgbData2 = new int[w2*h2];
	  
	  //fill the source rgb array
	  src.getRGB(rgbData1, 0, w1, 0, 0, w1, h1);
	  
	  //loop through the pixels in the destination
	  //that of course are of dimension w2,h2
	  //save the proportioned pixels from the source
	  //to the destination
	  for (int y = 0; y < h2; y++) 
	  for (int x = 0; x < w2; x++) 
	  { 
		  int y2 = y*h1/h2;
		  int x2 = x*w1/w2;
	     rgbData2[y*w2+x] = rgbData1[y2*w1+x2];
	  } 
	  
	  return Image.createRGBImage(rgbData2, w2, h2, true);
	 }
  
  public static void drawNumber(int num, int x, int y, Graphics g)
  {
    if(num < 0)
      return;
    final char digits[] = new String(num + "").toCharArray();
    int size = digits.length;
    int startx = x - (size*digitWidth)/2;
    for(int i = 0; i < size; i++)
    {
      int n = Integer.parseInt(new String(digits[i] + ""));
      // Digits are anchored by their left edge at startx, while startx itself is shifted left by
      // half the total width.
      g.drawRegion(numbersImage, n*digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, startx, y, Graphics.VCENTER | Graphics.LEFT);
      startx += digitWidth;
    }
  }
  
  public static void drawNumber2(int num, int x, int y, Graphics g)
  {
    if(num < 0)
      return;
    final char digits[] = new String(num + "").toCharArray();
    int size = digits.length;
    int startx = x - (size*digits2Width)/2;
    for(int i = 0; i < size; i++)
    {
      int n = Integer.parseInt(new String(digits[i] + ""));
      g.drawRegion(numbers2Image, n*digits2Width, 0, digits2Width, digits2Height, Sprite.TRANS_NONE, startx, y, 
                   Graphics.VCENTER | Graphics.HCENTER);
      //avanca 2/3 da largura do digito
      startx += digits2Width*2/3;
    }
  }  
  
  /**
   * Fills the whole array from files numbered from 1: baseName "/hero" and a length of 3 load
   * /hero1.png, /hero2.png and /hero3.png. An entry whose file fails to load keeps its previous
   * value and a stack trace is printed.
   */
  public static void loadImageSequence(Image images[], String baseName)
  {
    for(int i = 0; i < images.length; i++)
    {
      try
      {
        images[i] = Image.createImage(baseName + (i+1) + ".png");
      }
      catch(java.io.IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
  }  
  
  public static boolean intersects(Bounded b1, Bounded b2)
  {
    int x1 = b1.getPosX();
    int y1 = b1.getPosY();
    int w1 = b1.getWidth();
    int h1 = b1.getHeight();
    
    int x2 = b2.getPosX();
    int y2 = b2.getPosY();
    int w2 = b2.getWidth();
    int h2 = b2.getHeight();
    
    // Edges that only touch count as overlap: x1=0, w1=10 and x2=10 pass the horizontal test.
    if((x1 <= x2 + w2) && ((x1 + w1) >= x2) && (y1 <= y2 + h2) && ((y1 + h1) >= y2))
        return true;
    
    return false;
  }
  
  /**
   * The reference direction is horizontal (refX=20, refA=0), so cosTheta reduces to dx divided by
   * the distance. The result is in degrees from 0 to 180: a target straight to the right gives 0,
   * one straight below or above gives 90.
   */
  public static double computeAngle(double fromX, double fromY, double toX, double toY)
  {
      double dx = toX - fromX;
      double a = toY - fromY;
      double b = -dx;
      double refX = fromX + 20.0 - fromX;
      double refA = fromY - fromY;
      double refB = -refX;
      //cosseno do angulo entre as duas direcoes
      double cosTheta = (a*refA + b*refB)/(Math.sqrt(a*a + b*b)*Math.sqrt(refA*refA + refB*refB));
      // Newton's method from the guess cosTheta repeats t -= (sin t - c)/cos t until |sin t - c|
      // <= 1e-7, so tetaf ends as the arcsine of cosTheta; the next step converts 90 degrees minus
      // it into degrees. Worked example: dx equal to dy and positive gives cosTheta = 0.7071,
      // arcsine 45 degrees, result 45.
      double tetaf = cosTheta;

      //Newton para sen(tetaf) = cosTheta
      do
      {
          tetaf = tetaf - (Math.sin(tetaf) - cosTheta)/(Math.cos(tetaf));
      }
      while(Math.abs(Math.sin(tetaf) - cosTheta) > 1e-7);
      
      //tetafinal = pi/2 - tetaf0, em graus
      tetaf = -1.0*(tetaf - (1.5707963267948966))*180/(3.141592653589793);
      return tetaf;
  }
  
  private static int[] swapPair(int a, int b)
  {
    int pair[] = new int[2];
    pair[0] = b;
    pair[1] = a;
    return pair;
  }
  
  private static void drawPoint(int x, int y, Graphics gmain)
  {
    gmain.drawRect(x - pointSize / 2, y - pointSize / 2, pointSize, pointSize);
  }
  
  /**
   * Integer line drawing with a decision variable p. The shallow branch steps one pixel in x and
   * sometimes one in y; the steep branch swaps the roles. Worked example: (0,0) to (4,2) gives
   * dx=4, dy=2 and p=0, and draws (0,0), (1,1), (2,1), (3,2), (4,2).
   */
  public static void drawLine(int xi, int yi, int xf, int yf, Graphics gmain)
  {
    int delta_x = Math.abs(xf - xi);
    int delta_y = Math.abs(yf - yi);
    int p = (delta_y << 1) - delta_x;
    
    if(Math.abs(delta_x) >= Math.abs(delta_y))
    {
      // Swapping both endpoints keeps the loop stepping x upward; the y test inside the loop then
      // reads the swapped yi and yf.
      if(xi > xf)
      {
        int pair[] = swapPair(xi, xf);
        xi = pair[0];
        xf = pair[1];
        
        pair = swapPair(yi, yf);
        yi = pair[0];
        yf = pair[1];
      }
      
      int x = xi;
      int y = yi;
      
      int twoYDelta = delta_y << 1;
      int twoYDeltaSubXDelta = (delta_y - delta_x) << 1;
    
      drawPoint(x, y, gmain);

      while(x < xf)
      {  
        if(p < 0)
        {
          p += twoYDelta;
        }
        else
        {
          p += twoYDeltaSubXDelta;
          if(yi > yf) y--;
          else y++;
        }
        x++;
        drawPoint(x, y, gmain);
      } 
    }
    else
    {
      // In the steep case the decision variable is rebuilt with x and y exchanged.
      p = (delta_x << 1) - delta_y;

      if(yi > yf)
      {
        int pair[] = swapPair(xi, xf);
        xi = pair[0];
        xf = pair[1];
        
        pair = swapPair(yi, yf);
        yi = pair[0];
        yf = pair[1];
      } 
      
      int x = xi;
      int y = yi;
      
      int twoXDelta = delta_x << 1;
      int twoXDeltaSubYDelta = (delta_x - delta_y) << 1;
    
      drawPoint(x, y, gmain);

      while(y < yf)
      {  
        if(p < 0)
        {
          p += twoXDelta;
        }
        else
        {
          p += twoXDeltaSubYDelta;
          // When xi equals xf the line is vertical and x never changes.
          if(xi > xf) x--;
          else if ( xi < xf) x++;
        }
        y++;
        drawPoint(x, y, gmain);
      }
    }
  }
  
  /**
   * Splits on the whole delimiter string, not on each of its characters. A trailing delimiter
   * yields an empty last element: "a,b," with "," gives "a", "b" and "". The result always has at
   * least one element.
   */
  public static String[] split(String string, String delimiters)
  {
      Vector vector = new Vector();
      int indexOfDelimiter = string.indexOf(delimiters);
      while (indexOfDelimiter >= 0)
      {
          String subString = string.substring(0, indexOfDelimiter);
          vector.addElement(subString);
          string = string.substring(indexOfDelimiter + delimiters.length());
          indexOfDelimiter = string.indexOf(delimiters);
      }
      vector.addElement(string);

      String result[] = new String[vector.size()];
      if(vector.size() > 0)
      {
        for(int i=0; i < vector.size(); i++)
          result[i] = (String)vector.elementAt(i);
      }
      return result;
  }  
}
