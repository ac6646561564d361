// Stand-in for PermissionsDispatcher ktx's withPermissionsCheck (permissions.dispatcher.ktx), written
// for this project: called members only. The served ktx 1.1.x has constructPermissionsRequest
// instead, so this hands on to it, keeps the requester for the activity's life and launches it.
package permissions.dispatcher.ktx

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleEventObserver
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
    ).also { requester ->
        // ktx's view model holds the callbacks weakly: the activity keeps the requester until it ends.
        lifecycle.addObserver(LifecycleEventObserver { _, _ -> requester.hashCode() })
    }.launch()
}
