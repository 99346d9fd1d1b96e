/*
 * Opens the colour form from the main screen and checks how its five hex fields, the picker and
 * the OK and Close commands act on the static Settings colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Reader.await;
import static unnamed.Reader.press;
import static unnamed.Reader.select;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The colour setup form, reached from the main screen. */
public class ColorSetupTest {

	/**
	 * TextFields in form order; other items such as the StringItem at index 0 are skipped, so
	 * fields(form).get(0) is the first colour field.
	 */
	private static List<TextField> fields(ColorSetupForm form) {
		List<TextField> fields = new ArrayList<TextField>();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField) {
				fields.add((TextField) form.get(i));
			}
		}
		return fields;
	}

	@Test
	public void okStoresTheFieldsPickerFillsOneCloseKeepsSettings() throws Exception {
		MainScreen main = Reader.logIn();
		// Set before opening, so the third field must show ABCDEF; each field shows six upper-case
		// hex digits, zero padded.
		Settings.colorBackground = 0xABCDEF;
		select(main, 1);
		ColorSetupForm form = await(ColorSetupForm.class);
		String[] shown = new String[5];
		for (int i = 0; i < 5; i++) {
			shown[i] = fields(form).get(i).getString();
		}
		assertEquals("000000 0000C0 ABCDEF 0000FF FF8000", String.join(" ", shown));

		fields(form).get(0).setString("123456");
		// The picker fills only the second field with row 3's colour and returns to the same form;
		// the unsaved 123456 in the first field survives.
		press(form, "Foreground Color2");
		select(await(ColorPickerScreen.class), 3);
		assertSame(form, await(ColorSetupForm.class));
		assertEquals("00FF00", fields(form).get(1).getString());
		assertEquals("123456", fields(form).get(0).getString());
		assertEquals(7, Reader.commands(form).size());

		fields(form).get(0).setString("XYZ");
		press(form, "OK");
		// An unparseable field leaves the form current, with the exception text in its first item
		// and colorForeground unchanged.
		assertTrue(((StringItem) form.get(0)).getText().contains("NumberFormatException"));
		assertSame(form, MidletHolder.display().getCurrent());
		assertEquals(0, Settings.colorForeground);

		fields(form).get(0).setString("FF0000");
		press(form, "OK");
		await(MainScreen.class);
		// FF0000 is stored as 16711680, and the picked colour is stored with it.
		assertEquals(16711680, Settings.colorForeground);
		assertEquals(0x00FF00, Settings.colorForeground2);

		select(main, 1);
		form = await(ColorSetupForm.class);
		fields(form).get(2).setString("000000");
		// Close drops the edit: the background stays ABCDEF.
		press(form, "Close");
		await(MainScreen.class);
		assertEquals(0xABCDEF, Settings.colorBackground);
	}
}
