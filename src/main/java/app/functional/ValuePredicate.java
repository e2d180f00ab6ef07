package app.functional;

/** A predicate over a single value. */
public interface ValuePredicate {

  /** Return the truth value of the predicate for given Value v.
   *
   * @param v The Value for which the predicate is to be computed.
   * @return A truth value indicating whether v belongs the set denoted by the predicate.
   */
  boolean  matches(Object v);

}
