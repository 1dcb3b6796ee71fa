/*
 * Stores key-value pairs in two parallel arrays, over the first size slots. hashes holds each
 * key's hash code and must be ascending there for the binary search to work. array holds the key
 * at 2*i and the value at 2*i+1 for the same slot i. get2, containsKey2 and equals all resolve
 * keys through indexOf, then read array by that slot.
 */
package app.collections;

import java.util.Map;

import app.util2.ArrayUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleArrayMap<K extends Object, V extends Object> {

  private int[] hashes;
  private Object[] array;
  private int size;

  @SuppressWarnings("unchecked")
  public SimpleArrayMap(int capacity) {
    // A zero capacity shares the empty arrays instead of allocating. Otherwise array gets twice
    // the capacity because each slot holds a key and its value.
    if (capacity == 0) {
      this.hashes = ArrayUtils.EMPTY_INTS;
      this.array = ArrayUtils.EMPTY_OBJECTS;
    } else {
      this.hashes = new int[capacity];
      this.array = new Object[capacity << 1];
    }
    this.size = 0;
  }

  /**
   * Kotlin default-argument bridge: when bit 0 of defaultsMask is set, the capacity argument is
   * ignored and 0 is used.
   */
  public SimpleArrayMap(int capacity, int defaultsMask, DefaultConstructorMarker marker) {
    this((defaultsMask & 1) != 0 ? 0 : capacity);
  }

  public final boolean containsKey2(K key) {
    return indexOf(key) >= 0;
  }

  public final V get2(K key) {
    int indexOf = indexOf(key);
    if (indexOf >= 0) {
      return (V) this.array[(indexOf << 1) + 1];
    }
    return null;
  }

  protected final int indexOf(Object key, int hash) {
    int size = this.size;
    if (size == 0) {
      return -1;
    }
    // A negative result means no key has this hash and is returned unchanged. Otherwise index may
    // land anywhere in the run of equal hashes, so both directions are scanned below.
    int index = ArrayUtils.binarySearch(this.hashes, size, hash);
    if (index < 0 || Intrinsics.areEqual(key, this.array[index << 1])) {
      return index;
    }
    int end;
    // The forward scan leaves end just past the run, which the miss result encodes. For example,
    // hashes {3,5,5,9} and an absent key with hash 5 stop at end 3 and return ~3, i.e. -4.
    for (end = index + 1; end < size && this.hashes[end] == hash; end++) {
      if (Intrinsics.areEqual(key, this.array[end << 1])) {
        return end;
      }
    }
    for (int start = index - 1; start >= 0 && this.hashes[start] == hash; start--) {
      if (Intrinsics.areEqual(key, this.array[start << 1])) {
        return start;
      }
    }
    // Not found: complement of the position after the run of equal hashes.
    return ~end;
  }
  public final int indexOf(K key) {
    return key == null ? indexOfNull() : indexOf(key, key.hashCode());
  }
  protected final int indexOfNull() {
    int size = this.size;
    if (size == 0) {
      return -1;
    }
    // Null keys are looked up under hash 0 and matched by comparing with null rather than by
    // equals. The rest mirrors indexOf(key, hash).
    int index = ArrayUtils.binarySearch(this.hashes, size, 0);
    if (index < 0 || this.array[index << 1] == null) {
      return index;
    }
    int end;
    for (end = index + 1; end < size && this.hashes[end] == 0; end++) {
      if (this.array[end << 1] == null) {
        return end;
      }
    }
    for (int start = index - 1; start >= 0 && this.hashes[start] == 0; start--) {
      if (this.array[start << 1] == null) {
        return start;
      }
    }
    // Not found: complement of the position after the run of equal hashes.
    return ~end;
  }

  public final boolean isEmpty() {
    return this.size <= 0;
  }

  @SuppressWarnings("unchecked")
  public final K keyAt(int index) {
    return (K) this.array[index << 1];
  }

  @SuppressWarnings("unchecked")
  public final V valueAt(int index) {
    return (V) this.array[(index << 1) + 1];
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      try {
        if (obj instanceof SimpleArrayMap) {
          SimpleArrayMap other = (SimpleArrayMap) obj;

          int count = this.size;
          if (count != other.size) {
            return false;
          }
          for (int index = 0; index < count; index++) {
            Object key = keyAt(index);
            Object value = valueAt(index);
            Object otherValue = other.get2(key);
            // A null value matches only when the other map maps the key to null too, so
            // containsKey2 separates a stored null from an absent key.
            if (value == null) {
              if (otherValue != null || !other.containsKey2(key)) {
                return false;
              }
            } else if (!Intrinsics.areEqual(value, otherValue)) {
              return false;
            }
          }
        } else {
          if (!(obj instanceof Map)) {
            return false;
          }
          if (this.size != ((Map) obj).size()) {
            return false;
          }
          int count = this.size;
          for (int index = 0; index < count; index++) {
            Object key = keyAt(index);
            Object value = valueAt(index);
            Object otherValue = ((Map) obj).get(key);
            if (value == null) {
              if (otherValue != null || !((Map) obj).containsKey(key)) {
                return false;
              }
            } else if (!Intrinsics.areEqual(value, otherValue)) {
              return false;
            }
          }
        }
        return true;
      } catch (NullPointerException | ClassCastException ignored) {
        return false;
      }
    }
    return true;
  }

  public int hashCode() {
    int[] hashes = this.hashes;
    Object[] array = this.array;
    int valueIndex = 1;
    int index = 0;
    int result = 0;
    for (int count = this.size; index < count; ) {
      Object value = array[valueIndex];
      // Each entry adds value hash XOR key hash, summed so the result is independent of slot
      // order. A null value counts as 0.
      result += (value == null ? 0 : value.hashCode()) ^ hashes[index];
      index++;
      valueIndex += 2;
    }
    return result;
  }

  public String toString() {
    if (isEmpty()) {
      return "{}";
    }
    StringBuilder sb = new StringBuilder(this.size * 28);
    sb.append('{');
    int count = this.size;
    for (int index = 0; index < count; index++) {
      if (index > 0) {
        sb.append(", ");
      }
      Object key = keyAt(index);
      // An entry that is this map itself prints as a placeholder, which avoids endless recursion
      // into toString.
      if (key != this) {
        sb.append(key);
      } else {
        sb.append("(this Map)");
      }
      sb.append('=');
      Object value = valueAt(index);
      if (value != this) {
        sb.append(value);
      } else {
        sb.append("(this Map)");
      }
    }
    sb.append('}');
    return sb.toString();
  }
}
