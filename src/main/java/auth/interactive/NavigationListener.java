/*
 * Callback receiving a context, an interactive request record and a Uri for a navigation event.
 */
package auth.interactive;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

public abstract interface NavigationListener
{
  public abstract void onNavigate(Context paramContext, InteractiveRequestRecord paramInteractiveRequestRecord, Uri paramUri);
}
