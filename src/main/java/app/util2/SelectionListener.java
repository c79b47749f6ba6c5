/*
 * Notified with the ChatResponse that was chosen.
 */
package app.util2;

import app.actions.ChatResponse;

public interface SelectionListener {
    void onSelected(ChatResponse response);
}
