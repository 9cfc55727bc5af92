/*
 * Wraps a single navigation action id in NavDirections; the action carries no arguments.
 */
package directions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.seldarel.dazzcam.R

/**
 * The picker camera's way to the capture preview.
 */
object PhotoDirections {
    fun toPreview(): NavDirections = ActionOnlyNavDirections(R.id.action_camera_to_preview)
}
