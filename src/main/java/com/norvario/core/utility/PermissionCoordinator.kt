package com.norvario.core.utility

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

class PermissionCoordinator(private val activity: Activity) {

    // True when location permission is granted; else it is asked for and the answer is false.
    fun requestLocationPermissions(): Boolean {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        return false
    }
}
