package dialogs

import android.app.Activity
import android.content.DialogInterface
import com.selviren.mobile.sdk.core.ui.dialog.webview.WebViewDialog

internal object WebViewDialogFactory {
    fun createDialog(activity: Activity, themeResId: Int, owner: DialogInterface): WebViewDialog =
        WebViewDialog(activity, themeResId, owner)
}
