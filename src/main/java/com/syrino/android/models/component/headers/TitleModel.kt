/*
 * Builds the title bar model through chained setters, which keep certain slots exclusive. A text
 * title and an avatar title replace each other. A left text button clears the left icon. The right
 * icon and the right text button clear each other. isDark comes from colorStyle, and for custom
 * styles from the flag passed to setCustomStyle. The constructor is private, so createFor is the
 * only way to get an instance, and it adds a back button to popup screens.
 */
package com.syrino.android.models.component.headers

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.component.subcomponent.title.AvatarGutterModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.component.subcomponent.title.TextGutterModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation

/**
 * The title bar: a left icon, a title (text or avatar and text) and up to two right icons or a
 * right text button. Colour styles: 2 and 3 dark, from 200 the custom colour, others light.
 */
class TitleModel private constructor() : BaseComponentModel<TitleModel>() {
    /**
     * After any title setter, at most one of title and avatarTitle is non-null.
     */
    var title: TextGutterModel? = null
        private set
    var avatarTitle: AvatarGutterModel? = null
        private set
    var primaryLeft: IconGutterModel? = null
        private set
    /**
     * Set only by setPrimaryLeftTextButton, which also clears primaryLeft.
     */
    var primaryLeftText: TextGutterModel? = null
        private set
    var primaryRight: IconGutterModel? = null
        private set
    /**
     * Independent of the primary right slot: no setter clears it, and setPrimaryRightTextButton
     * leaves it in place.
     */
    var secondaryRight: IconGutterModel? = null
        private set
    var primaryRightText: TextGutterModel? = null
        private set
    var colorStyle = 0
        private set
    /**
     * Used only when colorStyle is 200 or more. setCustomStyle does not change colorStyle, so
     * setColorStyle must also be given such a value for customIsDark to count.
     */
    var customColor = 0
        private set
    var customIsDark = false
        private set
    var cornerStyle = 0
        private set
    var hasShadow = true
        private set

    /**
     * For example, colorStyle 3 gives true and 1 gives false. 250 returns whatever setCustomStyle
     * last stored, or false if it was never called.
     */
    val isDark: Boolean
        get() = if (colorStyle >= 200) customIsDark else colorStyle == 2 || colorStyle == 3

    fun setColorStyle(style: Int): TitleModel {
        colorStyle = style
        return this
    }

    fun setCustomStyle(color: Int, isDark: Boolean): TitleModel {
        customColor = color
        customIsDark = isDark
        return this
    }

    fun setCornerStyle(style: Int): TitleModel {
        cornerStyle = style
        return this
    }

    fun toggleShadow(show: Boolean): TitleModel {
        hasShadow = show
        return this
    }

    @JvmOverloads
    fun setTitle(@StringRes id: Int, listener: MNConsumer<TextGutterModel>? = null): TitleModel {
        title = TextGutterModel(getString(id), listener)
        avatarTitle = null
        return this
    }

    /**
     * This String form never takes a listener.
     */
    fun setTitle(title: String): TitleModel {
        this.title = TextGutterModel(title, null)
        avatarTitle = null
        return this
    }

    /**
     * Clears both title forms, leaving the bar with no title.
     */
    fun clearTitle(): TitleModel {
        title = null
        avatarTitle = null
        return this
    }

    @JvmOverloads
    fun setAvatarTitle(avatarUrl: String, title: String, listener: MNConsumer<AvatarGutterModel>? = null): TitleModel {
        avatarTitle = AvatarGutterModel(avatarUrl, title, listener)
        this.title = null
        return this
    }

    fun setPrimaryLeftAsBack(listener: MNConsumer<IconGutterModel>): TitleModel {
        // The listener decides what back does; createFor passes one that calls
        // FragmentNavigator.handleBackPressed.
        primaryLeft = IconGutterModel(R.drawable.chevron_back_24, listener)
        return this
    }

    /** The app has no drawer: the icon is shown as the screen's mark, without an action. */
    fun setPrimaryLeftAsDrawer(): TitleModel {
        primaryLeft = IconGutterModel(R.drawable.chat_fill_24, null)
        return this
    }

    fun setPrimaryRightIcon(@DrawableRes icon: Int, listener: MNConsumer<IconGutterModel>): TitleModel {
        primaryRight = IconGutterModel(icon, listener)
        primaryRightText = null
        return this
    }

    fun setSecondaryRightIcon(@DrawableRes icon: Int, listener: MNConsumer<IconGutterModel>): TitleModel {
        secondaryRight = IconGutterModel(icon, listener)
        return this
    }

    fun setPrimaryLeftTextButton(@StringRes text: Int, listener: MNConsumer<TextGutterModel>): TitleModel {
        primaryLeftText = TextGutterModel(getString(text), listener)
        primaryLeft = null
        return this
    }

    fun setPrimaryRightTextButton(@StringRes text: Int, listener: MNConsumer<TextGutterModel>): TitleModel {
        primaryRightText = TextGutterModel(getString(text), listener)
        primaryRight = null
        return this
    }

    fun togglePrimaryRightEnabled(enabled: Boolean): TitleModel {
        // Only affects a right text button. With an icon in that slot, primaryRightText is null
        // and the call does nothing. Call it after setPrimaryRightTextButton, because that setter
        // builds a new TextGutterModel whose isEnabled starts as true.
        primaryRightText?.isEnabled = enabled
        return this
    }

    companion object {
        /** A popup screen's bar starts with a back button. */
        @JvmStatic
        fun createFor(fragment: Fragment): TitleModel = TitleModel().apply {
            // The annotation is read from the fragment's runtime class.
            if (fragment.javaClass.isAnnotationPresent(PopupNavigation::class.java)) {
                // The back listener ignores the IconGutterModel it receives and goes straight to
                // the navigator.
                setPrimaryLeftAsBack { FragmentNavigator.handleBackPressed() }
            }
        }
    }
}
