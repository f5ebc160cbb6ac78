package dialogs

import android.app.Activity
import android.content.DialogInterface
import com.selviren.mobile.sdk.core.ui.dialog.webview.a_2

internal object WebViewDialogFactory {
    fun createDialog(activity: Activity, themeResId: Int, owner: DialogInterface): a_2 =
        a_2(activity, themeResId, owner)
}
