package app.core

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import action.toActionMessage
import action.toNativeMessage
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.lifecycle.AnalyticsLifecycleObserver
import app.utils.WeakDelegate
import bridge.Bridge
import bridge.message.BridgeMessage
import messaging.MessageQueueController
import messaging.MessageSender
import bridge.payload.HandledPayload
import com.selviren.mobile.sdk.api.KlarnaProduct
import browser.messages.DependencyContainer
import components.ComponentsAccessor
import logging.debug
import web.ApiCommon
import web.DefaultSessionStorage
import java.lang.ref.WeakReference

/**
 * Sends bridge messages to the message queue and receives messages from it. The queue and web view
 * state are held weakly, so once collected, sends and registration are logged as
 * "missingMessageQueueController" instead.
 */
internal class MainController(
    dependencyContainer: DependencyContainer?,
    messageQueueController: WeakReference<MessageQueueController>,
    webViewStateController: WeakReference<WebViewStateContract>
) :
    MessageSender,
    ActionHost {

    /**
     * The MessageQueueController instance.
     */
    var messageQueueRef: WeakReference<MessageQueueController> = messageQueueController
        internal set

    /**
     * The WebViewStateController instance.
     */
    var webViewStateRef: WeakReference<WebViewStateContract> = webViewStateController
        internal set

    /**
     * The name of the current context.
     */
    val nativeSenderName = "Native"

    /**
     * The name of the current context.
     */
    override val nativeName = nativeSenderName

    override val targetName = nativeSenderName

    /**
     * The [KlarnaProduct]s defined for the `MainController`.
     */
    override val products: Set<String> = KlarnaProduct.all().map { it.value }.toSet()

    /**
     * Weak reference to the dependency container.
     */
    private val dependencyContainerDelegate = WeakDelegate<DependencyContainer>(dependencyContainer)

    /**
     * Reads through the weak delegate, so this can become null after construction; every use must
     * allow for that.
     */
    private val dependencyContainer: DependencyContainer? by dependencyContainerDelegate

    /**
     * The list of [NativeFunctionHandler]s for the MainController.
     */
    private val handlers = mutableListOf<NativeFunctionHandler>()

    /**
     * The set of ActionMessageListeners for the MainController.
     */
    private val actionMessengers = mutableSetOf<ActionMessageListener>()

    /**
     * The bridge used by this controller.
     */
    var bridge: Bridge = Bridge(this, dependencyContainer)

    private var components: ComponentsContract? = null
    val componentsAccessor = ComponentsAccessor(dependencyContainer)

    private val featureRegistry = ApiCommon(this.dependencyContainer)

    val sessionStorage = DefaultSessionStorage(dependencyContainer)

    val webViewRegistry = WebViewRegistry()

    /** The web view of the separate fullscreen, once one is shown. */
    val fullscreenWebViewHolder = WebViewHolder(WeakReference(null))

    internal val lifecycleManager = AnalyticsLifecycleObserver(
        this,
        dependencyContainer?.analyticsLoggerDelegate
    )

    /**
     * Runs after every property initializer above, so the bridge, registries and lifecycleManager
     * already exist when the handshake is sent.
     */
    init {

        // Register on the Message Queue
        registerMessageQueue()

        // Send the handshake message
        sendHandshake()

        // Register the Analytics Lifecycle Observer to capture app lifecycle related events
        lifecycleManager.register()
    }

    /**
     * Registers on the MessageQueueController.
     */
    private fun registerMessageQueue() {
        val messageQueueController = this.messageQueueRef.get()
        if (messageQueueController != null) {
            // Registers under nativeName, the same "Native" value used as the sender of outgoing
            // messages.
            messageQueueController.addReceiver(this, nativeName)
        } else {
            // A missing queue here means this controller never receives messages, yet construction
            // still completes.
            debug("Message queue shouldn't be null")
            trackEvent(
                LogEventMapper.eventWithMessage(
                    name = "missingMessageQueueController",
                    message = "Message queue shouldn't be null"
                )
            )
        }
    }

    /**
     * Sends a handshake message to the Message Queue.
     */
    internal fun sendHandshake() {

        // The handshake has no embed id or name and no params; it only announces this sender.
        sendMessage(
            (BridgeMessage(
                action = "handshake",
                sender = nativeSenderName,
                params = emptyMap()
            ))
        )
    }

    /**
     * Adds a custom action messenger listener.
     */
    fun addActionMessenger(actionMessenger: ActionMessageListener) {
        // This is a set, so adding an equal listener again keeps only one.
        actionMessengers.add(actionMessenger)
    }

    /**
     * Adds a custom handler for native functions.
     */
    fun addHandler(delegate: NativeFunctionHandler) {
        // This is a list, so a handler added twice handles each matching message twice.
        handlers.add(delegate)
    }

    /**
     * Finds a handler for a Bridge Message.
     *
     * @return True only if a handler was found. False otherwise.
     */
    override fun handleMessage(message: BridgeMessage): Boolean {

        trackEvent(
            LogEventMapper.fromEvent(EventType.MESSAGE_TO_NATIVE_RECEIVED)
                .addLocationInfo(bridgeMessage = message)
        )

        // No early exit: every matching handler and every matching listener runs, and any single
        // match marks the message handled.
        var handled = false

        // Let every matching handler process the message.
        handlers.forEach { handler ->
            if (handler.canHandle(message)) {
                handler.handleMessage(message, this)
                handled = true
            }
        }

        // If the message is an Action Message, handle it
        actionMessengers.forEach { actionMessageListener ->
            val action = message.action
            if (actionMessageListener.canHandleAction(action)) {
                // Mapping happens inside the loop, once for each listener that accepts the action.
                val actionMessage = message.toActionMessage()
                actionMessageListener.handleReceivedMessage(actionMessage, this)
                handled = true
            }
        }

        // Unhandled messages sent by this native side only get a debug line; failures are reported
        // only for other senders.
        if (!handled) {
            debug("Unhandled message with action ${message.action}")

            val sender = message.sender
            if (sender != nativeSenderName) {
                trackEvent(
                    LogEventMapper.eventWithMessage(
                        name = "failedToFindHandlerForAction",
                        message = "Unhandled message with action ${message.action}, sender: $sender"
                    )
                        .addLocationInfo(bridgeMessage = message)
                )
            }
        }

        // A handled event follows every received event, carrying handled=false when nothing
        // matched.
        trackEvent(
            LogEventMapper.fromEvent(EventType.MESSAGE_TO_NATIVE_HANDLED)
                .addLocationInfo(bridgeMessage = message)
                .addPayload(HandledPayload(handled = handled))
        )

        return handled
    }

    // region add components

    fun setComponents(components: ComponentsContract) {
        this.components = components
        componentsAccessor.update(components = components)
    }


    // endregion

    /**
     * Sends an analytics event through the dependency container's logger.
     */
    private fun trackEvent(event: AnalyticsEvent.AnalyticsEventBuilder) {
        // Events are dropped without error if the container has been collected or gives no logger.
        dependencyContainer?.analyticsLoggerDelegate?.let { logger ->
            logger.log(event)
        }
    }

    /**
     * Queues a [BridgeMessage] on the Message Queue.
     */
    override fun sendMessage(message: BridgeMessage) {
        val messageQueueController = this.messageQueueRef.get()
        if (messageQueueController != null) {
            // Passes this controller as the web view, unlike registration, which passes
            // nativeName.
            messageQueueController.send(message, this)
        } else {
            debug("Message queue shouldn't be null")
            trackEvent(
                LogEventMapper.eventWithMessage(
                    name = "missingMessageQueueController",
                    message = "Message queue shouldn't be null"
                )
                    .addLocationInfo(bridgeMessage = message)
            )
        }
    }

    /**
     * Forwards an action message to the Message Queue.
     */
    override fun handleIncoming(message: ActionMessage) {
        sendMessage(message.toNativeMessage())
    }

}
