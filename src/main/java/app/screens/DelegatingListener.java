/*
 * Poll callback that only stores the message window it was built with.
 */
package app.screens;

import app.util.PollWindowHelper;

public class DelegatingListener implements PollWindowHelper.PollCallback {

    public final MessageWindow target;

    public DelegatingListener(MessageWindow target) {
        this.target = target;
    }

}
