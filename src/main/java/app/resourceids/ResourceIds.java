/*
 * Four int constants assigned in a static initializer, so callers read them at runtime instead of
 * inlining them.
 */
package app.resourceids;

public final class ResourceIds {
  public static final int idFirst;
  public static final int idSecond;
  public static final int idThird;
  public static final int idFourth;

  static {
    idFirst = 2131558446;
    idSecond = 2131558447;
    idThird = 2131558448;
    idFourth = 2131558449;
  }
}
