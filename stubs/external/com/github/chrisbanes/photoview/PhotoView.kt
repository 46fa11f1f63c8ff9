// Stands in for PhotoView (com.github.chrisbanes.photoview), which the SDK keeps as a vendored copy
// under external.* and no registry here serves: an ImageView whose picture fits the view and can be
// zoomed with two fingers or a double tap and panned while zoomed. The SDK calls only ImageView's
// own members on it; the layout inflates it by its (Context, AttributeSet) constructor.
package external.com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

  // The user's zoom and pan, applied on top of the fit-centre placement of the picture.
  private val zoom = Matrix()
  private val values = FloatArray(9)
  // False while the super constructor runs (it may set the src drawable before these fields exist).
  private var ready = false

  private val scaleDetector = ScaleGestureDetector(
    context,
    object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
      override fun onScale(detector: ScaleGestureDetector): Boolean {
        zoomTo(currentScale() * detector.scaleFactor, detector.focusX, detector.focusY)
        return true
      }
    }
  )

  private val gestureDetector = GestureDetector(
    context,
    object : GestureDetector.SimpleOnGestureListener() {
      override fun onDown(e: MotionEvent) = true

      override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
        if (currentScale() <= MIN_SCALE) return false
        // Panning is not clamped, so the picture can be dragged wholly out of view; PhotoView
        // keeps the picture's edges against the view's.
        zoom.postTranslate(-dx, -dy)
        updateImageMatrix()
        return true
      }

      override fun onDoubleTap(e: MotionEvent): Boolean {
        // Any zoom above 1 goes straight back to 1, without animation; PhotoView instead steps
        // from medium to maximum before returning to minimum, and animates each change.
        zoomTo(if (currentScale() > MIN_SCALE) MIN_SCALE else MEDIUM_SCALE, e.x, e.y)
        return true
      }
    }
  )

  init {
    scaleType = ScaleType.MATRIX
    ready = true
    updateImageMatrix()
  }

  override fun setImageDrawable(drawable: Drawable?) {
    super.setImageDrawable(drawable)
    if (!ready) return
    zoom.reset()
    updateImageMatrix()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updateImageMatrix()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    scaleDetector.onTouchEvent(event)
    gestureDetector.onTouchEvent(event)
    return true
  }

  private fun currentScale(): Float {
    zoom.getValues(values)
    return values[Matrix.MSCALE_X]
  }

  private fun zoomTo(scale: Float, focusX: Float, focusY: Float) {
    val target = scale.coerceIn(MIN_SCALE, MAX_SCALE)
    if (target == MIN_SCALE) {
      zoom.reset()
    } else {
      val factor = target / currentScale()
      zoom.postScale(factor, factor, focusX, focusY)
    }
    updateImageMatrix()
  }

  private fun updateImageMatrix() {
    val picture = drawable ?: return
    if (width == 0 || height == 0 || picture.intrinsicWidth <= 0 || picture.intrinsicHeight <= 0) return
    val fit = Matrix()
    fit.setRectToRect(
      RectF(0f, 0f, picture.intrinsicWidth.toFloat(), picture.intrinsicHeight.toFloat()),
      RectF(0f, 0f, width.toFloat(), height.toFloat()),
      Matrix.ScaleToFit.CENTER
    )
    fit.postConcat(zoom)
    imageMatrix = fit
  }

  private companion object {
    const val MIN_SCALE = 1f
    const val MEDIUM_SCALE = 1.75f
    const val MAX_SCALE = 3f
  }
}
