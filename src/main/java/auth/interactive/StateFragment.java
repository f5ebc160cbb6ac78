/*
 * Fragment used as a state host: it holds a weakly referenced context set through attachContext
 * and a FragmentStateHandler built around itself. The handler's data is restored in onCreate and
 * written out in onSaveInstanceState. Visibility and lifecycle callbacks report to
 * FragmentTrackHelper after the superclass call.
 */
package auth.interactive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public final class StateFragment
  extends Fragment
  implements StateHost
{
  /**
   * Stays null until attachContext runs, so getApplicationContext throws NullPointerException if
   * it is called first; ContextStateHolder attaches right after building the fragment.
   */
  public WeakReference<Context> contextRef;
  /**
   * Built at construction with this fragment as its host, so getState works before any lifecycle
   * callback.
   */
  public FragmentStateHandler state = new FragmentStateHandler(this);
  
  @Override
  public Object getHostActivity()
  {
    return getActivity();
  }
  
  public void attachContext(Context paramContext)
  {
    contextRef = new WeakReference(paramContext);
  }
  
  @Override
  public Object getApplicationContext()
  {
    return contextRef.get();
  }
  
  @Override
  public StateHandler getState()
  {
    return state;
  }
  
  @Override
  public Object restoreWrappedFragment(Bundle paramBundle)
  {
    // Looks up the fragment stored under "wrappedFragment" through this fragment's manager, so it
    // only works while the fragment is attached to one.
    return getFragmentManager().getFragment(paramBundle, "wrappedFragment");
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Restores after super.onCreate, with the same bundle the handler wrote in
    // onSaveInstanceState.
    state.restore(paramBundle);
  }
  
  @Override
  @SensorsDataInstrumented
  public void onHiddenChanged(boolean paramBoolean)
  {
    super.onHiddenChanged(paramBoolean);
    FragmentTrackHelper.trackOnHiddenChanged(this, paramBoolean);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    FragmentTrackHelper.trackFragmentPause(this);
  }
  
  @Override
  @SensorsDataInstrumented
  public void onResume()
  {
    super.onResume();
    FragmentTrackHelper.trackFragmentResume(this);
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    // The handler writes its entries into the bundle before the superclass adds the fragment's own
    // state.
    state.save(paramBundle);
    super.onSaveInstanceState(paramBundle);
  }
  
  @Override
  @SensorsDataInstrumented
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    FragmentTrackHelper.onFragmentViewCreated(this, paramView, paramBundle);
  }
  
  @Override
  @SensorsDataInstrumented
  public void setUserVisibleHint(boolean paramBoolean)
  {
    super.setUserVisibleHint(paramBoolean);
    FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, paramBoolean);
  }
}
