/*
 * Renders a circular avatar image in a ConstraintLayout, with three overlays: an activity
 * indicator, a smaller bordered avatar and a presence dot. State is split between two models.
 * styleModel holds the size and indicator color styles and is applied by refreshStyle. dataModel
 * holds the image URLs, the indicator count and presence tracking, and is applied by refreshData.
 * Each public setter writes one model field and then re-runs the matching refresh. Presence
 * changes arrive through a callback that refreshData registers with Presence while tracking is on
 * and removes when tracking is turned off.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.syrino.android.R
import com.syrino.android.extensions.centerInParent
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.load
import com.syrino.android.extensions.toBottomRight
import com.syrino.android.extensions.toColorStateList
import com.syrino.android.extensions.toggleShowGone
import com.syrino.android.extensions.updateConstraints
import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.json.data.PresenceData
import com.syrino.android.models.json.data.ThemeData
import com.syrino.android.models.view.AvatarStyleModel
import com.syrino.android.presenters.callbacks.MNConsumer
import timber.log.Timber

class AvatarView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    //region Members
    private val activityIndicator: IndicatorView
    private val avatarIcon: IconView
    private val miniAvatarIcon : IconView
    private val presenceIndicator : IndicatorView
    // Records whether presenceCallback is currently registered with Presence, so refreshData
    // registers it at most once and unregisters only what it registered.
    private var presenceRegistered : Boolean = false
    // Held in a val so the same instance is passed to both registerCallback and
    // unregisterCallback.
    private val presenceCallback = MNConsumer<PresenceData> { onPresenceChanged(it) }

    var styleModel: AvatarStyleModel
    var dataModel: Avatar
    //endregion Members

    //!! START INIT
    init {
        activityIndicator = IndicatorView(context).apply {
            id = R.id.avatar_indicator
        }

        avatarIcon = IconView(context).apply {
            id = R.id.avatar
            // The shape's corners are rounded at half the bounds, so a square icon is drawn as a
            // circle.
            shapeAppearanceModel = createAvatarShape()
        }

        miniAvatarIcon = IconView(context).apply {
            id = R.id.avatar_mini
            shapeAppearanceModel = createAvatarShape()
            // The 1dp padding and the 3dp grey stroke draw a ring that separates the mini avatar
            // from the main avatar it overlaps.
            setContentPadding(
                getDp(R.dimen.pixel_1dp),
                getDp(R.dimen.pixel_1dp),
                getDp(R.dimen.pixel_1dp),
                getDp(R.dimen.pixel_1dp))
            strokeWidth = getDp(R.dimen.pixel_3dp).toFloat()
            strokeColor = getColor(R.color.grey_1).toColorStateList()
        }

        presenceIndicator = IndicatorView(context).apply {
            id = R.id.avatar_presence
        }

        // Both models must be assigned before setSize below, because setSize writes to styleModel
        // and refreshStyle reads it.
        styleModel = AvatarStyleModel()
        dataModel = Avatar()

        // Children are added in drawing order, so the mini avatar and presence dot drawn later sit
        // on top of the avatar. Their ids are set above so the constraints can refer to them.
        addView(avatarIcon)
        addView(activityIndicator)
        addView(miniAvatarIcon)
        addView(presenceIndicator)

        val a = context
            .obtainStyledAttributes(attrs, R.styleable.AvatarView, defStyleAttr, defStyleRes)

        // Defaults to 40, one of the four sizes refreshStyle handles.
        val size = a.getInt(R.styleable.AvatarView_size, 40)

        a.recycle()

        setSize(size)

        updateConstraints {
            it.centerInParent(R.id.avatar)
            it.centerVertically(R.id.avatar_indicator, R.id.avatar)
            // Both horizontal sides of the indicator are tied to the avatar's left edge, which
            // centers the indicator on that edge so it half overlaps the avatar.
            it.connect(R.id.avatar_indicator, ConstraintSet.LEFT, R.id.avatar, ConstraintSet.LEFT)
            it.connect(R.id.avatar_indicator, ConstraintSet.RIGHT, R.id.avatar, ConstraintSet.LEFT)
            // All three overlays start gone. refreshData shows them according to dataModel.
            activityIndicator.toggleShowGone(false, it)

            it.toBottomRight(R.id.avatar_mini, R.id.avatar)
            miniAvatarIcon.toggleShowGone(false, it)

            // Shares the bottom-right anchor with the mini avatar, which is why refreshData hides
            // the dot when a mini avatar is shown.
            it.toBottomRight(R.id.avatar_presence, R.id.avatar)
            presenceIndicator.toggleShowGone(false, it)
        }
    }
    //!! END INIT

    private fun onPresenceChanged(event : PresenceData) {
        // Events for any other member id, or events arriving while tracking is off, are ignored.
        if(dataModel.trackForPresence && dataModel.id == event.id) {
            refreshData()
        }
    }

    fun setSize(size: Int) {
        styleModel.size = size
        refreshStyle()
    }

    @JvmOverloads
    fun setActivityIndicatorColorStyle(colorStyle: Int, theme: ThemeData? = null) {
        styleModel.activityIndicatorColorStyle = colorStyle
        styleModel.activityIndicatorTheme = theme
        refreshStyle()
    }

    @JvmOverloads
    fun setPresenceColorStyle(colorStyle: Int, theme: ThemeData? = null) {
        styleModel.presenceIndicatorColorStyle = colorStyle
        styleModel.presenceIndicatorTheme = theme
        refreshStyle()
    }

    fun refreshStyle() {
        // Maps the avatar size to a mini avatar size: 40→16, 56→24, 64→24, 96→32. Any other value
        // only logs a warning and leaves both icon sizes unchanged, but the indicator color styles
        // below are still applied.
        when(styleModel.size) {
            40 -> {
                avatarIcon.setIconSize(40)
                miniAvatarIcon.setIconSize(16)
            }

            56 -> {
                avatarIcon.setIconSize(56)
                miniAvatarIcon.setIconSize(24)
            }

            64 -> {
                avatarIcon.setIconSize(64)
                miniAvatarIcon.setIconSize(24)
            }

            96 -> {
                avatarIcon.setIconSize(96)
                miniAvatarIcon.setIconSize(32)
            }

            else -> Timber.w("Unsupported Size Type Specified: ${styleModel.size}")
        }

        activityIndicator.setColorStyle(styleModel.activityIndicatorColorStyle)
        // A null theme skips setThemeContext, so the indicator keeps whatever theme it was given
        // before.
        styleModel.activityIndicatorTheme?.let { activityIndicator.setThemeContext(it) }

        presenceIndicator.setColorStyle(styleModel.presenceIndicatorColorStyle)
        styleModel.presenceIndicatorTheme?.let { presenceIndicator.setThemeContext(it) }
    }

    fun setAvatarUrl(avatarUrl: String) {
        dataModel.avatarUrl = avatarUrl
        refreshData()
    }

    fun setMiniAvatarUrl(avatarUrl: String) {
        dataModel.miniAvatarUrl = avatarUrl
        refreshData()
    }

    fun clearMiniAvatar() {
        dataModel.clearMiniAvatar()
        refreshData()
    }

    fun toggleActivityIndicator(show: Boolean) {
        dataModel.showActivityIndicator = show
        refreshData()
    }

    fun setActivityIndicatorCount(activityIndicatorCount: Int) {
        dataModel.activityIndicatorCount = activityIndicatorCount
        refreshData()
    }

    fun clearActivityIndicatorCount() {
        dataModel.resetIndicatorCount()
        refreshData()
    }

    fun registerPresenceMonitoring(memberId : Long) {
        dataModel.trackMemberPresence(memberId)
        refreshData()
    }

    fun unregisterPresenceMonitoring() {
        dataModel.togglePresenceTracking(false)
        refreshData()
    }

    fun refreshData() {
        updateConstraints {
            activityIndicator.toggleShowGone(dataModel.showActivityIndicator, it)
            // With no count, the indicator is set to count 0, style 0 and size 3. Otherwise it
            // uses style 1 and size 0, and carries the count.
            if (dataModel.isActivityIndicatorZero()) {
                activityIndicator.setCount(0)
                activityIndicator.setStyle(0)
                activityIndicator.setSize(3)
            } else {
                activityIndicator.setStyle(1)
                activityIndicator.setCount(dataModel.activityIndicatorCount)
                activityIndicator.setSize(0)
            }
        }

        if (dataModel.hasAvatarUrl) {
            // The image load is reissued on every refreshData call, including calls from unrelated
            // setters and presence events.
            avatarIcon.load(dataModel.avatarUrl)
        }

        if (dataModel.hasMiniAvatarUrl) {
            miniAvatarIcon.load(dataModel.miniAvatarUrl)
            updateConstraints {
                miniAvatarIcon.toggleShowGone(true, it)
                // The presence block below runs afterwards and sets the dot's final visibility
                // whenever tracking is on.
                presenceIndicator.toggleShowGone(false, it)
            }
        } else {
            updateConstraints {
                miniAvatarIcon.toggleShowGone(false, it)
            }
        }

        if(dataModel.trackForPresence) {
            updateConstraints {
                // The dot is visible only while Presence reports dataModel.id as online.
                presenceIndicator.toggleShowGone(Presence.isMemberOnline(dataModel.id), it)
            }

            if(!presenceRegistered) {
                Presence.registerCallback(presenceCallback)
                presenceRegistered = true
            }
        } else {
            updateConstraints {
                presenceIndicator.toggleShowGone(false, it)
            }

            if(presenceRegistered) {
                // Stops presence events once tracking is switched off, so onPresenceChanged no
                // longer refreshes this view.
                Presence.unregisterCallback(presenceCallback)
                presenceRegistered = false
            }
        }
    }

    // Re-applies both models, for use after a model has been changed directly instead of through
    // the setters.
    fun refresh() {
        refreshStyle()
        refreshData()
    }

    //!! START HELPERS
    private fun createAvatarShape(): ShapeAppearanceModel {
        return ShapeAppearanceModel
            .builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(RelativeCornerSize(0.5f))
            .build()
    }
    //!! END HELPERS
}
