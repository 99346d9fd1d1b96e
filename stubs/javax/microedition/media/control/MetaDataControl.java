/*
 * Stand-in for JSR-135's MetaDataControl, which no served jar holds: only the members that
 * Utils calls. MicroEmulator's players return no such control.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {

	String[] getKeys();

	String getKeyValue(String key);
}
