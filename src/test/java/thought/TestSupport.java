package thought;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program as Main does and drives it as a user would: mouse presses on the panel,
 * tool buttons, menu items and the dialogs they open.
 */
public class TestSupport {

    /** Config read at start: no confirmations, no update check. */
    public static void WriteConfig(String extra) throws Exception {
        try (FileWriter w = new FileWriter(ConfigFile())) {
            // The extra text follows the fixed keys on a line of its own, so later lines can add
            // keys beyond these.
            w.write("UpdateCheck=false\nObjectDesignConfirm=0\nTreeDesignConfirm=0\nFileDesignConfirm=0\n"
                    + "ObjectGeneralConfirm=0\nTreeGeneralConfirm=0\nFileGeneralConfirm=0\n" + extra);
        }
    }

    /** The config beside the program's classes, the first place configReader looks. */
    public static File ConfigFile() throws Exception {
        // The code source is the classes folder or the jar, so the config is written to the folder
        // that holds it.
        return new File(new File(configReader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(),
                "Thought.config");
    }

    public static ThoughtState Start(String file) throws Exception {
        // The config has to exist before Main.Start, since it is only read at start.
        WriteConfig("");
        // The frame is built on the Swing thread, like all Swing components.
        return Edt(() -> Main.Start(file));
    }

    /** Closes the frame and removes the test config, so the built jar reads the program's defaults. */
    public static void Stop(ThoughtState TState) throws Exception {
        // Dispose runs on the Swing thread before the config is deleted.
        Edt(() -> { TState.tf.dispose(); return null; });
        ConfigFile().delete();
    }

    public static <T> T Edt(Callable<T> c) throws Exception {
        // On the Swing thread, invokeAndWait would throw, so the task runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        // The result and any exception are passed out of the lambda and rethrown on the calling
        // thread.
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        return r.get();
    }

    public static void Flush() throws Exception {
        // An empty task returns only after every event queued before it has run.
        Edt(() -> null);
    }

    private static void Mouse(ThoughtState TState, int id, int x, int y, int mask, int button) throws Exception {
        Edt(() -> {
            // The event goes straight to the panel's listeners and is handled before this returns.
            TState.tp.dispatchEvent(new MouseEvent(TState.tp, id, System.currentTimeMillis(), mask, x, y, 1, false, button));
            return null;
        });
    }

    public static int X(ThoughtState TState, Stru s) {
        // This is the box centre on screen: for example, xcoord 100, offsetX 20 and width 60 give
        // 150.
        return s.xcoord + TState.offsetX + TState.ObjectWidth / 2;
    }

    public static int Y(ThoughtState TState, Stru s) {
        return s.ycoord + TState.offsetY + TState.ObjectHeight / 2;
    }

    public static void Click(ThoughtState TState, Stru s) throws Exception {
        Mouse(TState, MouseEvent.MOUSE_PRESSED, X(TState, s), Y(TState, s), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    }

    public static void RightClick(ThoughtState TState, Stru s) throws Exception {
        Mouse(TState, MouseEvent.MOUSE_PRESSED, X(TState, s), Y(TState, s), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
    }

    /** Clicks a box later on the Swing thread, for a click that opens a modal dialog. */
    public static void ClickLater(ThoughtState TState, Stru s) {
        // A plain Click would block until the modal dialog closes. Here the caller returns at once
        // and can wait for the dialog, and any failure surfaces on the Swing thread, not in the
        // test.
        Later(() -> {
            try {
                Click(TState, s);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Clicks on an unmarked box after hovering over its arrow: 1 up, 2 down, 3 left, 4 right. */
    public static void Arrow(ThoughtState TState, Stru s, int direction) throws Exception {
        int left = s.xcoord + TState.offsetX, top = s.ycoord + TState.offsetY;
        // With a height of 45, a is 45/3/3 = 5, so each arrow is hit 5 pixels inside its edge.
        int w = TState.ObjectWidth, h = TState.ObjectHeight, a = TState.ObjectHeight / 3 / 3;
        // Entry 0 is empty so directions 1 to 4 index the array directly. Any other direction
        // throws.
        int[][] at = {{}, {left + w / 2, top + a}, {left + w / 2, top + h - a}, {left + a, top + h / 2}, {left + w - a, top + h / 2}};
        // The move comes first so the panel sees the hover over the arrow before the press.
        Mouse(TState, MouseEvent.MOUSE_MOVED, at[direction][0], at[direction][1], 0, MouseEvent.NOBUTTON);
        Mouse(TState, MouseEvent.MOUSE_PRESSED, at[direction][0], at[direction][1], InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    }

    /** Adds an object of the tool's type under a box by clicking it; the new last child. */
    public static Stru Add(ThoughtState TState, Stru under, String typeTip) throws Exception {
        Tool(TState, typeTip);
        Click(TState, under);
        // The box must have a child after the click, or this throws NullPointerException.
        Stru last = under.child;
        while (last.right != null) {
            last = last.right;
        }
        return last;
    }

    /** The types below a box, e.g. "1(3) 2". */
    public static String Kids(Stru s) {
        StringBuilder b = new StringBuilder();
        for (Stru c = s.child; c != null; c = c.right) {
            b.append(c.type).append(c.child == null ? "" : "(" + Kids(c) + ")").append(' ');
        }
        // Trim drops the trailing space; a box with no children gives "".
        return b.toString().trim();
    }

    /** Marks target with a first click, then clicks its arrow. */
    public static void Place(ThoughtState TState, Stru target, int direction) throws Exception {
        Click(TState, target);
        Arrow(TState, target, direction);
    }

    /** Presses the showing tool button with this tool tip. */
    public static void Tool(ThoughtState TState, String tip) throws Exception {
        Edt(() -> {
            // Only showing buttons count, and the first one in component order is pressed.
            Find(TState.tf, JButton.class, b -> b.isShowing() && tip.equals(b.getToolTipText())).doClick();
            return null;
        });
    }

    public static JMenuItem Menu(ThoughtState TState, String text) throws Exception {
        return Edt(() -> {
            for (int i = 0; i < TState.tf.getJMenuBar().getMenuCount(); i++) {
                JMenu m = TState.tf.getJMenuBar().getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    // Separators come back as null items.
                    if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
                        return m.getItem(j);
                    }
                }
            }
            throw new IllegalArgumentException(text);
        });
    }

    /** Runs the action later on the Swing thread, for one that opens a modal dialog. */
    public static void Later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits for a showing window of this type other than the main frame. */
    public static <T extends Window> T WaitWindow(Class<T> type) throws Exception {
        // 200 tries 50 ms apart allow about 10 seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && !(w instanceof ThoughtFrame)) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static <T extends Component> List<T> All(Container c, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        // The search is depth first, so a match comes before its own descendants.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(All((Container) child, type, p));
            }
        }
        return found;
    }

    public static <T extends Component> T Find(Container c, Class<T> type, Predicate<T> p) {
        List<T> found = All(c, type, p);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return found.get(0);
    }

    /** Presses the button with this text in the window, on the Swing thread. */
    public static void Press(Window w, String text) throws Exception {
        Edt(() -> {
            Find(w, AbstractButton.class, b -> text.equals(b.getText())).doClick();
            return null;
        });
    }
}
