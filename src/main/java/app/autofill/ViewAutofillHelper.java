/*
 * Wraps a View for autofill. The constructor looks up the AutofillManager service from the view's
 * context and fails fast when none exists. It then marks the view as important for autofill, and
 * exposes the view, manager and value map.
 */
package app.autofill;

import android.view.View;
import android.view.autofill.AutofillManager;

public final class ViewAutofillHelper implements AutofillHost {

  private final View view;
  private final AutofillValueMap map;
  private final AutofillManager autofillManager;

  public ViewAutofillHelper(View view, AutofillValueMap map) {
    this.view = view;
    this.map = map;

    AutofillManager autofillManager = view.getContext()
        .getSystemService(AutofillManager.class);
    // Throwing here means a constructed helper always holds a non-null manager.
    if (autofillManager == null) {
      throw new IllegalStateException("Autofill service could not be located.".toString());
    }
    this.autofillManager = autofillManager;
    view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
  }

  public final AutofillManager getAutofillManager() {
    return this.autofillManager;
  }

  public final AutofillValueMap getMap() {
    return this.map;
  }

  public final View getView() {
    return this.view;
  }
}
