/*
 * Static helpers for drawing non-negative integers from a digit strip image, splitting strings on
 * a delimiter and building encrypted tokens. init loads the strip and its cell size, which
 * drawNumber reads, so it must run before any number is drawn; it also stores the decrypted
 * purchase code in GameConfig. release drops the strip image.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    private static Image digitImage = null;
    private static byte digitHeight = 0;
    private static byte digitWidth = 0;

    public static void init() {
        try {
            digitImage = Image.createImage("/numbers.png");
            digitHeight = (byte) digitImage.getHeight();
            // The strip holds ten equal cells side by side, so digit d is cut from x = d *
            // digitWidth.
            digitWidth = (byte) (digitImage.getWidth() / 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Decrypt the purchase code
        try {
            // The decrypted code lands in GameConfig.purchaseCode, which ShopScreen puts into its
            // SMS text.
            Core.Cipher cipher = new Core.Cipher();
            GameConfig.purchaseCode = new String(
                cipher.decrypt("AAAABso4QHWGApPh".getBytes("UTF-8")), 
                "UTF-8"
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        digitImage = null;
    }

    public static void drawNumber(final Graphics graphics, int number, int x, int y, int anchor, final boolean negativeFirst) {
                // Negative input is clamped to zero, so the text holds only digit characters.
                if (number < 0) number = 0;
                final String text = number + "";
                int drawX = x;
                int drawY = y;

                // Anchor 0 becomes TOP | LEFT (20). The centre checks come last and override the
                // right and bottom ones: for 123 with 8-pixel digits and HCENTER | TOP, drawing
                // starts at x - 12.
                if (anchor == 0) anchor = 20;
                if ((anchor & 4) == Graphics.LEFT) drawX = x;
                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) drawX = x - text.length() * digitWidth;
                if ((anchor & Graphics.TOP) == Graphics.TOP) drawY = y;
                if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) drawY = y - digitHeight;
                if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) drawX = x - text.length() * digitWidth / 2;
                if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) drawY = y - digitHeight / 2;

                if (number < 0) {
                        graphics.drawRegion(digitImage, 12 * digitWidth, 0, digitWidth, digitHeight, 0, drawX, drawY, 20);
                }

                for (int i = (number < 0) ? 1 : 0, len = text.length(); i < len; ++i) {
                        final char digit = text.charAt(i);
                        graphics.drawRegion(digitImage, (digit - 48) * digitWidth, 0, digitWidth, digitHeight, 0, drawX + digitWidth * i, drawY, 20);
                }
        }

    /**
     * Splits at every occurrence and keeps empty pieces: "a,,b" on "," gives "a", "" and "b", and
     * a source without the delimiter gives a one-element array holding the whole source.
     */
    static public String[] split(String source,String delimiter){
        Vector cont = new Vector();
        String con = "";
        int pos = source.indexOf(delimiter);
          while(pos >= 0){
            con = source.substring(0, pos);
            cont.addElement(con);
            source = source.substring(pos + delimiter.length());
            pos = source.indexOf(delimiter);
          }
          cont.addElement(source);
        String[] result = new String[cont.size()];
          if(cont.size() > 0){
            for(int i = 0; i < cont.size(); i++){
              result[i] = (String)cont.elementAt(i);
            }
        }
      return result;
    }
    
    /** Making security token **/
    public static String makeToken(String cmd, int price)   {
        // The plain text joins the current time, player name, price, stored timestamp, command and
        // price again; it is encrypted with the code read by ServerInfoScreen as key, and both
        // byte conversions use the platform default encoding.
        long time = System.currentTimeMillis();        
        String key = ServerInfoScreen.readCode();
        
        String strPass = time + "," + ScoreEntryScreen.playerName + "," + price + "," + ScoreEntryScreen.timestamp + "|" + cmd + "|" + price;
        
        Core.Cipher cipher = new Core.Cipher(key.getBytes());
        return new String(cipher.encrypt(strPass.getBytes()));
    }    
}
