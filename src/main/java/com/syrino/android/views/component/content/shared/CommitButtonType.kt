/*
 * Source-retained annotation whose companion holds the two integer commit button types, ICON and
 * TEXT.
 */
package com.syrino.android.views.component.content.shared

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class CommitButtonType {
  companion object {
    const val ICON = 0
    const val TEXT = 1
  }
}
