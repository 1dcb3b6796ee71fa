/*
 * Wraps an access-ordered LinkedHashMap and rejects null keys and values. It has no size limit and
 * never evicts, so every entry stays until remove is called.
 */
package app.util2;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class LruCache2 {
   private final LinkedHashMap map;

   public LruCache2(int initialCapacity, float loadFactor) {
      // access order: iteration goes from least to most recently used
      this.map = new LinkedHashMap(initialCapacity, loadFactor, true);
   }

   /**
    * A hit moves the entry to the most recently used end, so get also changes the iteration order.
    */
   public final Object get(Object key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this.map.get(key);
   }

   public final boolean isEmpty() {
      return this.map.isEmpty();
   }

   public final Object put(Object key, Object value) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(value, "value");
      return this.map.put(key, value);
   }

   public final Set getEntries() {
      // Returns the map's live entry view, not a copy. Calling get or put while iterating over it
      // reorders the map and breaks that iteration.
      Set entries = this.map.entrySet();
      Intrinsics.checkNotNullExpressionValue(entries, "map.entries");
      return entries;
   }

   public final Object remove(Object key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this.map.remove(key);
   }
}
