/*
 * Sends local files to another app through Android share intents, using content URIs from this
 * app's FileProvider instead of raw paths. shareImages, shareImage and shareVideo each build an
 * intent, name a target package, attach one or more URIs with a MIME type and start the activity.
 * Any failure is turned into a short toast rather than thrown. shareImageDirect builds the same
 * kind of intent without naming a package and without catching errors, so its exceptions reach the
 * caller.
 */
package com.account.session

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object TikTokShare {
    
    fun shareImages(activity: Activity, mediaPaths: List<String>) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND_MULTIPLE
            // Assigning flags replaces any flags already set, leaving only the read grant, which
            // lets the receiving app open the content URIs.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setPackage("com.zhiliaoapp.musically")
            intent.setPackage("com.ss.android.ugc.trill")
            val uriList = ArrayList<Uri>()
            for (mediaPath in mediaPaths) {
                // The authority is the package name plus ".qgFileProvider", so it must match a
                // provider declared under that authority. getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths,
                // and the generic catch below turns that into a toast.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".qgFileProvider", File(mediaPath))
                uriList.add(uri)
            }
            // With ACTION_SEND_MULTIPLE the stream extra must be an ArrayList of Uri rather than a
            // single Uri.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            intent.type = "image/*"
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "TikTok not installed", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Error sharing to TikTok:" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareImage(activity: Activity, mediaPath: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setPackage("com.zhiliaoapp.musically")
            intent.setPackage("com.ss.android.ugc.trill")
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".qgFileProvider", File(mediaPath))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "TikTok not installed", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Error sharing to TikTok:" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareVideo(activity: Activity, mediaPath: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setPackage("com.zhiliaoapp.musically")
            intent.setPackage("com.ss.android.ugc.trill")
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".qgFileProvider", File(mediaPath))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "video/*"
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "TikTok not installed", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Error sharing to TikTok:" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareImageDirect(activity: Activity, mediaPath: String) {
        val file = File(mediaPath)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".qgFileProvider", file)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        activity.startActivity(shareIntent)
    }
}
