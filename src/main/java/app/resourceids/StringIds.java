/*
 * Two int constants set in a static initializer rather than inline.
 */
package app.resourceids;

public final class StringIds {
  public static final int stringIdFirst;
  public static final int stringIdSecond;

  static {
    stringIdFirst = 2131952370;
    stringIdSecond = 2131952371;
  }
}
