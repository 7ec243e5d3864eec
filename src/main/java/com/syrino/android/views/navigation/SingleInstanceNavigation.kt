package com.syrino.android.views.navigation

/** At most one screen of this class is on the stack: opening another replaces it. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SingleInstanceNavigation
