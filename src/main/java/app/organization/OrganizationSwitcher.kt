package app.organization

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.branelor.blytheville.R

/**
 * Button that shows the selected organization's alias and opens the organization picker.
 */
class OrganizationSwitcher(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    fun setOrganizationAlias(alias: String) {
        text = alias.ifEmpty { context.getString(R.string.organization) }
    }
}
