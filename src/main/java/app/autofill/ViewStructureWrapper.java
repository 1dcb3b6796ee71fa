/*
 * Stateless singleton whose methods each forward to the ViewStructure method of the same name.
 */
package app.autofill;

import android.view.ViewStructure;

public final class ViewStructureWrapper {

  public static final ViewStructureWrapper INSTANCE = new ViewStructureWrapper();

  private ViewStructureWrapper() {}

  /**
   * Returns what ViewStructure.addChildCount returns, the index at which the newly added children
   * start.
   */
  public final int addChildCount(ViewStructure view, int childCount) {
    return view.addChildCount(childCount);
  }
  public final ViewStructure newChild(ViewStructure view, int index) {
    return view.newChild(index);
  }
  public final void setDimens(ViewStructure view, int left, int top, int scrollX, int scrollY,
      int width, int height) {
    view.setDimens(left, top, scrollX, scrollY, width, height);
  }
  public final void setId(ViewStructure view, int id, String packageName, String typeName,
      String entryName) {
    view.setId(id, packageName, typeName, entryName);
  }
}
