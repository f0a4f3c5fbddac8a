package unnamed;

/**
 * Texts and tables of the application: labels, the packed E-number table, its number ranges and
 * the letter index of the name file.
 */
public final class AppData {

   /** Commands: the exit-type command (about, then exit), back and settings. */
   public static final String[] buttonLabels = new String[]{"Exit", "Back", "Settings"};

   /** Splash title and line, wait text, detail labels, main menu items, about and settings texts. */
   public static final String[] uiStrings = new String[]{
      "E-numbers",
      "Guide to food additives",
      "Please wait...",
      "Description",
      "Warnings",
      "Categories",
      "By number",
      "By name",
      "Name",
      "About",
      "E-numbers 1.0, a pocket guide to the additives permitted in food in the EU.",
      "Warnings are a guide only; read the label and ask a doctor when in doubt.",
      "English",
      "Czech",
      "Slovak",
      "German",
      "Polish"
   };

   /** Screen titles: main menu, number ranges, letters, detail and settings. */
   public static final String[] menuLabels = new String[]{"E-numbers", "By number", "By name", "Detail", "Settings"};

   /** Entry index at which each number range begins: E100, E200, E300, E400, E500, E600, E900, E1000. */
   public static final int[] sectionOffsets = new int[]{0, 9, 17, 23, 30, 36, 41, 50};

   /**
    * Two ints per entry, in code order. The packed code holds the number in bits 0-10, the suffix
    * letter in bits 11-13, the description index of des.dat in bits 14-22 and warning i in bit
    * 23 + i; the second int sets bit i for categoryNames[i].
    */
   public static final int[] codeTable = new int[]{
      0x0000064, 0x000001, // E100
      0x3804066, 0x000001, // E102
      0x280806E, 0x000001, // E110
      0x480C078, 0x000001, // E120
      0x0010896, 0x000001, // E150a
      0x0016096, 0x000001, // E150d
      0x00188A0, 0x000001, // E160a
      0x001C0A2, 0x000001, // E162
      0x08200B4, 0x000001, // E180
      0x00240C8, 0x000002, // E200
      0x00280CA, 0x000002, // E202
      0x182C0D2, 0x000002, // E210
      0x30300D3, 0x000002, // E211
      0x18340DC, 0x000006, // E220
      0x00380FA, 0x000002, // E250
      0x003C104, 0x00000A, // E260
      0x0040122, 0x018000, // E290
      0x004412C, 0x000004, // E300
      0x0048132, 0x000004, // E306
      0x084C140, 0x000004, // E320
      0x0050142, 0x000044, // E322
      0x005414A, 0x10000C, // E330
      0x0058155, 0x000308, // E341
      0x005C190, 0x0000B0, // E400
      0x0060197, 0x0000B0, // E407
      0x0064997, 0x0000B0, // E407a
      0x006819F, 0x000030, // E415
      0x006C1A4, 0x006000, // E420
      0x00701B8, 0x000090, // E440
      0x40741D7, 0x000060, // E471
      0x00781F4, 0x000208, // E500
      0x007C1F7, 0x000208, // E503
      0x00801FD, 0x000420, // E509
      0x0084227, 0x000100, // E551
      0x0089229, 0x001100, // E553b
      0x408C23A, 0x001100, // E570
      0x009026C, 0x000800, // E620
      0x009426D, 0x000800, // E621
      0x4098273, 0x000800, // E627
      0x409C277, 0x000800, // E631
      0x40A027B, 0x000800, // E635
      0x40A4385, 0x001000, // E901
      0x00A8387, 0x001000, // E903
      0x40AC388, 0x001000, // E904
      0x40B0398, 0x020000, // E920
      0x00B43AD, 0x018000, // E941
      0x00B83B6, 0x002000, // E950
      0x00BC3B7, 0x002000, // E951
      0x00C03BB, 0x002000, // E955
      0x00C4BC0, 0x002000, // E960a
      0x00C844F, 0x000020, // E1103
      0x00CC4B0, 0x044030, // E1200
      0x00D057C, 0x000030, // E1404
      0x00D458E, 0x000030, // E1422
      0x00D85A2, 0x000030, // E1442
      0x00DC5F0, 0x084000, // E1520
   };

   /** Pairs of the 1-based row of idx.dat where a letter begins and the letter's label. */
   public static final Object[] alphabetIndex = new Object[]{
      new Integer(1), "A", new Integer(9), "B", new Integer(17), "C", new Integer(28), "D", new Integer(31), "F",
      new Integer(32), "G", new Integer(34), "H", new Integer(36), "I", new Integer(38), "L", new Integer(41), "M",
      new Integer(44), "N", new Integer(45), "O", new Integer(47), "P", new Integer(53), "S", new Integer(68), "T",
      new Integer(72), "V", new Integer(74), "X"
   };

   /** One word per warning bit of the packed code. */
   public static final String[] allergyWarnings = new String[]{"Allergy", "Asthma", "Hyperactivity", "Animal-derived"};

   /** Category names by bit of the category flags, in lower case. */
   public static final String[] categoryNames = new String[]{
      "colour", "preservative", "antioxidant", "acidity regulator", "thickener", "stabiliser",
      "emulsifier", "gelling agent", "anti-caking agent", "raising agent", "firming agent",
      "flavour enhancer", "glazing agent", "sweetener", "humectant", "packaging gas",
      "propellant", "flour treatment agent", "bulking agent", "carrier", "sequestrant"
   };
}
