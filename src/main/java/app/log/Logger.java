/*
 * Static debug and info calls pass to a private broadcaster tree, which forwards the message and
 * arguments to each tree in activeTrees. Until activeTrees is replaced, it is a zero-length array,
 * so logging does nothing.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logger that forwards messages to the active log trees.
 */
public final class Logger {

  private static final LogTree[] EMPTY_TREES    = new LogTree[0];

  private static final List<LogTree> trees      = new ArrayList<>();

  /** Trees currently receiving messages; starts out empty. */
  static volatile LogTree[] activeTrees         = EMPTY_TREES;

  // Forwards every call to each active tree
  private static final LogTree broadcaster      = new LogTree() {
    @Override
    public void debug(String message, Object... args) {
      // The volatile array is read once per call, so replacing activeTrees mid-loop does not
      // change which trees receive this message.
      for (LogTree tree : activeTrees) {
        tree.debug(message, args);
      }
    }

    @Override
    public void info(String message, Object... args) {
      for (LogTree tree : activeTrees) {
        tree.info(message, args);
      }
    }

  };

  public static void debug(String message, Object... args) {
    broadcaster.debug(message, args);
  }

  public static void info(String message, Object... args) {
    broadcaster.info(message, args);
  }

  public static abstract class LogTree {

    /**
     * Each thread sees its own tag value.
     */
    final ThreadLocal<String> tag = new ThreadLocal<>();

    public abstract void debug(String message, Object... args);

    public abstract void info(String message, Object... args);

  }

}
