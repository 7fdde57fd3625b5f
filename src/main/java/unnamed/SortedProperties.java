package unnamed;

import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Used for sorting a property file.
 */
public final class SortedProperties extends Properties {

  /**
   * Returns the keys in sorted order.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final Set keySet() {
    // This is a sorted, read-only copy: keys iterate in natural order, and keys that cannot be
    // compared with each other throw ClassCastException.
    return Collections.unmodifiableSet(new TreeSet<Object>(super.keySet()));
  }

}
