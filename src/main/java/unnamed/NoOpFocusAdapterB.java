/*
 * Focus listener whose callbacks all do nothing with the event.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class NoOpFocusAdapterB extends FocusAdapter
{
    @Override
    public final void focusGained(FocusEvent evt)
    {
    }
}
