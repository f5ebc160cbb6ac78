package web

import java.lang.ref.WeakReference

/**
 * Carries what happens in the internal browser's screen to the controller that opened it.
 */
internal class InternalBrowserObservable {

    fun interface Observer {
        fun onUrlEvent(type: String, url: String)
    }

    private var observerRef: WeakReference<Observer>? = null

    fun setObserver(observer: Observer?) {
        observerRef = observer?.let { WeakReference(it) }
    }

    fun reportUrlEvent(type: String, url: String) {
        observerRef?.get()?.onUrlEvent(type, url)
    }

    companion object {
        val instance = InternalBrowserObservable()
    }
}
