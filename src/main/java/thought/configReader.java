/*
 * Saves and restores the program's preferences as a Java properties file named Thought.config,
 * moving values between a shared ThoughtState object and string keys. ReadConfig looks for the
 * file next to the running code first and then in the working directory. It copies each key it
 * finds into the matching ThoughtState field and records which path it used. WriteConfig later
 * turns the same fields back into strings and stores them at that recorded path. A key missing
 * from the file leaves the ThoughtState value as it was, so the state must already hold defaults
 * before reading, and ReadConfig must run before WriteConfig because only it sets ConfigFilePath.
 */
package thought;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.swing.JOptionPane;

public class configReader {

    /**
     * Shared application state: ReadConfig assigns into its fields and WriteConfig reads from
     * them; this class keeps no preference values of its own.
     */
    private final ThoughtState TState;

    // Config Paths
    private String ConfigFilePath;
    /**
     * Bare file name looked for in each candidate directory; when no file is found it also serves
     * as a relative save path.
     */
    private final String ConfigFile = "Thought.config";

    public configReader(ThoughtState TState) {
        this.TState = TState;
    }

    /**
     * Builds a fresh Properties object from the current ThoughtState and overwrites the file at
     * ConfigFilePath; each key written here must match the key ReadConfig asks for, or that value
     * falls back to its default on the next start.
     */
    public void WriteConfig() {

        Properties properties = new Properties();

        try {
            // Font
            properties.setProperty("fontname", TState.defFont.getFontName());
            // The style is stored as Font style bits, e.g. 3 for bold plus italic, which
            // ReadConfig passes straight back to the Font constructor.
            properties.setProperty("fontsize", Integer.toString(TState.defFont.getSize()));
            properties.setProperty("fontstyle", Integer.toString(TState.defFont.getStyle()));

            // Colours
            properties.setProperty("fillcolour", Integer.toString(TState.fillcolour.getRGB()));
            // Colours are stored as the signed int from getRGB, so opaque red, 0xFFFF0000, is
            // written as -65536.
            properties.setProperty("textcolour", Integer.toString(TState.textcolour.getRGB()));
            properties.setProperty("selectFill", Integer.toString(TState.selectFill.getRGB()));
            properties.setProperty("selectText", Integer.toString(TState.selectText.getRGB()));

            // Text
            String DefText = "";
            // Each entry is followed by a comma, so {"A","B"} is written as "A,B,"; the split used
            // on reading drops the trailing empty piece. An entry that itself contains a comma
            // comes back as two entries.
            for (String d: TState.DefText) {DefText += d + ",";}
            properties.setProperty("DefText", DefText);

            // Model Style
            properties.setProperty("DefModel", Integer.toString(TState.defModel));

            // Default Preferences
            properties.setProperty("defPath", TState.defPath);
            // Booleans are written as the exact words true and false because the reading side
            // accepts only the literal lowercase true.
            properties.setProperty("AutoActions", TState.AutoActions ? "true" : "false");
            properties.setProperty("HorizontalSpace", Integer.toString(TState.spaceX));
            properties.setProperty("VerticalSpace", Integer.toString(TState.spaceY));
            properties.setProperty("SyntaxStyle", TState.SyntaxStyle);
            properties.setProperty("DEBUG", TState.DEBUG ? "true" : "false");
            properties.setProperty("UpdateCheck", TState.UpdateCheck ? "true" : "false");

            // Confirmations
            properties.setProperty("ObjectDesignConfirm", Integer.toString(TState.ObjectDesignConfirm));
            properties.setProperty("TreeDesignConfirm", Integer.toString(TState.TreeDesignConfirm));
            properties.setProperty("FileDesignConfirm", Integer.toString(TState.FileDesignConfirm));
            properties.setProperty("ObjectGeneralConfirm", Integer.toString(TState.ObjectGeneralConfirm));
            properties.setProperty("TreeGeneralConfirm", Integer.toString(TState.TreeGeneralConfirm));
            properties.setProperty("FileGeneralConfirm", Integer.toString(TState.FileGeneralConfirm));

            // Margin
            properties.setProperty("PrintMargin", Integer.toString(TState.printmargin));
            
            // Main window position and size
            properties.setProperty("WinLeft", Integer.toString(TState.Left));
            properties.setProperty("WinTop", Integer.toString(TState.Top));
            properties.setProperty("WinWidth", Integer.toString(TState.Width));
            properties.setProperty("WinHeight", Integer.toString(TState.Height));

            // Write the configuration, closing the file after it
            try (FileOutputStream out = new FileOutputStream(ConfigFilePath)) {
                // The try-with-resources above closes the stream even when store throws; null
                // means no comment text of our own is added.
                properties.store(out, null);
            }

        } catch (IOException EIO) {
            // Failure to create or open the file and failure while writing both end here; the user
            // is told and nothing is retried.
            JOptionPane.showMessageDialog(null, "The configuration cannot be saved. Check the file and directory security",
                    "File write error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Locates the config file, loads it and overwrites ThoughtState fields with the stored values;
     * when no file exists it only records the fallback path and leaves ThoughtState untouched.
     */
    public void ReadConfig() {

        // Seach for configuration file in order of preferance
        //  1. Program Directory
        //  2. User Directory
        //  3. Default
        String FileSeparator = System.getProperty("file.separator", "\\");
        // The code source is the jar file or classes directory the program was loaded from; its
        // parent directory is the first place searched.
        String CodeSource = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        String Path = new File(CodeSource).getParent() + FileSeparator + ConfigFile;

        // CheckPath returns an open stream or null, so null here means the program-directory
        // candidate could not be opened and the working directory is tried next.
        InputStream CFile = CheckPath(Path);
        if (CFile == null) {
            Path = System.getProperty("user.dir") + FileSeparator + ConfigFile;
            CFile = CheckPath(Path);
        }

        if (CFile != null) {

            // Read Config File
            ConfigFilePath = Path;
            // ConfigFilePath is set before loading, so even when loading fails below, a later save
            // still targets the file that was found.
            InputStreamReader isread = new InputStreamReader(CFile);
            Properties properties = new Properties();

            // Closing the reader also closes the FileInputStream from CheckPath. On a read error
            // the method returns before any ThoughtState field changes.
            try (isread) { properties.load(isread);
            } catch (IOException EIO) {
                System.out.println("Cannot open configuration file");
                return;
            }

            // Default Preferences
            TState.fontname = GetProperty(properties, "fontname", TState.fontname);
            TState.fontsize = GetProperty(properties, "fontsize", TState.fontsize);
            TState.fontstyle = GetProperty(properties, "fontstyle", TState.fontstyle);
            // The Font is rebuilt only after all three parts are read, so each part falls back to
            // its own default on its own.
            TState.defFont = new Font(TState.fontname, TState.fontstyle, TState.fontsize);

            // new Color(int) keeps only the red, green and blue bytes, so a colour always comes
            // back opaque whatever alpha it was saved with.
            TState.fillcolour = new Color(GetProperty(properties, "fillcolour", TState.fillcolour.getRGB()));
            TState.textcolour = new Color(GetProperty(properties, "textcolour", TState.textcolour.getRGB()));
            TState.selectFill = new Color(GetProperty(properties, "selectFill", TState.selectFill.getRGB()));
            TState.selectText = new Color(GetProperty(properties, "selectText", TState.selectText.getRGB()));

            // Stored text "A,B," yields {"A","B"}; an empty stored value yields a one-element
            // array holding an empty string.
            TState.DefText = GetProperty(properties, "DefText", TState.DefText);
            TState.defModel = GetProperty(properties, "DefModel", TState.defModel);
            TState.defPath = GetProperty(properties, "defPath", TState.defPath);
            TState.AutoActions = GetProperty(properties, "AutoActions", TState.AutoActions);
            TState.spaceX = GetProperty(properties, "HorizontalSpace", TState.spaceX);
            TState.spaceY = GetProperty(properties, "VerticalSpace", TState.spaceY);
            TState.SyntaxStyle = GetProperty(properties, "SyntaxStyle", TState.SyntaxStyle);

            // Confirmations
            TState.ObjectDesignConfirm = GetProperty(properties, "ObjectDesignConfirm", TState.ObjectDesignConfirm);
            TState.TreeDesignConfirm = GetProperty(properties, "TreeDesignConfirm", TState.TreeDesignConfirm);
            TState.FileDesignConfirm = GetProperty(properties, "FileDesignConfirm", TState.FileDesignConfirm);
            TState.ObjectGeneralConfirm = GetProperty(properties, "ObjectGeneralConfirm", TState.ObjectGeneralConfirm);
            TState.TreeGeneralConfirm = GetProperty(properties, "TreeGeneralConfirm", TState.TreeGeneralConfirm);
            TState.FileGeneralConfirm = GetProperty(properties, "FileGeneralConfirm", TState.FileGeneralConfirm);

            // Margin
            TState.printmargin = GetProperty(properties, "PrintMargin", TState.printmargin);
            
            // Main window position and size
            TState.Left = GetProperty(properties, "WinLeft", TState.Left);
            TState.Top = GetProperty(properties, "WinTop", TState.Top);
            TState.Width = GetProperty(properties, "WinWidth", TState.Width);
            TState.Height = GetProperty(properties, "WinHeight", TState.Height);

            TState.DEBUG = GetProperty(properties, "DEBUG", TState.DEBUG);
            TState.UpdateCheck = GetProperty(properties, "UpdateCheck", TState.UpdateCheck);

        } else {

            // With no file found the bare name is kept, so WriteConfig later creates
            // Thought.config relative to the current working directory.
            ConfigFilePath = ConfigFile;
            System.out.println("Configuration file not found");
        }

    }

    // Get Properties
    private String[] GetProperty(Properties properties, String Key, String[] Default) {
        // Each GetProperty overload returns the parsed value when the key exists, and otherwise
        // logs the key and returns the caller's current value; this is how ReadConfig keeps
        // defaults for absent keys.
        String Item = properties.getProperty(Key);

        if (Item != null) {
            String[] Text = Item.split(",");
            return Text;
        } else {
            System.out.println("Config error: " + Key);
            return Default;
        }
    }

    /**
     * Parses a comma-separated list such as "4,8,15" into {4, 8, 15}; an empty or non-numeric
     * element makes Integer.parseInt throw NumberFormatException out to the caller.
     */
    private int[] GetProperty(Properties properties, String Key, int[] Default) {
        String Item = properties.getProperty(Key);

        if (Item != null) {
            String[] Text = Item.split(",");
            int[] Number = new int[Text.length];

            for (int i=0; i<Text.length; i++) { Number[i] = Integer.parseInt(Text[i]); }
            return Number;

        } else {
            System.out.println("Config error: " + Key);
            return Default;
        }
    }

    /**
     * A value that is present but not numeric throws NumberFormatException, which ReadConfig does
     * not catch, so reading stops partway with earlier fields already updated.
     */
    private int GetProperty(Properties properties, String Key, int Default) {
        String Item = properties.getProperty(Key);

        if (Item != null) {
            return Integer.parseInt(Item);
        } else {
            System.out.println("Config error: " + Key);
            return Default;
        }
    }

    private String GetProperty(Properties properties, String Key, String Default) {
        String Item = properties.getProperty(Key);

        if (Item != null) {
            return Item;
        } else {
            System.out.println("Config error: " + Key);
            return Default;
        }
    }

    /**
     * Only the exact string true gives true; True, yes or 1 all read as false rather than falling
     * back to the default.
     */
    private boolean GetProperty(Properties properties, String Key, boolean Default) {
        String Item = properties.getProperty(Key);

        if (Item != null) {
            return "true".equals(Item);
        } else {
            System.out.println("Config error: " + Key);
            return Default;
        }
    }

    // Check file paths
    private InputStream CheckPath(String Path) {
        // The caller owns the returned stream and must close it. FileNotFoundException, raised
        // when the file is absent, is a directory or cannot be opened, becomes a null result.
        try { return new FileInputStream(Path);
        } catch (FileNotFoundException EFNF) {}
        return null;
    }
}
