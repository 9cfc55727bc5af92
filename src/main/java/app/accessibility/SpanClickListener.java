/*
 * A single callback that passes a span's accessibility action id and its argument bundle on.
 */
package app.accessibility;

import android.os.Bundle;

/**
 * Receives the clicks of a ClickableAccessSpan: the action and the arguments that name the span.
 */
public interface SpanClickListener {
  void performAction(int action, Bundle arguments);
}
