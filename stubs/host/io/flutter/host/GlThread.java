// Part of the start: plays the device's GL thread, which Robolectric does not run. Each GLSurfaceView
// laid out in the activity's window gets its renderer's onSurfaceCreated and onSurfaceChanged once,
// then onDrawFrame at each drawFrame, on the calling (main) thread. GL calls do nothing here.
package io.flutter.host;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.util.ReflectionHelpers;

public final class GlThread {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
    private final Map<GLSurfaceView, String> surfaces = new WeakHashMap<>();

    public void drawFrame(Activity activity) {
        draw(activity.getWindow().getDecorView());
    }

    private void draw(View v) {
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) draw(((ViewGroup) v).getChildAt(i));
        if (!(v instanceof GLSurfaceView) || !v.isAttachedToWindow() || v.getWidth() == 0) return;
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(v, "mRenderer");
        if (renderer == null) return;
        String size = v.getWidth() + "x" + v.getHeight();
        if (!surfaces.containsKey(v)) renderer.onSurfaceCreated(GL, null);
        if (!size.equals(surfaces.put((GLSurfaceView) v, size))) renderer.onSurfaceChanged(GL, v.getWidth(), v.getHeight());
        renderer.onDrawFrame(GL);
    }
}
