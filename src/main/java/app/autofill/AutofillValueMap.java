package app.autofill;

import java.util.LinkedHashMap;
import java.util.Map;

import k9.z_2;

public final class AutofillValueMap {

  /**
   * The get in resolve boxes the int type, so entries must be keyed by Integer to be found.
   */
  private final Map map = new LinkedHashMap<>();

  public final Map getMap() {
    return this.map;
  }
  public final z_2 resolve(int type, String value) {
    // The entry is only looked up; nothing is filled in and null is returned.
    android.support.v4.media.session.b_2.a(this.map.get(type));
    return null;
  }
}
