package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.view.Window
import androidx.annotation.Keep

/** A plain dialog without a title; ConsentLayerDialog sizes and styles its window. */
@Keep
class DefaultDialogFactory : DialogFactory {
    override fun createDialog(activity: Activity): Dialog {
        return Dialog(activity).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }
}
