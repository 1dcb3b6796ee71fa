package hashing;

/**
 * Interface to return hash of a String.
 */
public interface StringHasher {
  /**
   * @param myInput Input String to be hashed.
   * @return hash of myInput String.
   */
  String hash(String myInput);
}
