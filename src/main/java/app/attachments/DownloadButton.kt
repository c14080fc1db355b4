package app.attachments

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.branelor.blytheville.R

/**
 * Download button of a document row: shows download, progress reset, done or error.
 */
class DownloadButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    fun setSuccess(success: Boolean) = show(if (success) R.string.downloaded else R.string.download, if (success) Color.rgb(46, 125, 50) else Color.rgb(21, 101, 192))

    fun resetProgress() = show(R.string.downloading, Color.rgb(97, 97, 97))

    fun showError() = show(R.string.download_failed, Color.rgb(198, 40, 40))

    private fun show(text: Int, color: Int) {
        setText(text)
        setBackgroundColor(color)
    }
}
