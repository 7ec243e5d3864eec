/*
 * Segment picker without a search box: one empty-query fetch of /segments sets segmentTitle.
 */
package com.syrino.android.views.fragments

import com.syrino.android.R
import com.syrino.android.views.navigation.PopupNavigation

@PopupNavigation
class SearchSegmentFragment : SearchFragment(R.string.choose_segment, "/segments", "segment", false)
