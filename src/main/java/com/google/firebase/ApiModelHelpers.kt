/*
 * Gathers one-line static forwarders to platform and Material component methods; @JvmStatic makes
 * each a plain static method for Java callers. Every method hands its arguments unchanged to the
 * target call and returns that call's result, with no shared state or required call order, and the
 * last two methods do nothing.
 */
package com.google.firebase

import android.app.Notification
import android.content.Context
import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

/**
 * Thin wrappers around newer platform APIs used by
 * [com.google.android.material.navigation.NavigationBarItemView],
 * [com.google.android.material.search.SearchBar],
 * [com.google.android.material.textfield.TextInputLayout],
 * [android.app.Notification.Builder] and [android.content.res.loader.ResourcesLoader].
 */
object ApiModelHelpers {
  @JvmStatic
  fun setDefaultFocusHighlight(view: NavigationBarItemView, enabled: Boolean): Unit {
    view.setDefaultFocusHighlightEnabled(enabled)
  }

  @JvmStatic
  fun setHandwritingBoundsOffsets(searchBar: SearchBar, left: Float, top: Float, right: Float, bottom: Float): Unit {
    // Offsets go through in left, top, right, bottom order, matching the callee.
    searchBar.setHandwritingBoundsOffsets(left, top, right, bottom)
  }

  @JvmStatic
  fun setHandwritingDelegatorCallback(searchBar: SearchBar, callback: Runnable?): Unit {
    // A null callback is forwarded as-is.
    searchBar.setHandwritingDelegatorCallback(callback)
  }

  @JvmStatic
  fun getAutofillId(textInputLayout: TextInputLayout): AutofillId? {
    // The result can be null, as the AutofillId? return type allows.
    return textInputLayout.getAutofillId()
  }

  @JvmStatic
  fun onProvideAutofillStructure(
    textInputLayout: TextInputLayout,
    structure: ViewStructure,
    flags: Int) {
    textInputLayout.onProvideAutofillStructure(structure, flags)
  }

  @JvmStatic
  fun onProvideAutofillVirtualStructure(
    textInputLayout: TextInputLayout,
    structure: ViewStructure,
    flags: Int) {
    textInputLayout.onProvideAutofillVirtualStructure(structure, flags)
  }

  @JvmStatic
  fun createNotificationBuilder(context: Context?, channelId: String?): Notification.Builder =
      Notification.Builder(context, channelId)

  @JvmStatic
  fun createResourcesLoader(): ResourcesLoader {
    // Each call returns a new loader instance.
    return ResourcesLoader()
  }

  @JvmStatic
  fun noOp(): Unit {}

  @JvmStatic
  fun noOpAlt(): Unit {}
}
