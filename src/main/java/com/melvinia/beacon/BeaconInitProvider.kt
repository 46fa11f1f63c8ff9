/*
 * Uses a ContentProvider's onCreate, which Android runs during app startup, to set up the SDK
 * without any call from the host app. When auto-init is allowed, it builds a datastore backed by
 * SharedPreferences, gives it to Beacon and then starts Koin. ThreeTen is initialised either way.
 * The data methods exist only to satisfy ContentProvider and always throw SDKInitException.
 */
package com.melvinia.beacon

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import app.attributes.PrefsBeaconDatastore
import app.di.KoinModules
import com.jakewharton.threetenabp.AndroidThreeTen
import timber.log.Timber

internal class BeaconInitProvider : ContentProvider() {

  override fun onCreate(): Boolean {
    context?.let { context ->
      if (isAutoInitEnabled(context)) {
        Beacon.setDatastore(initDataStore(context))
        KoinModules.KoinStarter.start(context)
      }

      // This sits outside the auto-init check, so it runs even when the host app opts out.
      AndroidThreeTen.init(context)
    }
    // Returning true reports that the provider loaded; it is returned even if context was null and
    // nothing ran.
    return true
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri =
      throw SDKInitException("Don't use this method, " +
          "this Provider is to initialize the Beacon with Context")

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
      throw SDKInitException("Don't use this method, " +
          "this Provider is to initialize the Beacon with Context")

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
      throw SDKInitException("Don't use this method, " +
          "this Provider is to initialize the Beacon with Context")

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
      throw SDKInitException("Don't use this method, " +
          "this Provider is to initialize the Beacon with Context")

  override fun getType(uri: Uri): String =
      throw SDKInitException("Don't use this method, " +
          "this Provider is to initialize the Beacon with Context")

  /**
   * Below Lollipop, auto-init is off whatever the meta-data says.
   */
  private fun isAutoInitEnabled(context: Context): Boolean =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
          isAutoInitEnabledInMetadata(context)

  private fun isAutoInitEnabledInMetadata(context: Context): Boolean =
      try {
        val app = context.packageManager.getApplicationInfo(context.packageName,
            PackageManager.GET_META_DATA)
        val bundle = app.metaData

        // A missing key (or no meta-data at all) defaults to true, so auto-init is opt-out.
        bundle?.getBoolean("com.melvinia.beacon.SDKAutoInitialise", true) ?: true
      } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "Error finding the meta data key com.melvinia.beacon.SDKAutoInitialise, "
            + "defaulting to false - auto initialising the Beacon SDK")

        // A failed package lookup also counts as enabled.
        true
      }

  companion object {

    fun initDataStore(context: Context): BeaconDatastore {
      val preferences = context.getSharedPreferences("com.melvinia.beacon.prefs", Context.MODE_PRIVATE)

      return PrefsBeaconDatastore(preferences).also {
        // appId is overwritten with the package name on each call.
        it.appId = context.packageName
      }
    }

    fun datastore(): BeaconDatastore {
      return Beacon.getDatastore()
    }
  }
}
