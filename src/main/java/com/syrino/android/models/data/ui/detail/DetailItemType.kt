/*
 * Source-only annotation whose Int constants label detail item kinds, with -1 kept for an unknown
 * kind.
 */
package com.syrino.android.models.data.ui.detail

@Retention(AnnotationRetention.SOURCE)
annotation class DetailItemType
{
    companion object
    {
        const val UNKNOWN = -1
        const val CONTENT = 0
        const val COMMENT = 1
        const val PAGER = 2
        const val REPLY_BUTTON = 3
    }
}
