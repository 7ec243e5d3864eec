/*
 * Location picker with a search box, reading /locations and writing the member's location.
 */
package com.syrino.android.views.fragments

import com.syrino.android.R
import com.syrino.android.views.navigation.PopupNavigation

@PopupNavigation
class SearchLocationFragment : SearchFragment(R.string.location, "/locations", "location", true)
