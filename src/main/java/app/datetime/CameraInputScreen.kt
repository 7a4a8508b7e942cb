/*
 * Runs a camera text scanner loaded by reflection and lists the strings that stay in view long
 * enough, so the user can pick one. The camera view class is created by name. If loading or
 * casting fails the screen closes; otherwise its view takes the place of a ViewStub in the layout.
 * After the view is created the camera permission is checked, and scanning starts through
 * loadSuggestions once it is granted. Scanning uses a single-thread executor created in onCreate
 * and shut down in onDestroy. Each scan result goes through ResultsUpdater, which keeps a count
 * per string. Tapping a listed string passes it to the listener and closes the screen.
 */
package app.datetime

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.permission.CameraPermissionChecker
import app.permission.PermissionRequester
import app.proxy.CameraInputViewProxy
import app.connection.details.CameraResultAdapter
import app.ui.view.DividerItemDecoration
import de.talnolor.android.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraInputScreen(backScreen: BaseFragment?, private val listener: (code: String) -> Unit) :
    BaseFragment() {

    private lateinit var cameraExecutor: ExecutorService
    private var cameraView: CameraInputViewProxy? = null
    private var resultAdapter: CameraResultAdapter? = null

    private val cameraClassName = "de.talnolor.camerainputview.CameraInputView"
    /**
     * A string joins the list when its count reaches 10 and leaves it when the count falls back to
     * 5. Counts are capped at 20, which limits how long a string lingers after it leaves view.
     */
    private val countThreshold = 10
    private val countMax = 20
    /**
     * Maps each normalized string to its count; the whole map is replaced on every scan result.
     */
    private var itemCounts: Map<String, Int> = mapOf()

    init {
        requestMenuSetup()
        setPendingPush(backScreen)
    }

    override fun markPaused() {
        resumed = false
        tooltipManager?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        resultAdapter = CameraResultAdapter(ResultListener())
        val root =
                inflater.inflate(R.layout.haf_screen_camera, container, false) as ViewGroup

        try {
            cameraView = Class.forName(cameraClassName).newInstance() as CameraInputViewProxy
        } catch (e: ClassCastException) {
            Log.e("CameraInputView", "Failed to cast class", e)
            closeScreen()
        } catch (e: ClassNotFoundException) {
            Log.e("CameraInputView", "Failed to load class", e)
            closeScreen()
        }

        cameraView?.let {
            with(root.findViewById<ViewStub>(de.talnolor.common.R.id.camera_preview)) {
                val cameraViewContent = it.createView(root.context)
                // The created view is first removed from any earlier parent, because addView
                // throws for a view that already has one.
                cameraViewContent.parent?.let { p ->
                    (p as ViewGroup).removeView(cameraViewContent)
                }
                val parent = parent as ViewGroup
                // Inserting at the stub's index with the stub's layout params puts the camera view
                // exactly where the stub was.
                val i = parent.indexOfChild(this)
                parent.removeView(this)
                parent.addView(cameraViewContent, i, layoutParams)
            }
        }

        root.findViewById<RecyclerView>(de.talnolor.common.R.id.camera_result_list).let { grid ->
            grid.layoutManager = LinearLayoutManager(grid.context)
            grid.addItemDecoration(DividerItemDecoration(grid.context))
            grid.adapter = resultAdapter
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onResume() {
        super.onResume()
        tooltipManager?.let {
            it.showTooltip(getString(R.string.haf_tooltip_location_via_camera_key), 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val requester = CameraPermissionChecker(
            context
        )

        if (!requester.isAllGranted) {
            PermissionRequester(this, requester, null, ModeChangeObserver(this)).checkAndRequest()
        } else {
            loadSuggestions()
        }
    }

    /** Without the camera permission there is nothing to show: the screen closes. */
    fun onPermissionDenied() {
        closeScreen()
    }

    fun loadSuggestions() {
        cameraView?.startCamera(
            context!!,
            cameraExecutor,
            viewLifecycleOwner,
            ResultsUpdater()
        )
    }

    private inner class ResultsUpdater : Function1<List<String>, Unit> {
        override fun invoke(result: List<String>) {
            // Strings shorter than 3 characters are dropped before counting.
            val alphaResults = result.mapNotNull {
                if (it.length >= 3) {
                    return@mapNotNull it
                }
                return@mapNotNull null
            }
            val newItemCounts: List<Pair<String, Int>> = alphaResults.map {
                // Normalization trims the string, turns newlines into spaces and uppercases each
                // word, so "ab\ncd " becomes "AB CD".
                val sanitized = it.trim().replace("\n", " ").split(" ").joinToString(" ") {
                    it.uppercase()
                }
                // Each sighting adds 1, up to 20. A string seen in 10 results in a row reaches 10
                // and is appended once. If it drops below 10 and climbs back, the indexOf check
                // stops it from being added twice.
                var count = (itemCounts[sanitized] ?: 0) + 1
                if (count > countMax) {
                    count = countMax
                }
                if (count == countThreshold) {
                    resultAdapter?.let { adapter ->
                        val index = adapter.itemCount
                        if (adapter.items.indexOf(sanitized) == -1) {
                            adapter.items.add(index, sanitized)
                            adapter.notifyItemInserted(index)
                        }
                    }
                }
                return@map sanitized to count
            }
            val newItemCountsMap: Map<String, Int> = newItemCounts.toMap()

            // Strings missing from this result lose 1 per result and never go below 0. One at 20
            // needs 15 misses to reach 5 and leave the list. Keys are never removed from the map;
            // they just stay at 0.
            val removedKeys = itemCounts.keys.filter { !newItemCountsMap.containsKey(it) }
            val removedItemCounts: List<Pair<String, Int>> = removedKeys.map {
                var count = itemCounts.getValue(it) - 1
                if (count < 0) {
                    count = 0
                }
                if (count == countThreshold - 5) {
                    resultAdapter?.let { adapter ->
                        val index = adapter.items.indexOf(it)
                        if (index != -1) {
                            adapter.items.removeAt(index)
                            adapter.notifyItemRemoved(index)
                        }
                    }
                }
                return@map it to count
            }
            val removedItemCountsMap: Map<String, Int> = removedItemCounts.toMap()

            itemCounts = if (newItemCountsMap.isEmpty()) {
                removedItemCountsMap
            } else {
                newItemCountsMap + removedItemCountsMap
            }
        }
    }

    private inner class ResultListener : Function1<String, Unit> {
        override fun invoke(result: String) {
            // The chosen string is delivered before the screen closes.
            listener(result)
            closeScreen()
        }
    }
}
