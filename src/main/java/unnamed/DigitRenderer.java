/*
 * Draws non-negative integers centred on a point by cutting single digits out of two horizontal
 * image strips, each holding the digits 0 to 9 in ten equal-width cells. loadImages must run
 * before either draw method, because it sets the images and cell sizes those methods read; until
 * then every width and height stays 0. Both draw methods share one layout routine and differ only
 * in the strip they read from.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws numbers with two ten-digit image strips, number.png and sonho.png (the level timer's digits).
 */
public final class DigitRenderer
{
  private static Image digitsImage = null;
  
  public static int digitWidth = 0;//largura do digito
  
  private static int digitHeight = 0;//altura do digito
  
  private static Image timerDigitsImage = null;
  public static int timerDigitWidth = 0;//largura do digito
  private static int timerDigitHeight = 0;//altura do digito

  /**
   * Negative numbers draw nothing. Worked example: 305 with digitWidth 12 gives size 3 and startx
   * = x - 18, so the digit anchors land at x-18, x-6 and x+6, each centred on its anchor by
   * HCENTER.
   */
  public static void drawDigits(int number, int x, int y, Graphics g)
  {
    if(number < 0)
      return;

    final char numbers[] = new String(number + "").toCharArray();
    final int size = numbers.length;
    int startx = x - (size*digitWidth)/2;

    for(int i = 0; i < size; i++)
    {
      // Each character is a single decimal digit n, so the source cell starts at n*digitWidth in
      // the strip.
      final int n = Integer.parseInt(new String(numbers[i] + ""));
      g.drawRegion(digitsImage, n*digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, startx, y, Graphics.VCENTER | Graphics.HCENTER);
      startx += digitWidth;
    }
  }
  
  public static void drawTimerDigits(int number, int x, int y, Graphics g)
  {
    if(number < 0)
      return;

    final char numbers[] = new String(number + "").toCharArray();
    final int size = numbers.length;
    int startx = x - (size*timerDigitWidth)/2;

    for(int i = 0; i < size; i++)
    {
      final int n = Integer.parseInt(new String(numbers[i] + ""));
      g.drawRegion(timerDigitsImage, n*timerDigitWidth, 0, timerDigitWidth, timerDigitHeight, Sprite.TRANS_NONE, startx, y, Graphics.VCENTER | Graphics.HCENTER);
      startx += timerDigitWidth;
    }
  }  

  /**
   * The null check lets repeated calls skip the loading; an IOException is swallowed and leaves
   * the remaining fields as they were.
   */
  public static void loadImages()
  {
    if(digitsImage == null)
    {
      try
      {
        digitsImage = Image.createImage("/number.png");

        // A 120-pixel-wide strip gives cells 12 pixels wide.
        digitWidth = digitsImage.getWidth()/10; //tamanho do digito em number.png
        digitHeight = digitsImage.getHeight(); 
        
        timerDigitsImage = Image.createImage("/sonho.png");
        timerDigitWidth = timerDigitsImage.getWidth()/10; //tamanho do digito em sonho.png
        timerDigitHeight = timerDigitsImage.getHeight(); 
      }
      catch(IOException ioe)
      {
      }
    }
  }

  private DigitRenderer() {}
}
