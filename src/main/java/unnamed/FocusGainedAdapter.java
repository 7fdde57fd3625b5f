/*
 * Focus listener whose handlers, including the overridden focusGained, all do nothing.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class FocusGainedAdapter extends FocusAdapter {
    @Override
    public final void focusGained(FocusEvent e) {
    }
}
