package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Start screen that shows the application's title and line until the main menu replaces it.
 */
public final class SplashCanvas extends Canvas {

   /** Paints the title and the line centred on a white screen. */
   protected void paint(Graphics g) {
      // A Canvas paints every pixel itself, so the white fill clears whatever the screen showed
      // before.
      int width = this.getWidth();
      int height = this.getHeight();
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, width, height);

      Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      Font lineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // The title sits just above the middle and the line just below it.
      int y = height / 2 - titleFont.getHeight();
      g.setColor(0x000000);
      g.setFont(titleFont);
      g.drawString(AppData.uiStrings[0], width / 2, y, Graphics.TOP | Graphics.HCENTER);
      g.setFont(lineFont);
      // The line sits 4 pixels below the title; with a height of 200 and a 20 pixel title font,
      // the title top is 80 and the line top 104.
      g.drawString(AppData.uiStrings[1], width / 2, y + titleFont.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
   }
}
