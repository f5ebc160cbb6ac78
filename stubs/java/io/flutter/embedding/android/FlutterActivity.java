// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.embedding.android;

import android.view.View;

public class FlutterActivity extends FlutterFragmentActivity {
    /** Not a compile-time constant, as in Flutter: reading it needs the class. */
    public static final int FLUTTER_VIEW_ID = View.generateViewId();
}
