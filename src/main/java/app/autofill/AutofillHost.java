package app.autofill;

/**
 * What ViewAutofillHelper is known as: a view tied to the system autofill service. It declares no
 * members; the helper's getters are all it offers.
 */
public interface AutofillHost {
}
