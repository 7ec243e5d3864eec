package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel

/** The model of a ViewComponent: the view itself holds the state. */
class ViewModel : BaseComponentModel<ViewModel>()
