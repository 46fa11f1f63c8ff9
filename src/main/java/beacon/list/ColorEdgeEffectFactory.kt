package beacon.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView
import app.beacon.attachments.BeaconColors

/**
 * A [RecyclerView.EdgeEffectFactory] that tints the bottom "edge effect" (old android's overscroll glow)
 * and hides the edge effects of the other directions.
 */
class ColorEdgeEffectFactory(private val colors: BeaconColors) : RecyclerView.EdgeEffectFactory() {

  override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
    return when (direction) {
      // Only the bottom edge gets a real overscroll effect, tinted with colors.primaryColor. Every
      // other direction gets a no-op effect.
      DIRECTION_BOTTOM -> EdgeEffect(view.context).apply { color = colors.primaryColor }
      else -> NoOpEdgeEffect(view.context)
    }
  }

  /**
   * Reports a transparent color and draws nothing. Returning false from draw tells the view that
   * no further frames are needed.
   */
  class NoOpEdgeEffect(context: Context) : EdgeEffect(context) {
    override fun getColor(): Int = Color.TRANSPARENT
    override fun draw(canvas: Canvas?): Boolean = false
  }
}
