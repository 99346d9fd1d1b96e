/*
 * Asks for the stored password before the main screen opens. OK compares the typed text with
 * Settings.password; a match shows a new MainScreen in place of this form. Each miss lowers a
 * three-try counter, shows the tries left and clears the field. When no tries remain, the OK
 * command is removed, so only Exit, which quits the application, is left.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PasswordForm extends Form implements CommandListener {

    private TextField passwordField = new TextField("", "", 16, TextField.PASSWORD);
    /**
     * Wrong entries still allowed. It counts down from three and nothing in this form resets it.
     */
    private int attemptsLeft = 3;
    private StringItem messageItem = new StringItem("", "");

    private Command okCommand = new Command(Messages.get("OK"), Command.OK, 1);
    private Command exitCommand = new Command(Messages.get("Exit"), Command.BACK, 1);

    public PasswordForm() {
        super(Messages.get("Input Password"));
    
        setCommandListener(this);
        
        append(passwordField);
        append(messageItem);
        
        addCommand(okCommand);
        addCommand(exitCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String enteredPwd = passwordField.getString();
            if (enteredPwd.equals(Settings.password)) {
                MidletHolder.display().setCurrent(new MainScreen());
            } else {
                attemptsLeft--;
                messageItem.setText(Messages.get("invalid password!") + "(" + attemptsLeft + ")");
                // The field is cleared after each miss so the next try starts empty. For example,
                // the third miss shows "(0)" and then removes OK, leaving only Exit.
                passwordField.setString("");
                // No further attempts once the counter runs out
                if (attemptsLeft < 1) {
                    removeCommand(okCommand);
                }
            }
        } else if (command == exitCommand) {
            Anyview.quit();
        }
    }
}
