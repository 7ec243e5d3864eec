package com.syrino.android.models

import java.io.Serializable

/** What a screen keeps of itself across re-creation. */
open class FragmentModel : Serializable
