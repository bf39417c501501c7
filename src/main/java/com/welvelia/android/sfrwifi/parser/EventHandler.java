/*
 * Android Handler base whose helpers post messages with the fixed what codes 7, 3, 10 and 9 to
 * this handler; code 3 carries an error description as obj.
 */
package com.welvelia.android.sfrwifi.parser;

import android.os.Handler;

public abstract class EventHandler extends Handler {

    public final void sendCode7() {
        sendMessage(obtainMessage(7));
    }

    public final void sendCode3(String errorDescr) {
        sendMessage(obtainMessage(3, errorDescr));
    }

    public final void sendCode10() {
        sendMessage(obtainMessage(10));
    }

    public final void sendCode9() {
        sendMessage(obtainMessage(9));
    }

}
