package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.torsavio.internal.utils.toPix

/**
 * The frame a native ad sits in on the activity's content, placed and sized by the game's attributes.
 */
class NativeAdContainer(context: Context) : FrameLayout(context) {

    /** Sets the layout params the container is added with: size and top-left offset in pixels. */
    fun bindAttributes(attributes: NativeAdViewAttributes) {
        fun px(dp: Int) = dp.toPix(context)
        layoutParams = LayoutParams(
            if (attributes.width > 0) px(attributes.width) else LayoutParams.WRAP_CONTENT,
            if (attributes.height > 0) px(attributes.height) else LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.START
        ).apply {
            leftMargin = px(attributes.x)
            topMargin = px(attributes.y)
        }
    }
}
