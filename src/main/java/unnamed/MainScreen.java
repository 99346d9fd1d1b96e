/*
 * The main menu list: its first entry opens a text box for a file URL, its second pushes
 * ColorSetupForm, and Exit ends the MIDlet. One listener serves both the list and the box, told
 * apart by command. OK on the box reads the file on a new thread, parses it with HtmlParser into a
 * new PageView and pushes that view. A failure shows an error alert that returns to the box.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.ismyway.anyview.Anyview;

/** The screen after the password: open an HTML file, set the colours, or exit. */
public final class MainScreen extends List implements CommandListener {

    private final Command exitCommand = new Command(Messages.get("Exit"), Command.EXIT, 1);
    private final Command okCommand = new Command(Messages.get("OK"), Command.OK, 1);
    private final Command backCommand = new Command(Messages.get("Back"), Command.BACK, 1);

    private TextBox pathBox;

    public MainScreen() {
        super(Messages.get("Main Menu"), List.IMPLICIT);
        append(Messages.get("Open HTML File"), null);
        append(Messages.get("Color Setup"), null);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Index 0 is the first appended entry; any other selection falls to the next branch and
        // opens colour setup.
        if (command == List.SELECT_COMMAND && getSelectedIndex() == 0) {
            pathBox = new TextBox(Messages.get("File"), "file:///e/", 256, TextField.ANY);
            pathBox.addCommand(okCommand);
            pathBox.addCommand(backCommand);
            pathBox.setCommandListener(this);
            Navigator.push(pathBox, 0);
        } else if (command == List.SELECT_COMMAND) {
            Navigator.push(new ColorSetupForm(), 0);
        } else if (command == okCommand) {
            // The path is read here, before the thread starts.
            final String path = pathBox.getString();
            // Each OK press starts its own thread, so two presses open the file twice.
            new Thread() {
                public void run() {
                    open(path);
                }
            }.start();
        } else if (command == backCommand) {
            Navigator.back();
        } else if (command == exitCommand) {
            Anyview.quit();
        }
    }

    /** Parses the file into a new PageView and shows it; a path that is no file URL shows the parser's notice. */
    private void open(String path) {
        try {
            String url = path.startsWith("file:///") ? path : null;
            byte[] data = url == null ? new byte[0] : read(url);
            PageView view = new PageView();
            new HtmlParser().parse(view, url, data);
            Navigator.push(view, 0);
        } catch (Exception e) {
            // The alert returns to pathBox when dismissed, so the user can edit the path and try
            // again.
            MidletHolder.display().setCurrent(new Alert(Messages.get("Error"), e.toString(), null, AlertType.ERROR),
                    pathBox);
        }
    }

    private static byte[] read(String url) throws Exception {
        FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
        try {
            InputStream in = file.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            file.close();
        }
    }
}
