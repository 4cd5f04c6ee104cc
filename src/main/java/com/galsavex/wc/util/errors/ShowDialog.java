package com.galsavex.wc.util.errors;

/**
 * The dialog messages of the client screens: errors, warnings and plain messages. It is the
 * messages' ShowDialog, so either may be handed where the other is asked for.
 */
public interface ShowDialog extends com.galsavex.wc.jms.messages.ShowDialog {
}
