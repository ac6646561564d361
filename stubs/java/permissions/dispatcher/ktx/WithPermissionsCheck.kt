// Stand-in for PermissionsDispatcher ktx's withPermissionsCheck (permissions.dispatcher.ktx), written
// for this project: called members only. The served ktx 1.1.x has constructPermissionsRequest
// instead, so this hands on to it and launches the request at once.
package permissions.dispatcher.ktx

import androidx.fragment.app.FragmentActivity
import permissions.dispatcher.PermissionRequest

fun FragmentActivity.withPermissionsCheck(
    vararg permissions: String,
    onShowRationale: ((PermissionRequest) -> Unit)? = null,
    onPermissionDenied: (() -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    requiresPermission: () -> Unit
) {
    constructPermissionsRequest(
        *permissions,
        onShowRationale = onShowRationale,
        onPermissionDenied = onPermissionDenied,
        onNeverAskAgain = onNeverAskAgain,
        requiresPermission = requiresPermission
    ).launch()
}
