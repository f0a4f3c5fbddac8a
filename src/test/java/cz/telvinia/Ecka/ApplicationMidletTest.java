package cz.telvinia.Ecka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in the headless host and goes through its jobs as a user would.
 */
public class ApplicationMidletTest {

   private static final String[] MAIN_MENU = {"By number", "By name"};

   private Displayable mainMenu;

   /** Starts the MIDlet as the device does, checks the splash and waits for the main menu. */
   @Before
   public void start() throws InterruptedException {
      // The host's own class loader swaps java.util.Timer for a timer of its own, which can miss a
      // task scheduled just after the timer is made and then leaves the splash up; the system class
      // loader keeps java.util.Timer.
      Headless.main(new String[] {"--usesystemclassloader", "cz.telvinia.Ecka.ApplicationMidlet"});
      Displayable splash = await(null, Canvas.class, null);
      assertEquals("unnamed.SplashCanvas", splash.getClass().getName());
      this.mainMenu = await(splash, List.class, "E-numbers");
   }

   /** Closes the MIDlet, since a start over a running one races the host's clean-up of it. */
   @After
   public void close() throws InterruptedException {
      if (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher)) {
         // The exit test has already closed the MIDlet and left the Launcher current, so there is
         // nothing to destroy.
         MIDletBridge.notifyDestroyed();
         await(null, List.class, "Launcher");
      }
   }

   @Test
   public void startShowsMainMenuWithItsTwoItemsAndCommands() {
      assertArrayEquals(MAIN_MENU, items(this.mainMenu));
      assertArrayEquals(new String[] {"Exit", "Settings"}, commands());
   }

   @Test
   public void browseByNumberListsRangesThenTheirCodesAndGoesBack() throws InterruptedException {
      Displayable ranges = pick("By number", List.class, "By number");
      assertArrayEquals(new String[] {"E100-E180", "E200-E290", "E300-E341", "E400-E471", "E500-E570", "E620-E635",
            "E901-E960a", "E1103-E1520"}, items(ranges));
      Displayable codes = pick("E100-E180", List.class, "By number");
      assertArrayEquals(new String[] {"E100", "E102", "E110", "E120", "E150a", "E150d", "E160a", "E162", "E180"},
            items(codes));
      assertEquals("Plain caramel", text(pick("E150a", Form.class, "E150a"), "Name"));
      // Back returns the very list that was left, not a rebuilt one.
      assertEquals(codes, press("Back", List.class, "By number"));
      assertEquals(ranges, press("Back", List.class, "By number"));
      // The last range runs to the end of the code table.
      assertArrayEquals(new String[] {"E1103", "E1200", "E1404", "E1422", "E1442", "E1520"},
            items(pick("E1103-E1520", List.class, "By number")));
      press("Back", List.class, "By number");
      assertArrayEquals(MAIN_MENU, items(press("Back", List.class, "E-numbers")));
   }

   @Test
   public void browseByNameListsLettersThenNamesAndShowsOtherNameDetail() throws InterruptedException {
      Displayable letters = pick("By name", List.class, "By name");
      assertArrayEquals(new String[] {"A", "B", "C", "D", "F", "G", "H", "I", "L", "M", "N", "O", "P", "S", "T", "V",
            "X"}, items(letters));
      Displayable names = pick("C", List.class, "By name");
      assertArrayEquals(new String[] {"Calcium chloride", "Calcium phosphates", "Carbon dioxide", "Carmine",
            "Carminic acid", "Carnauba wax", "Carotenes", "Carrageenan", "Citric acid", "Cochineal", "Curcumin"},
            items(names));
      assertEquals("Carmine (Cochineal)", text(pick("Cochineal", Form.class, "E120"), "Name"));
      // Back reads the letter's names again, behind the wait form.
      Displayable again = press("Back", List.class, "By name");
      assertEquals("Carmine", text(pick("Carmine", Form.class, "E120"), "Name"));
      // After a detail, Back returns the list that was read after the first Back.
      assertEquals(again, press("Back", List.class, "By name"));
      assertEquals(letters, press("Back", List.class, "By name"));
      // The last letter's names run to the end of idx.dat.
      assertArrayEquals(new String[] {"Xanthan gum"}, items(pick("X", List.class, "By name")));
   }

   @Test
   public void browseByNameSkipsALetterWithNoEntries() throws Exception {
      // A negative offset marks a letter with no entries: here B, whose rows then end A's.
      Object[] index = (Object[]) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
            .loadClass("unnamed.AppData").getField("alphabetIndex").get(null);
      // Index 2 holds B's row, since the pairs run row, label. The array is static and shared with
      // later tests, so the finally block restores it.
      Object offset = index[2];
      index[2] = -1;
      try {
         // With B marked, the letter list goes straight from A to C.
         assertEquals("C", items(pick("By name", List.class, "By name"))[1]);
         assertEquals("Calcium chloride", items(pick("C", List.class, "By name"))[0]);
         press("Back", List.class, "By name");
         String[] names = items(pick("A", List.class, "By name"));
         // A then covers rows 1 to 16, its own eight and B's eight, up to C's row 17.
         assertEquals(16, names.length);
         assertEquals("Butylated hydroxyanisole", names[15]);
      } finally {
         index[2] = offset;
      }
   }

   @Test
   public void entryDetailShowsIconBarThenNameDescriptionWarningsAndCategories() throws InterruptedException {
      pick("By number", List.class, "By number");
      pick("E200-E290", List.class, "By number");
      Form detail = (Form) pick("E220", Form.class, "E220");
      // The five items are the icon bar, name, description, warnings and categories.
      assertEquals(5, detail.size());
      // The icon bar paints a black frame round each icon it loaded: four of 32 pixels on the host's
      // 176 pixel wide screen, and nothing after them.
      Image bar = Image.createImage(176, 40);
      try {
         detail.get(0).getClass().getMethod("paint", Graphics.class, int.class, int.class)
               .invoke(detail.get(0), bar.getGraphics(), 176, 40);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      int[] topEdges = new int[5];
      for (int i = 0; i < 5; ++i) {
         // This samples one pixel at row 2, ten pixels into each 32 pixel slot: x = 10, 42, 74,
         // 106, 138. The mask drops the alpha byte.
         bar.getRGB(topEdges, i, 1, i * 32 + 10, 2, 1, 1);
         topEdges[i] &= 0xFFFFFF;
      }
      assertArrayEquals(new int[] {0, 0, 0, 0, 0xFFFFFF}, topEdges);
      assertEquals("Sulphur dioxide", text(detail, "Name"));
      assertTrue(text(detail, "Description").startsWith("Gas used to preserve wine"));
      // E220 packs 0x18340DC, so bits 23 and 24 are set and give the first two warnings. Its flags
      // 0x6 set bits 1 and 2, which give the two categories.
      assertEquals("Allergy Asthma", text(detail, "Warnings"));
      assertEquals("Preservative, antioxidant.", text(detail, "Categories"));
   }

   @Test
   public void settingsListsFiveChoicesAndBackReturnsToMainMenu() throws InterruptedException {
      assertEquals(5, ((List) press("Settings", List.class, "Settings")).size());
      assertArrayEquals(MAIN_MENU, items(press("Back", List.class, "E-numbers")));
   }

   @Test
   public void exitCommandOpensAboutAndOnAboutClosesTheApp() throws InterruptedException {
      pick("By number", List.class, "By number");
      // Exit on another screen opens About, with two items; Exit on About closes the MIDlet.
      assertEquals(2, ((Form) press("Exit", Form.class, "About")).size());
      press("Exit", List.class, "Launcher");
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
   }

   @Test
   public void pauseDropsScreensAndResumeShowsMainMenu() throws InterruptedException {
      Displayable ranges = pick("By number", List.class, "By number");
      MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
      access.pauseApp();
      try {
         access.startApp();
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      // The wait starts from the ranges list, since that was current before the pause.
      Displayable resumed = await(ranges, List.class, "E-numbers");
      // A resume builds a new main menu instead of showing the old one again.
      assertTrue(resumed != this.mainMenu);
      assertArrayEquals(MAIN_MENU, items(resumed));
   }

   /** The host's display of the MIDlet that runs now. */
   private static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
   }

   /** Waits for a screen other than from, of the given type and, unless null, title. */
   private static Displayable await(Displayable from, Class type, String title) throws InterruptedException {
      // 200 tries of 50 ms each give a screen up to 10 seconds to appear.
      for (int i = 0; i < 200; ++i) {
         // The check allows for no display, as between one MIDlet and the next.
         Displayable d = display() == null ? null : display().getCurrent();
         // The screen shown before the action never counts, even when it has the same type and
         // title.
         if (d != from && type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
            return d;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no " + type.getName() + " '" + title + "' shown");
   }

   /** Picks the list item with the given text and waits for the screen it leads to. */
   private static Displayable pick(String item, Class type, String title) throws InterruptedException {
      List from = (List) display().getCurrent();
      // If several items share the text, the first one is picked.
      int i = Arrays.asList(items(from)).indexOf(item);
      if (i < 0) {
         throw new AssertionError("no item " + item);
      }
      // The item is selected and then SELECT_COMMAND is sent, as a device does.
      from.setSelectedIndex(i, true);
      display().commandAction(List.SELECT_COMMAND, from);
      return await(from, type, title);
   }

   /** Sends the command with the given label and waits for the screen it leads to. */
   private static Displayable press(String label, Class type, String title) throws InterruptedException {
      Displayable from = display().getCurrent();
      int i = Arrays.asList(commands()).indexOf(label);
      if (i < 0) {
         throw new AssertionError("no command " + label);
      }
      // commands() reads the same vector in the same order, so i picks the command with that
      // label.
      Command command = ((CommandUI) display().getCurrentUI().getCommandsUI().elementAt(i)).getCommand();
      display().commandAction(command, from);
      return await(from, type, title);
   }

   /** The labels of the commands on the screen shown. */
   private static String[] commands() {
      Vector ui = display().getCurrentUI().getCommandsUI();
      String[] labels = new String[ui.size()];
      for (int i = 0; i < labels.length; ++i) {
         labels[i] = ((CommandUI) ui.elementAt(i)).getCommand().getLabel();
      }
      return labels;
   }

   /** The text of the detail item with the given label. */
   private static String text(Displayable form, String label) {
      for (int i = 0; i < ((Form) form).size(); ++i) {
         Item item = ((Form) form).get(i);
         if (label.equals(item.getLabel())) {
            // Every labelled item of the detail form is expected to be a StringItem.
            return ((StringItem) item).getText();
         }
      }
      throw new AssertionError("no item " + label);
   }

   /** The texts of a list's items. */
   private static String[] items(Displayable list) {
      String[] texts = new String[((List) list).size()];
      for (int i = 0; i < texts.length; ++i) {
         texts[i] = ((List) list).getString(i);
      }
      return texts;
   }
}
