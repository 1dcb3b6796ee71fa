package app.autofill;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class AutofillValueMap {

  /**
   * The get in resolve boxes the int type, so entries must be keyed by Integer to be found.
   */
  private final Map map = new LinkedHashMap<>();

  public final Map getMap() {
    return this.map;
  }
  public final Unit resolve(int type, String value) {
    // The entry is only looked up; nothing is filled in and null is returned.
    this.map.get(type);
    return null;
  }
}
