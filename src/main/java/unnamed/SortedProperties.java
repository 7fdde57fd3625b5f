package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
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

  /**
   * Returns the entries in the order of keySet. store writes them in this order, so the file is
   * sorted.
   */
  @Override
  public final Set<Map.Entry<Object, Object>> entrySet() {
    final Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<Map.Entry<Object, Object>>();
    for (final Object key : keySet()) {
      entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(key, get(key)));
    }
    return Collections.unmodifiableSet(entries);
  }

}
