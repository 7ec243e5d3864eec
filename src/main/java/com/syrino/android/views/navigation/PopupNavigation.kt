package com.syrino.android.views.navigation

/** The screen opens on top of the current one, which stays below it. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PopupNavigation
