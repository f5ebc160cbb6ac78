package lifecycle

import android.app.Dialog
import android.os.Bundle

/**
 * Told when a dialog is created, to fill it in.
 */
internal interface DialogLifecycleCallback {
    fun onCreate(dialog: Dialog, savedInstanceState: Bundle?)
}
