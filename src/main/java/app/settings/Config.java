/*
 * Declares a getter for a ringtone AuthNode and an enabled flag.
 */
package app.settings;

import app.model.AuthNode;

public interface Config {
    AuthNode getRingtone();
    boolean isEnabled();

}
