/*
 * Runs a connection request on a background thread and reports its end to subclasses through
 * onSearchFinished and to the caller through RequestCallback. startSearch cancels any running
 * search, creates a ConnectionRequestTask wired to a RequestResultListener, stores it in
 * requestTask and starts it. Meanwhile a delayed autoSearchRunnable reports onSearchFinished(true)
 * if it is not removed in time. Every result path and cancel remove that pending runnable and
 * report onSearchFinished(false), and each result path clears requestTask, so only one search is
 * tracked at a time.
 */
package app.connection.search

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core.AppConfig
import app.core.Navigator
import app.config.ConfigRepository
import app.permission.PermissionHost
import app.events.request.ConnectionRequestBase
import app.events.request.LocationResolver
import app.events.request.ResolveStatus
import app.connection.ConnectionRequest
import app.connection.ConnectionRequestTask
import app.data.request.remote.RemoteDataRequest
import app.net.http.HttpRequester
import app.ui.base.BaseFragment
import app.util.getValidationMessage
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import app.hci.util.HciUtils

abstract class ConnectionSearch(
    protected val activity: Activity,
    @JvmField val viewNavigation: Navigator,
    protected val permissionCheckObservable: PermissionHost,
) {

    private val timeoutMs: Long = 300
    @JvmField val appContext: Context = activity.applicationContext
    @JvmField protected val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var requestTask: ConnectionRequestTask? = null
    /**
     * A single instance, so removeCallbacks in cancel and in the listener removes exactly what
     * startSearch posted.
     */
    private val autoSearchRunnable = Runnable { onSearchFinished(true) }

    fun cancel() {
        mainHandler.removeCallbacks(autoSearchRunnable)
        // onSearchFinished(false) is only reported when a task was running; with none, cancel just
        // drops the pending runnable.
        if (requestTask != null) {
            requestTask?.cancelled = true
            requestTask = null
            onSearchFinished(false)
        }
    }

    abstract fun onSearchFinished(willAutoSearch: Boolean)

    fun startSearch(backScreen: BaseFragment, requestParams: ConnectionRequest, showThrobberAfterRequest: Boolean, callback: RequestCallback) {
        // Marks any previous task cancelled and reports onSearchFinished(false) for it before the
        // new one starts.
        cancel()
        // The showThrobberAfterRequest argument becomes the listener's fromConnectionList, which
        // skips group loading and is passed on to onSucceeded.
        val task = ConnectionRequestTask(activity, viewNavigation, permissionCheckObservable, requestParams, RequestResultListener(appContext, showThrobberAfterRequest, callback), backScreen, null)
        requestTask = task
        // Every start queues onSearchFinished(true) on the main thread 300 ms later, unless the
        // search is cancelled or finishes before then.
        mainHandler.postDelayed(autoSearchRunnable, timeoutMs)
        Thread(task).start()
    }

    interface RequestCallback {
        fun onFailed(request: ConnectionRequest, errorText: String?)

        fun onSucceeded(request: ConnectionRequest, fromConnectionList: Boolean)
    }

    inner class RequestResultListener(val context: Context, val fromConnectionList: Boolean, val callback: RequestCallback) : LocationResolver.ResolveCallback {

        override fun onResolved(params: ConnectionRequestBase) {
            mainHandler.removeCallbacks(autoSearchRunnable)
            // Connection groups have to be loaded first if they are used but not available yet
            val needsGroups = !fromConnectionList &&
                    AppConfig.getInstance().getConnectionGroupMode() != MainConfig.ConnectionGroupMode.UNGROUPED &&
                    AppConfig.getInstance().getBoolean("SRVINFO_CONNECTION_GROUPS", false) &&
                    ConfigRepository.getInstance().connectionGroups == null
            // In this branch callback.onSucceeded is not called here; the request is handed to
            // ConnectionGroupsRequestListener, and onSearchFinished(false) runs on the new thread
            // after fetchRemoteData returns.
            if (needsGroups) {
                Thread {
                    val request = params as ConnectionRequest
                    HciUtils.fetchRemoteData(
                        context,
                        RemoteDataRequest().apply { useCache = true }, HttpRequester(context),
                        ConnectionGroupsRequestListener(this, context, request)
                    )
                    onSearchFinished(false)
                }.start()
            } else {
                onSearchFinished(false)
                callback.onSucceeded(params as ConnectionRequest, fromConnectionList)
            }
            // Cleared at once in both branches, even while the groups thread may still be running,
            // so a later cancel() no longer reaches this request.
            requestTask = null
        }

        override fun onFailed(params: ConnectionRequestBase, reason: ResolveStatus, location: Location?) {
            mainHandler.removeCallbacks(autoSearchRunnable)
            onSearchFinished(false)
            // The reason and location are turned into message text via getValidationMessage for
            // the caller's onFailed.
            callback.onFailed(params as ConnectionRequest, getValidationMessage(context, reason, location))
            requestTask = null
        }
    }
}
