/*
 * Clickable text span that reports its own id when tapped: onClick puts spanId into a new Bundle
 * under a fixed key and calls the listener's performAction with the stored clickType.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ClickableAccessSpan extends ClickableSpan {

  private final int spanId;
  private final SpanClickListener listener;
  private final int clickType;

  public ClickableAccessSpan(int spanId, SpanClickListener listener, int clickType) {
    this.spanId = spanId;
    this.listener = listener;
    this.clickType = clickType;
  }

  @Override
  public void onClick(View widget) {
    Bundle arguments = new Bundle();
    arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
    listener.performAction(clickType, arguments);
  }
}
