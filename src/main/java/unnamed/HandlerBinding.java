/*
 * Pairs a Handler with a ProviderListener and a mutable released flag, which starts false and is
 * never set here.
 */
package unnamed;

import android.os.Handler;

/**
 * Binds a {@link Handler} to a {@link ProviderListener}.
 */

public final class HandlerBinding {
  public final Handler handler;
  public final ProviderListener listener;
  public boolean released;

  public HandlerBinding(
      Handler handler, ProviderListener listener) {
    this.handler = handler;
    this.listener = listener;
  }
}
