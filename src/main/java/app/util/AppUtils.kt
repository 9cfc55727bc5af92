/*
 * Provides helpers to check whether a Wi-Fi or mobile network is connected and to draw a bitmap
 * scaled onto a new one of a given size.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager

class AppUtils {
    companion object {

        fun isOnline(context: Context): Boolean {
            val connMgr = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.getAllNetworkInfo()
            var wifiInfo = false
            var mobileInfo = false

            // Only networks whose type name matches WIFI or MOBILE, ignoring case, count; an empty
            // list leaves both flags false.
            for (netinfo in networkInfo) {
                if (netinfo.typeName.equals("WIFI", ignoreCase = true))
                    if (netinfo.isConnected) wifiInfo = true
                if (netinfo.typeName.equals("MOBILE", ignoreCase = true))
                    if (netinfo.isConnected) mobileInfo = true
            }

            return wifiInfo || mobileInfo
        }
        fun createCenteredBitmap(bitmap: Bitmap, requiredWidth: Int, requiredHeight: Int): Bitmap {
            try {
                // The output takes the source's config and the requested size; a zero or negative
                // size throws here and falls to the catch.
                val newBmp= Bitmap.createBitmap(requiredWidth, requiredHeight, bitmap.getConfig())
                val scaledBitmap = if (requiredHeight > requiredWidth) {
                    Bitmap.createScaledBitmap(bitmap, requiredWidth, requiredHeight, true)
                } else {//landscape
                    Bitmap.createScaledBitmap(bitmap, requiredWidth, requiredHeight, true)
                }
                // For a required width of 200 and a scaled width of 200, left is (200 - 200) / 2 =
                // 0.
                var left = (requiredWidth - scaledBitmap.width)/2
                var top = (requiredHeight - scaledBitmap.height)/2

                // Generate image in formatted bitmap canvas
                val canvas=Canvas(newBmp)
                canvas.drawBitmap(scaledBitmap, left.toFloat(),top.toFloat(),null)
                return newBmp
            } catch (e: Exception) {
                // On any failure the source bitmap comes back unscaled, so the result may not have
                // the requested size.
                return bitmap
            }

        }
    }
}
