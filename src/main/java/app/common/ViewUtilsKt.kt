/*
 * Top-level view helpers: null-tolerant setters for text, visibility, images and click listeners,
 * height collapse and expand animations, alpha fades, touch-area extension, view-tree searches by
 * tag or screen position, HTML-to-span conversion and themed Toast and Snackbar creation. Many
 * setters route through setVisible or setTextOrHide, so hiding defaults to GONE. Two pieces of
 * file-level state are shared: idCounter, advanced atomically by generateViewIdCompat, and
 * alphaAnimators, which remembers the last fade started per view so the next animateAlpha call can
 * cancel it. Functions that read geometry or walk parents expect the views to be attached and laid
 * out.
 */
@file:JvmName("ViewUtilsKt")

package app.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.text.method.LinkMovementMethod as LinkMovementMethodCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import de.talnolor.app.WebViewActivity
import de.talnolor.common.R
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

@JvmOverloads
fun setTextOrHide(view: TextView?, text: CharSequence?, contentDescription: CharSequence? = null) {
    if (view == null) {
        return
    }
    // Null or empty text clears both text and content description before hiding with GONE, so
    // showing the view later never exposes stale content.
    if (text == null || text.isEmpty()) {
        view.text = ""
        view.contentDescription = ""
        view.setVisibility(View.GONE)
    } else {
        view.text = text
        view.contentDescription = contentDescription
        view.setVisibility(View.VISIBLE)
    }
}

/**
 * A simpler version of [setTextOrHide] for the common case
 * where only text is needed and no content description.
 */
fun setTextOrHideSimple(view: TextView?, text: CharSequence?) = setTextOrHide(view, text)

/**
 * Text is replaced only when non-null, so passing null with visible=true shows whatever text was
 * there before; visibility is applied in every case through the null-safe setVisible.
 */
fun setTextAndVisibility(view: TextView?, text: CharSequence?, visible: Boolean) {
    if (text != null && view != null) {
        view.text = text
    }
    setVisible(view, visible)
}

// view id counter used by generateViewIdCompat, wraps around to 0xf00 after 0xffffff
private val idCounter = AtomicInteger(0xf00)

/**
 * Returns the next numeric view ID from [idCounter].
 */
fun generateViewIdCompat(): Int {
    var id: Int
    // Compare-and-set loop: read the current value, compute its successor with wraparound, and
    // retry if another thread advanced the counter in between. Example: a current value of
    // 0xffffff gives 0x1000000, which is over the limit, so the counter resets to 0xf00 while
    // 0xffffff is returned.
    do {
        id = idCounter.get()
        var nextId = id + 1
        if (nextId > 0xffffff) nextId = 0xf00
    } while (!idCounter.compareAndSet(id, nextId))
    return id
}

/**
 * Resolves the theme's actionBarSize attribute and truncates it to whole pixels; returns 0 if the
 * theme does not define it.
 */
fun getActionBarHeight(context: Context): Int {
    val a = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
    val height = a.getDimension(0, 0f).toInt()
    a.recycle()
    return height
}

/**
 * Collapses the view with an optional animation. The view width remains unchanged.
 */
fun View.collapse(animate: Boolean) {
    // Only a VISIBLE view is collapsed; INVISIBLE or GONE views are left untouched.
    if (visibility != View.VISIBLE) return
    if (!animate) {
        setVisible(this, false)
        return
    }

    // The start height comes from the last measure pass, and the original layout height is kept so
    // it can be restored at the end, leaving the view ready to expand again.
    val initialHeight = measuredHeight
    val initialLayoutHeight = layoutParams.height

    val mAnimation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the view becomes GONE and its layout height is restored; before
            // that the height shrinks linearly, e.g. 200px at interpolatedTime 0.25 becomes 150px.
            if (interpolatedTime == 1f) {
                this@collapse.visibility = View.GONE
                this@collapse.layoutParams.height = initialLayoutHeight
            } else {
                val layoutParams = this@collapse.layoutParams
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                this@collapse.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 1dp/ms
    mAnimation.duration = (initialHeight / context.resources.displayMetrics.density).toLong()
    // With the duration set above, a 300px view on a density-2 screen collapses in 150 ms.
    startAnimation(mAnimation)
}

fun View.expand(animate: Boolean) {
    // Only a view that is not VISIBLE is expanded.
    if (visibility == View.VISIBLE) return
    if (!animate) {
        setVisible(this, true)
        return
    }

    // Measuring at the parent's exact width with unbounded height yields the view's natural
    // content height; the parent must be a View.
    measure(View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    val targetHeight = measuredHeight

    // Starting at 1px means the view does not appear at full size before the first animation
    // frame.
    layoutParams.height = 1
    setVisible(this, true)

    val mAnimation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame switches to WRAP_CONTENT so the view keeps following its content
            // afterwards instead of staying at the measured pixel height.
            this@expand.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
            this@expand.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 1dp/ms
    mAnimation.duration = (targetHeight / context.resources.displayMetrics.density).toLong()
    startAnimation(mAnimation)
}

/**
 * [view] needs to have a parent.
 * @param extraPixels how much to extend in each direction
 */
fun extendTouchArea(view: View, parent: View, extraPixels: Int) {
    parent.post {
        // build new bounds
        val rect = Rect()
        view.getHitRect(rect)

        // getHitRect is relative to the immediate parent, so the left and top of each intermediate
        // ancestor are added until parent is reached, giving the rect in parent's coordinates;
        // parent must be an ancestor of view.
        var tmpParent = view.parent as View
        while (tmpParent != parent) {
            rect.offset(tmpParent.left, tmpParent.top)
            tmpParent = tmpParent.parent as View
        }

        // A negative inset grows the rect on every side, e.g. a hit rect spanning 0..10 with
        // extraPixels 5 becomes -5..15.
        rect.inset(-extraPixels, -extraPixels)

        // This replaces any touch delegate already on parent, and touches are ignored while view
        // is GONE.
        parent.touchDelegate = object : TouchDelegate(rect, view) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                return (view.visibility != View.GONE) && super.onTouchEvent(event)
            }
        }
    }
}

// alpha animators started by animateAlpha, per view
private val alphaAnimators = WeakHashMap<View, Animator>()

/**
 * Can be used to implement very basic visual animations.
 */
fun animateAlpha(view: View?, showView: Boolean): Animator? {
    if (view == null)
        return null

    // Any earlier fade on this view is cancelled first, even when no new fade is needed.
    alphaAnimators.remove(view)?.cancel()
    // nothing to do if the view already has the target alpha
    if ((view.alpha == 1.0f && showView) || (view.alpha == 0.0f && !showView))
        return null

    view.animation?.cancel() // make sure no other animations are active

    // Fades always run from the full opposite value, not from the current alpha, so a half-faded
    // view jumps to 0 or 1 before animating.
    val animator = if (showView)
        ValueAnimator.ofFloat(0f, 1f)
    else
        ValueAnimator.ofFloat(1f, 0f)

    animator.addUpdateListener { animation -> view.alpha = (animation.animatedValue as Float) }
    animator.duration = 200
    // The animator is recorded so the next call for this view can cancel it; it is also returned
    // so callers can attach listeners.
    alphaAnimators[view] = animator
    animator.start()

    return animator
}

/**
 * Returns the most deeply nested view tagged with [R.id.tag_drag_and_drop_snap_to_view].
 * @param viewParent the view at which the search starts
 */
fun findMostNestedTaggedView(viewParent: View): View? {
    // Each tagged view maps to its depth below viewParent, with viewParent itself at depth 1; the
    // deepest entry wins, and among equal depths the winner depends on HashMap iteration order.
    val views = HashMap<View, Int>()
    collectTaggedViews(views, viewParent, 0)

    var mostSuitable: Map.Entry<View, Int>? = null
    for (view in views.entries) {
        if (mostSuitable == null || mostSuitable!!.value < view.value)
            mostSuitable = view
    }

    return mostSuitable?.key
}

fun collectTaggedViews(sink: MutableMap<View, Int>, view: View, depth: Int) {
    // Depth is incremented before recording, so a call with 0 records the start view at 1 and its
    // direct children at 2.
    val depth = depth + 1

    val tag = view.getTag(R.id.tag_drag_and_drop_snap_to_view)
    if (tag != null)
        sink[view] = depth

    if (view is ViewGroup) {
        for (child in view.children) {
            collectTaggedViews(sink, child, depth)
        }
    }
}

/**
 * Children are checked from last to first, the topmost in drawing order first. A ViewGroup child
 * is never returned itself, only searched; leaf bounds come from on-screen location plus current
 * width and height.
 */
fun ViewGroup.findViewAt(screenX: Int, screenY: Int): View? {
    val tmp = Rect()
    for (i in (childCount - 1) downTo 0) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            val actual = child.findViewAt(screenX, screenY)
            if (actual != null)
                return actual
        } else {
            val tmpLocation = IntArray(2)
            child.getLocationOnScreen(tmpLocation)
            tmp.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + child.width, tmpLocation[1] + child.height)
            if (tmp.contains(screenX, screenY))
                return child
        }
    }
    return null
}

/**
 * Depth-first with children added before the root, so matches come out in post-order; the view's
 * default tag is compared with equals.
 */
fun findViewsByTag(rootView: View, tag: String): ArrayList<View> {
    val matches = ArrayList<View>()

    if (rootView is ViewGroup) {
        for (view in rootView.children) {
            matches.addAll(findViewsByTag(view, tag))
        }
    }

    if (rootView.tag == tag) {
        matches.add(rootView)
    }

    return matches
}

/**
 * Sums top offsets from this view upward, including its own top but not parent's, stopping at
 * parent or at a view whose parent is the root view. Example: top 20 inside a container with top
 * 50 inside parent gives 70.
 */
fun View.getTopPositionInParent(parent: View): Int {
    var top = 0
    val rootView = this.rootView
    var tmpParent = this
    while (true) {
        if (tmpParent == parent || tmpParent.parent == rootView) {
            break
        }
        top += tmpParent.top
        tmpParent = tmpParent.parent as View
    }
    return top
}

/**
 * On API 28 and up the platform requireViewById throws for a missing ID; below that findViewById
 * plus an explicit IllegalArgumentException does the same. The cast to T is unchecked, so a wrong
 * type fails where the caller uses it.
 */
fun <T : View> ViewGroup.hafRequireViewById(id: Int): T {
    val view: View?
    if (Build.VERSION.SDK_INT >= 28) {
        view = requireViewById<View>(id)
    } else {
        view = findViewById<View>(id) ?: throw IllegalArgumentException("ID does not reference a View inside this View")
    }
    @Suppress("UNCHECKED_CAST")
    return view as T
}

/**
 * Copies every span of the parsed HTML onto a new SpannableString of the plain text at the same
 * ranges with flags 0. URL spans become WebLinkSpan, unless followLinksWithWebView is set and
 * isInterAppWebViewUri accepts the URI, in which case a plain URLSpan for its url query parameter
 * is used; other spans are kept as they are.
 */
fun fromHtmlWithLinks(context: Context?, text: String, followLinksWithWebView: Boolean): SpannableString {
    val html: Spanned = Html.fromHtml(text)
    val spans = html.getSpans(0, html.length, Any::class.java)
    val ss = SpannableString(html.toString())
    for (span in spans) {
        val newSpan: Any?
        if (span is URLSpan) {
            val url = Uri.parse(span.url)

            newSpan =
                    if (followLinksWithWebView && WebViewActivity.isInterAppWebViewUri(context, url))
                        URLSpan(url.getQueryParameter("url"))
                    else
                        WebLinkSpan(url.toString())
        } else {
            newSpan = span
        }

        ss.setSpan(newSpan, html.getSpanStart(span), html.getSpanEnd(span), 0)
    }

    return ss
}

fun ViewGroup.removeAllViewsWithTag(tag: Any) {
    // collect first, removing while iterating the children would skip views
    for (view in children.filter { it.tag == tag }.toList()) {
        removeView(view)
    }
}

fun View.setClickableViewBackground() {
    // Resolves clickableItemBackground from the current theme and uses it as the background,
    // recycling the TypedArray afterwards.
    var typedArray = context.obtainStyledAttributes(0, intArrayOf(de.talnolor.common.R.attr.clickableItemBackground))
    setBackground(typedArray.getDrawable(0))
    typedArray.recycle()
}

fun setStartDrawable(textView: TextView?, @DrawableRes drawableResId: Int) {
    textView?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableResId, 0, 0, 0)
}

fun setViewEnabled(view: View?, enabled: Boolean) {
    view?.isEnabled = enabled
}

fun setHtmlText(textView: TextView?, text: String) {
    if (textView == null) return

    val html = fromHtmlWithLinks(textView.context, text, false)

    textView.text = html
    // The movement method makes link spans respond to taps, and the clickable flags are cleared
    // after it is set.
    textView.movementMethod = LinkMovementMethodCompat.getInstance()
    textView.isClickable = false
    textView.isLongClickable = false
}

fun setImageDrawableIfPresent(imageView: ImageView?, drawable: Drawable?) {
    imageView?.setImageDrawable(drawable)
}

fun setImageResIdIfPresent(imageView: ImageView?, @DrawableRes resId: Int) {
    imageView?.setImageResource(resId)
}

fun setOnClick(view: View?, listener: View.OnClickListener?) {
    view?.setOnClickListener(listener)
}

fun SwipeRefreshLayout.setSwipeRefreshColors() {
    setColorSchemeResources(de.talnolor.common.R.color.haf_accent)
}

fun setTextIfPresent(textView: TextView?, text: CharSequence?) {
    textView?.text = text
}

fun setTextAppearance(textView: TextView?, @StyleRes textAppearanceRes: Int) {
    textView?.setTextAppearance(textAppearanceRes)
}

/**
 * The visibility values in the order of the android:visibility attribute (visible, invisible, gone).
 */
@JvmField
val VISIBILITIES = intArrayOf(View.VISIBLE, View.INVISIBLE, View.GONE)

@JvmOverloads
fun setVisible(view: View?, visible: Boolean, hiddenMode: Int = View.GONE) {
    if (view == null) return

    // hiddenMode is applied as given when hiding.
    view.visibility = if (visible) View.VISIBLE else hiddenMode
}

/**
 * A simple version of [setVisible] using the default hidden mode.
 */
fun setVisibleSimple(view: View?, visible: Boolean) = setVisible(view, visible)

/**
 * Shows the view when [visible] and hides it with GONE otherwise. A null view is a no-op.
 */
fun View?.setVisibleOrGone(visible: Boolean) = setVisible(this, visible, View.GONE)

/**
 * Sets the text and shows the view, or hides it for null or empty text. A null view is a no-op.
 */
fun TextView?.setTextOrHideDefault(text: CharSequence?) = setTextOrHide(this, text)

fun getTextString(editText: EditText): String {
    // Returns an empty string when the EditText has no text object.
    return editText.text?.toString() ?: ""
}

/**
 * Show the given [text] using a [Toast] with [Toast.LENGTH_SHORT] duration.
 * The [Toast] will be created and shown on the UI thread.
 */
fun Context?.showToast(text: CharSequence?) =
        showToastOnUiThread(this, text, Toast.LENGTH_SHORT)

/**
 * Show the given [text] using a [Toast] with [duration] duration.
 * The [Toast] will be created and shown on the UI thread.
 */
fun showToastOnUiThread(context: Context?, text: CharSequence?, duration: Int) =
        AppUtils.runOnMainThread { Toast.makeText(context, text, duration).show() }

fun View.createSnackbar(@StringRes textResId: Int, duration: Int): Snackbar = this.createSnackbar(context.getText(textResId), duration)

fun View.createSnackbar(text: CharSequence, duration: Int): Snackbar {
    val snackbar = Snackbar.make(this, text, duration);

    // The action colour is set on the SnackbarContentLayout taken as the first child of the
    // snackbar view; the message colour below is applied only if the snackbar_text view is found.
    val textColor = ContextCompat.getColor(snackbar.context, R.color.haf_text_snackbar_action)
    ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(textColor)

    val textView = snackbar.view.findViewById<TextView>(de.talnolor.android.R.id.snackbar_text)
    textView?.setTextColor(snackbar.context.getColor(de.talnolor.common.R.color.haf_text_snackbar))

    return snackbar
}

private val VISIBILITY_VALUES = intArrayOf(View.VISIBLE, View.INVISIBLE, View.GONE)
