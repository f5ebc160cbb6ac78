package zennotor

import android.webkit.WebView
import app.core.ComponentsContract
import com.selviren.mobile.sdk.api.zennotor.KlarnaZennoTor
import java.lang.ref.WeakReference

/** The views an express button's page messages act on. */
internal class ZennoTorComponents(
    val zennoTor: WeakReference<KlarnaZennoTor>,
    override val webView: WeakReference<WebView?>
) : ComponentsContract
