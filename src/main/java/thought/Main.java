package thought;

import Updater.Updater;

import java.awt.EventQueue;
import java.awt.Font;

/**
 * Starts the program: the shared state, its configuration, the three lists and the main window,
 * with an optional .tht file to open.
 */
public class Main {

    public static void main(final String[] args) {
        // The state and the window are all built on the Swing event thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Start(args.length > 0 ? args[0] : null);
            }
        });
    }

    public static ThoughtState Start(String file) {
        ThoughtState TState = new ThoughtState();
        TState.cr = new configReader(TState);
        // The font is made from the values held before ReadConfig runs.
        TState.defFont = new Font(TState.fontname, TState.fontstyle, TState.fontsize);
        TState.cr.ReadConfig();
        TState.Model = TState.defModel;
        TState.mainStru = new StruList(TState, 1);
        TState.LocalLib = new StruList(TState, 2);
        TState.SysLib = new StruList(TState, 3);
        TState.tf = new ThoughtFrame(TState, file);
        // Bounds are set only when the config gives a positive size; otherwise the frame keeps its
        // own.
        if (TState.Width > 0 && TState.Height > 0) {
            TState.tf.setBounds(TState.Left, TState.Top, TState.Width, TState.Height);
        }
        TState.tf.setVisible(true);
        // The box size follows the font, which needs the shown panel's graphics.
        TState.SwitchFont(TState.defFont);
        TState.tp.update_level();
        if (TState.UpdateCheck) {
            // Runs on its own thread so the network read does not hold up the window, and quietly,
            // since interactive is false.
            new Thread(new Updater(TState, TState.thoughtVersion, false)).start();
        }
        return TState;
    }
}
