package hashing;

/**
 * Implementation of {@link StringHasher} interface using Java's intrinsic
 * {@link String#hashCode()} method.
 */
public class HashCodeStringHasher implements StringHasher {
  @Override
  public String hash(String myInput) {
    // Gives decimal text, such as "97" for "a", and the text may start with a minus sign. A null
    // input throws NullPointerException.
    return String.valueOf(myInput.hashCode());
  }
}
