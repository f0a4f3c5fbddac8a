package cz.telvinia.Ecka;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AppData;
import unnamed.IconBar;
import unnamed.SplashCanvas;

/**
 * Main MIDlet class - manages the application's UI screens and navigation.
 */
public class ApplicationMidlet extends MIDlet implements CommandListener, Runnable {

   private static final Command aboutCommand = new Command(AppData.buttonLabels[0], Command.EXIT, 0);
   private static final Command backCommand = new Command(AppData.buttonLabels[1], Command.BACK, 0);
   private static final Command settingsCommand = new Command(AppData.buttonLabels[2], Command.SCREEN, 0);

   private int[] recordIds = new int[160];
   private Display display;
   private List mainList;
   private List sectionList;
   private List subList;
   private List optionsList;
   private Form aboutForm;
   private Form detailForm;
   private Timer splashTimer;
   private int listMode;
   private int pendingAction;
   private boolean started;


   /** Shows the splash screen on startup and later switches to the main menu. */
   public void startApp() {
      // The first start shows the splash; later starts, such as after a pause, go straight to the
      // main menu.
      if (!this.started) {
         this.started = true;
         this.display = Display.getDisplay(this);
         this.display.setCurrent(new SplashCanvas());
         this.startSplashTimer(2000L);
      } else {
         this.showMainMenu();
      }
   }


   /** Releases screen references when the application is paused. */
   public void pauseApp() {
      // Screens are dropped while paused and rebuilt lazily on the next start.
      this.clearScreens();
   }


   /** Nothing to clean up when the application is destroyed. */
   public void destroyApp(boolean unconditional) {
   }


   /** Clears cached screen references shared by the application flow. */
   private void clearScreens() {
      this.cancelSplashTimer();
      this.mainList = null;
      this.sectionList = null;
      this.subList = null;
      this.optionsList = null;
      this.detailForm = null;
      this.aboutForm = null;
   }


   private void cancelSplashTimer() {
      if (this.splashTimer != null) {
         this.splashTimer.cancel();
         this.splashTimer = null;
      }
   }

   public void commandAction(Command c, Displayable d) {
      if (d == this.mainList) {
         if (c == List.SELECT_COMMAND) {
            // Clearing the child lists makes the next screen rebuild them for the newly chosen
            // mode.
            this.subList = null;
            this.sectionList = null;
            if (this.mainList.getSelectedIndex() == 0) {
               this.listMode = 0;
               this.showRangeList();
            } else {
               this.listMode = 1;
               this.showCategoryList();
            }
         } else if (c == settingsCommand) {
            this.showOptions();
         } else if (c == aboutCommand) {
            this.showAbout();
         }
      }

      if (d == this.sectionList) {
         if (c == List.SELECT_COMMAND) {
            // A new section needs a fresh entry list, so the cached one is dropped.
            this.subList = null;
            if (this.listMode == 0) {
               this.showEntryList();
            } else {
               this.showLoadingSection();
            }
         } else if (c == backCommand) {
            this.showMainMenu();
         } else if (c == aboutCommand) {
            this.showAbout();
         }
      }

      if (d == this.subList) {
         if (c == List.SELECT_COMMAND) {
            this.showLoadingDetail();
         } else if (c == backCommand) {
            if (this.listMode == 0) {
               this.showRangeList();
            } else {
               this.showCategoryList();
            }
         } else if (c == aboutCommand) {
            this.showAbout();
         }
      }

      // On the about screen the exit-type command closes the application; on other screens it
      // opens about.
      if (d == this.aboutForm && c == aboutCommand) {
         this.exitApp();
      }

      if (d == this.detailForm) {
         if (c == aboutCommand) {
            this.showAbout();
         } else if (c == backCommand) {
            if (this.listMode == 1) {
               this.showLoadingSection();
            } else {
               this.showEntryList();
            }
         }
      }

      if (d == this.optionsList) {
         if (c == aboutCommand) {
            this.showAbout();
         } else if (c == backCommand) {
            this.showMainMenu();
         }
      }

   }

   /** Shows the about screen. */
   private void showAbout() {
      this.aboutForm = new Form(AppData.uiStrings[9]);
      this.aboutForm.append(AppData.uiStrings[10]);
      this.aboutForm.append(AppData.uiStrings[11]);
      this.aboutForm.addCommand(aboutCommand);
      this.aboutForm.setCommandListener(this);
      this.display.setCurrent(this.aboutForm);
   }

   /** Closes the MIDlet application. */
   private void exitApp() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }

   /** Schedules the switch from the splash screen after the given delay. */
   private void startSplashTimer(long delayMillis) {
      this.splashTimer = new Timer();
      this.splashTimer.schedule(new TimerTask() {
         public final void run() {
            // The timer is cancelled first so that startApp sees the started flag and shows the
            // main menu.
            ApplicationMidlet.onSplashTimeout(ApplicationMidlet.this);
            ApplicationMidlet.this.startApp();
         }
      }, delayMillis);
   }


   /** Cancels the splash timer of the given midlet. */
   public static void onSplashTimeout(ApplicationMidlet midlet) {
      midlet.cancelSplashTimer();
   }

   /** Displays the main list. */
   private void showMainMenu() {
      if (this.mainList == null) {
         this.mainList = new List(AppData.menuLabels[0], List.IMPLICIT);
         this.mainList.setFitPolicy(Choice.TEXT_WRAP_ON);
         this.mainList.append(AppData.uiStrings[6], null);
         this.mainList.append(AppData.uiStrings[7], null);
         this.mainList.addCommand(aboutCommand);
         this.mainList.addCommand(settingsCommand);
         this.mainList.setCommandListener(this);
      }
      this.display.setCurrent(this.mainList);
   }


   /** Displays the application settings list. */
   private void showOptions() {
      if (this.optionsList == null) {
         this.optionsList = new List(AppData.menuLabels[4], Choice.EXCLUSIVE);

         this.optionsList.append(AppData.uiStrings[12], null);
         this.optionsList.append(AppData.uiStrings[13], null);
         this.optionsList.append(AppData.uiStrings[14], null);
         this.optionsList.append(AppData.uiStrings[15], null);
         this.optionsList.append(AppData.uiStrings[16], null);

         this.optionsList.addCommand(backCommand);
         this.optionsList.addCommand(aboutCommand);
         this.optionsList.setCommandListener(this);
      }

      this.display.setCurrent(this.optionsList);
   }

   /** Builds and displays E-number range section list. */
   private void showRangeList() {
      if (this.sectionList == null) {
         this.sectionList = new List(AppData.menuLabels[1], List.IMPLICIT);
         this.sectionList.setFitPolicy(Choice.TEXT_WRAP_ON);

         for (int i = 0; i < AppData.sectionOffsets.length; ++i) {
            int fromIndex = AppData.sectionOffsets[i] * 2;
            // The range label ends at the last entry before the next section, whose code slot is
            // (next offset - 1) * 2; the last section ends at the final pair.
            int toIndex = i + 1 < AppData.sectionOffsets.length ? (AppData.sectionOffsets[i + 1] - 1) * 2 : AppData.codeTable.length - 2;
            String rangeLabel = formatCode(AppData.codeTable[fromIndex]) + "-" + formatCode(AppData.codeTable[toIndex]);
            this.sectionList.append(rangeLabel, null);
         }

         this.sectionList.addCommand(backCommand);
         this.sectionList.addCommand(aboutCommand);
         this.sectionList.setCommandListener(this);
      }

      this.display.setCurrent(this.sectionList);
   }

   /** Builds and displays the alphabetical category section list. */
   private void showCategoryList() {
      if (this.sectionList == null) {
         this.sectionList = new List(AppData.menuLabels[2], List.IMPLICIT);
         this.sectionList.setFitPolicy(Choice.TEXT_WRAP_ON);

         // Entries come in offset and label pairs; a negative offset marks a category with no
         // entries, which gets no list item.
         for (int i = 0; i < AppData.alphabetIndex.length; i += 2) {
            int offset = ((Integer)AppData.alphabetIndex[i]).intValue();
            if (offset > -1) {
               String label = (String)AppData.alphabetIndex[i + 1];
               this.sectionList.append(label, null);
            }
         }

         this.sectionList.addCommand(backCommand);
         this.sectionList.addCommand(aboutCommand);
         this.sectionList.setCommandListener(this);
      }

      this.display.setCurrent(this.sectionList);
   }

   /** Shows a temporary wait form and runs the requested background action. */
   public void showWaitDialog(String title, int action) {
      // call for display of wait dialog
      Form dialog = new Form(title);
      dialog.append(AppData.uiStrings[2]);
      this.display.setCurrent(dialog);

      // call for execute loading of data
      this.pendingAction = action;
      // Loading runs on a separate thread so the wait form can be shown while the file is read;
      // the worker later replaces it with the result screen.
      synchronized (this) {
         Thread worker = new Thread(this);
         worker.start();
      }
   }

   public void run() {
      switch (this.pendingAction) {
         case 0:
            // show E-number details
            this.showDetails();
         break;
         case 1:
            // load section entries
            this.loadSectionEntries();
         break;
      }
   }

   /** Builds and displays entries from the selected numeric range. */
   private void showEntryList() {
      int selectedSection = this.sectionList.getSelectedIndex();
      if (this.subList == null) {
         // init list
         this.subList = new List(AppData.menuLabels[1], List.IMPLICIT);
         this.subList.setFitPolicy(Choice.TEXT_WRAP_ON);

         // read all codes from selected section and add to list
         int fromIndex = AppData.sectionOffsets[selectedSection] * 2;
         int toIndex = selectedSection + 1 < AppData.sectionOffsets.length ? AppData.sectionOffsets[selectedSection + 1] * 2 : AppData.codeTable.length;
         for (int i = fromIndex; i < toIndex; i += 2) {
            String code = formatCode(AppData.codeTable[i]);
            this.subList.append(code, null);
         }

         // add back command
         this.subList.addCommand(backCommand);
         this.subList.addCommand(aboutCommand);
         this.subList.setCommandListener(this);
      }

      this.display.setCurrent(this.subList);
   }

   /** Starts loading entries for the selected alphabetical category. */
   private void showLoadingSection() {
      this.showWaitDialog(AppData.menuLabels[2], 1);
   }

   /** Loads entries for the selected alphabetical category and displays them. */
   private void loadSectionEntries() {
      int selectedSection = this.sectionList.getSelectedIndex();
      // alphabetIndex holds offset and label pairs, so the list position is doubled to reach the
      // offset slot; each category with a negative offset before it has no list item and moves it
      // one pair on.
      selectedSection *= 2;
      for (int i = 0; i <= selectedSection; i += 2) {
         if (((Integer)AppData.alphabetIndex[i]).intValue() < 0) {
            selectedSection += 2;
         }
      }

      if (this.subList == null) {
         // init list
         this.subList = new List(AppData.menuLabels[2], List.IMPLICIT);
         this.subList.setFitPolicy(Choice.TEXT_WRAP_ON);

         // get start and end indexes in index file
         int fromIndex = ((Integer)AppData.alphabetIndex[selectedSection]).intValue() - 1;
         // the category ends where the next one with entries begins
         int next = selectedSection + 2;
         while (next < AppData.alphabetIndex.length && ((Integer)AppData.alphabetIndex[next]).intValue() < 0) {
            next += 2;
         }
         int toIndex = next < AppData.alphabetIndex.length ?
            ((Integer)AppData.alphabetIndex[next]).intValue() - 1 : 9999;

         try {
            // try open index file
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/cz/telvinia/Ecka/res/en/data/idx.dat"));

            // read all rows
            for (int row = 0; row < toIndex; row++) {
               try {
                  // read flags from file
                  byte flags = dis.readByte();
                  // Squaring the signed flag byte makes both 2 and -2 give 4, so rows whose flag
                  // is either value are skipped.
                  int stat_flag = flags * flags;

                  // if it's row-part inside selected index,
                  // store ID, display name in list
                  if (row >= fromIndex && stat_flag != 4) {
                     // IDs are kept by list position, which skipped rows don't take; recordIds has
                     // 160 slots, so a category with more listed rows than that would overflow it.
                     this.recordIds[this.subList.size()] = dis.readInt();
                     this.subList.append(dis.readUTF(), null);
                  }

                  // else if it's row before or after category,
                  // skip ID and name bytes without storing
                  else {
                     dis.readInt();
                     dis.readUTF();
                  }
               } catch (EOFException ex) {
                  break;
               }
            }

            // close file
            dis.close();
         } catch (IOException ioe) {
         }

         // add back command
         this.subList.addCommand(backCommand);
         this.subList.addCommand(aboutCommand);
         this.subList.setCommandListener(this);
      }

      this.display.setCurrent(this.subList);
   }

   /** Starts loading details for the selected entry. */
   private void showLoadingDetail() {
      this.showWaitDialog(AppData.menuLabels[3], 0);
   }

   /** Loads the selected entry details, builds the detail form and displays it. */
   private void showDetails() {
      // index of the selected entry in the code table
      int entryIndex;
      String alias = null;
      if (this.listMode == 0) {
         // In range mode the entry index is the section's first entry plus the position in the sub
         // list; no file lookup is needed.
         entryIndex = AppData.sectionOffsets[this.sectionList.getSelectedIndex()] + this.subList.getSelectedIndex();
      } else {
         // get index from cache
         entryIndex = this.recordIds[this.subList.getSelectedIndex()];
         alias = this.subList.getString(this.subList.getSelectedIndex());
      }

      // build the detail form once
      if (this.detailForm == null) {
         this.detailForm = new Form(AppData.menuLabels[3]);
         this.detailForm.addCommand(backCommand);
         this.detailForm.addCommand(aboutCommand);
         this.detailForm.setCommandListener(this);
      }
      // The form is reused between entries, so old items are removed before the new ones are
      // added.
      this.detailForm.deleteAll();

      // add icons to form screen
      IconBar iconBar = new IconBar("", this.detailForm.getWidth());

      // get data from data files
      String name = readEntryName(entryIndex);
      // The index name is shown first, with the selected alias in brackets when it differs.
      if (alias != null && name.compareTo(alias) != 0) {
         name += " (" + alias + ")";
      }
      int codeBits = AppData.codeTable[entryIndex * 2];
      int catFlags = AppData.codeTable[entryIndex * 2 + 1];
      String eCode = formatCode(codeBits);
      // Bits 14 to 22 of the packed code select the description line, giving 0 to 511.
      int descriptionId = codeBits >> 14 & 511;
      String description = readDescription(descriptionId);

      // set title of detail form to the current E-number
      this.detailForm.setTitle(eCode);

      // parse flags, separate words by space
      StringBuffer buffer = new StringBuffer(256);
      // Bits above 22 carry the warning flags; the first shift drops bit 22, so warning i reads
      // bit 23 + i.
      int parsingFlag = codeBits >> 22;
      byte[] warningSet = new byte[]{0, 0, 0, 0};
      for (byte i = 0; i < AppData.allergyWarnings.length; ++i) {
         parsingFlag >>= 1;
         if ((parsingFlag & 1) == 1) {
            if (buffer.length() > 0) {
               buffer.append(" ");
            }

            // get word from array of warnings
            buffer.append(AppData.allergyWarnings[i]);

            // mask for bitset with allergy warnings
            warningSet[i] = 1;
         }
      }
      String warnings = buffer.toString();

      // parse flags, separate words by comma
      buffer = new StringBuffer(256);
      parsingFlag = catFlags;
      // Category bits are read from the lowest upward; bit i names categoryNames[i], and the loop
      // ends once no set bits remain.
      for (byte i = 0; parsingFlag > 0; ++i) {
         if ((parsingFlag & 1) == 1) {
            if (buffer.length() > 0) {
               buffer.append(", ");
            }

            // get word from array category names
            buffer.append(AppData.categoryNames[i]);
         }
         parsingFlag >>= 1;
      }

      // capitalize first word, put '.' on the end
      if (buffer.length() > 0) {
         // Only the first character is capitalised, and a full stop ends the list, for example
         // "colour, preservative" becomes "Colour, preservative.".
         String uppercase = String.valueOf(buffer.charAt(0));
         uppercase = uppercase.toUpperCase();
         buffer.setCharAt(0, uppercase.charAt(0));
         buffer.append(".");
      }
      String categories = buffer.toString();

      // display separate pieces in StringItem-s,
      // build form data collection
      StringItem item;
      if (name.length() > 0) {
         item = new StringItem(AppData.uiStrings[8], name);
         item.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
         this.detailForm.append(item);
      }
      if (description.length() > 0) {
         item = new StringItem(AppData.uiStrings[3], description);
         item.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
         this.detailForm.append(item);
      }
      if (warnings.length() > 0) {
         item = new StringItem(AppData.uiStrings[4], warnings);
         item.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
         this.detailForm.append(item);
      }
      if (categories.length() > 0) {
         item = new StringItem(AppData.uiStrings[5], categories);
         item.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
         this.detailForm.append(item);
      }

      // put one icon per warning flag into the icon bar
      for (byte i = 0; i < warningSet.length; ++i) {
         // icon id is the flag index, plus 4 when the warning is set
         byte iconId = (byte)(i + 4 * warningSet[i]);
         iconBar.addIcon(iconId);
      }

      // put the icon bar before all form items
      this.detailForm.insert(0, iconBar);

      this.display.setCurrent(this.detailForm);
   }

   /** Formats a packed E-code value for display. */
   private static String formatCode(int eValue) {
      // Bits 11 to 13 pick a suffix letter; value 0 maps to a space that trim removes. Bits 0 to
      // 10 are the number, so 2048 + 100 gives "E100a".
      String suffix = String.valueOf(" abcdefg".charAt(eValue >> 11 & 7)).trim();
      return "E" + String.valueOf(eValue & 2047) + suffix;
   }

   /** Reads the description text for the selected E-number from the data file. */
   private String readDescription(int descId) {
      String value = "";
      try {
         DataInputStream dis = new DataInputStream(this.getClass()
               .getResourceAsStream("/cz/telvinia/Ecka/res/en/data/des.dat"));
         // Descriptions are stored as consecutive UTF strings, so reading descId + 1 of them
         // leaves the wanted one in value. A short file keeps the last string read, or "".
         try {
            for (int line = 0; line <= descId; ++line) {
               value = dis.readUTF();
            }
         } catch (EOFException ex) {
         }

         dis.close();
      } catch (IOException ioe) {
      }

      return value;
   }

   /** Reads the name of the entry with the given index from the index file. */
   private String readEntryName(int entryIndex) {
      String value = "";
      try {
         DataInputStream dis = new DataInputStream(this.getClass()
               .getResourceAsStream("/cz/telvinia/Ecka/res/en/data/idx.dat"));
         int line = 0;
         while (line < 9999) {
            try {
               byte flags = dis.readByte();
               // A row matches only when its ID equals the entry index and its flag is positive;
               // the scan then stops at the first match.
               if (entryIndex == dis.readInt() && flags > 0) {
                  value = dis.readUTF();
               } else {
                  dis.readUTF();
                  ++line;
                  continue;
               }
            } catch (EOFException ex) {
            }

            break;
         }
         dis.close();
      } catch (IOException ioe) {
      }

      return value;
   }
}
