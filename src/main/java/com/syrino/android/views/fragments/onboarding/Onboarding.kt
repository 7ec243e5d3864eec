package com.syrino.android.views.fragments.onboarding

/**
 * Sign-up in progress. This part of the app has no sign-up flow, so onboarding is never active
 * and holds no credentials.
 */
object Onboarding {
    class Credentials(val fullName: String)

    val isActive: Boolean
        get() = credentials != null

    private var credentials: Credentials? = null

    @JvmStatic
    fun getUserCredentials(): Credentials = credentials!!
}
