package com.syrino.android.views.callbacks

import com.syrino.android.presenters.callbacks.MNAction

/** A screen that decides about back itself; it runs onContinueBack to go on leaving. */
interface OnFragmentBackListener {
    fun onBack(onContinueBack: MNAction?)
}
