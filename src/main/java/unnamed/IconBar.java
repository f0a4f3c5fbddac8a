package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Custom item that paints up to four small icons in a bordered horizontal row.
 */
public final class IconBar extends CustomItem {

   private byte iconSize;
   private Image[] icons;
   private byte iconCount;

   /** Creates an icon strip sized by the available item width. */
   public IconBar(String label, int width) {
      super(label);
      // The bar keeps to the left and ends its line, so the items after it start below.
      this.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);
      this.icons = new Image[4];
      // Icon size follows the available width: 32 pixels from 128, 24 from 96, and no icons on
      // narrower screens.
      if (width >= 128) {
         this.iconSize = 32;
      } else if (width >= 96) {
         this.iconSize = 24;
      } else {
         this.iconSize = 0;
      }
   }

   /** Returns the minimum width required to render all added icons. */
   public final int getMinContentWidth() {
      // A zero size still reports one pixel, since a zero content size is not wanted.
      return this.iconSize > 0 ? this.iconSize * this.iconCount : 1;
   }

   /** Returns the height required for the icon strip. */
   public final int getMinContentHeight() {
      // The extra three pixels leave room for the frame drawn above the icons at rows 2 and 3.
      return this.iconSize > 0 ? this.iconSize + 1 + 2 : 1;
   }

   /** Returns the preferred width required to render all added icons. */
   public final int getPrefContentWidth(int width) {
      return this.iconSize > 0 ? this.iconSize * this.iconCount : 1;
   }

   /** Returns the preferred height required for the icon strip. */
   public final int getPrefContentHeight(int height) {
      return this.iconSize > 0 ? this.iconSize + 1 + 2 : 1;
   }

   /** Paints the icon strip and its individual borders. */
   public final void paint(Graphics g, int width, int height) {
      // draw icon bar only if icon size is not zero
      if (this.iconSize > 0) {
         int i = 0;
         int x = 0;

         // display all icons included
         while (i < this.iconCount) {
            // Icons are placed side by side with a one pixel left margin, for example the icon at
            // index 2 of 24 starts at x 49.
            x = i * this.iconSize;
            x += 1;

            g.drawImage(this.icons[i], x, 3, 0);

            // draw grey frame
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(0xA0A0A0);
            int x1 = x + this.iconSize - 5;
            int y1 = 3 + this.iconSize - 5;
            // top line
            g.drawLine(x + 1, 3, x1 - 1, 3);
            // bot line
            g.drawLine(x + 1, y1, x1 - 1, y1);
            // left line
            g.drawLine(x, 4, x, y1 - 1);
            // right line
            g.drawLine(x1, 4, x1, y1 - 1);

            // draw black frame
            g.setColor(0x000000);
            // The black frame lies one pixel outside the grey one, with its corners cut to give
            // rounded edges.
            --x;
            ++x1;
            ++y1;
            // top line
            g.drawLine(x + 2, 2, x1 - 2, 2);
            // bot line
            g.drawLine(x + 2, y1, x1 - 2, y1);
            // left line
            g.drawLine(x, 4, x, y1 - 2);
            // right line
            g.drawLine(x1, 4, x1, y1 - 2);
            // tl point
            g.drawLine(x + 1, 3, x + 1, 3);
            // tr point
            g.drawLine(x1 - 1, 3, x1 - 1, 3);
            // bl point
            g.drawLine(x + 1, y1 - 1, x + 1, y1 - 1);
            // br point
            g.drawLine(x1 - 1, y1 - 1, x1 - 1, y1 - 1);

            ++i;
         }
      }
   }

   /** Adds one icon to the strip if a supported size is available. */
   public final void addIcon(byte resId) {
      // The bar holds at most four icons, and nothing is added when icons are disabled by size.
      if (this.iconSize != 0 && this.iconCount < 4) {
         Image icon = this.loadIcon(resId);
         // An icon that fails to load is skipped, so later icons shift left.
         if (icon != null) {
            this.icons[this.iconCount++] = icon;
         }
      }


   }

   /** Loads the icon resource for the current strip size. */
   private Image loadIcon(byte iconId) {
      Image iconImage;
      try {
         iconImage = Image.createImage("/cz/telvinia/Ecka/res/en/icons/" + this.iconSize + "/" + iconId + ".png");
      } catch (IOException e) {
         iconImage = null;
      }

      return iconImage;
   }
}
