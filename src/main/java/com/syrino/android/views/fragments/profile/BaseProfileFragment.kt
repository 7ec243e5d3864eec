/*
 * Builds profile screens on a fixed frame. Setup attaches a title bar, then adds a cover image and
 * one main container with horizontal margins to the body. Subclasses fill that container through
 * the add helpers; each one builds a component, appends it with addMainContainerComponent and
 * returns it for further chaining. All edit fields come from one factory that sets the input type,
 * style and change handler, and renderAndPopulate redraws the container after changes.
 */
package com.syrino.android.views.fragments.profile

import android.graphics.Bitmap
import android.text.InputType
import android.widget.ImageView
import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.component.generic.SplitContainerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.json.data.EmbeddedLinkData
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.BadgeFlowComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.component.generic.LinkComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment

/**
 * A profile screen: a cover image over a main container that the screen fills with its builders,
 * and a title bar with a text button on each side.
 */
abstract class BaseProfileFragment<T : BaseProfileFragment<T>> : FullComponentFragment() {
    /**
     * Created together with the fragment, so title buttons can be set on it before setup attaches
     * the bar.
     */
    private val titleModel = TitleModel.createFor(this)
    /**
     * Lazy because requireContext throws while the fragment is not attached, so the first use of
     * cover has to come after attachment.
     */
    private val cover by lazy { ViewComponent(ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP }) }
    private val mainContainer = ContainerComponent(ContainerModel()).withHorizontalMarginsRes(R.dimen.pixel_16dp)
    /**
     * One spinner instance is shared by every call to addSpinnerPlaceholder.
     */
    private val spinner = PlaceholderComponent.whiteSpinnerPlaceholder()

    override fun onSetupComponents() {
        TitleComponent(titleModel).attachToFragment(this)
        addBodyComponent(cover)
        addBodyComponent(mainContainer)
    }

    /**
     * markDirty makes the title bar redraw with the new button.
     */
    fun setTitleLeftButton(@StringRes text: Int, onClick: () -> Unit) = titleModel.setPrimaryLeftTextButton(text) { onClick() }.markDirty()

    fun setTitleRightButton(@StringRes text: Int, enabled: Boolean, onClick: () -> Unit) =
        titleModel.setPrimaryRightTextButton(text) { onClick() }.togglePrimaryRightEnabled(enabled).markDirty()

    fun setBackgroundImage(bitmap: Bitmap?) {
        cover.view.setImageBitmap(bitmap)
        // The cover height is always half of the pixel_240dp dimension, whatever the bitmap's
        // size. For example, if that dimension is 480px on a device, the cover is 240px high, and
        // CENTER_CROP fills that strip.
        cover.view.layoutParams.height = resources.getDimensionPixelSize(R.dimen.pixel_240dp) / 2
        cover.view.requestLayout()
    }

    fun clearMainContainer() = mainContainer.removeAllChildren()

    fun addSpinnerPlaceholder() = addMainContainerComponent(spinner)

    /**
     * Empties the whole main container, so any component added alongside the spinner is removed
     * too.
     */
    fun removeSpinnerPlaceholder() = clearMainContainer()

    /**
     * Returns the component with its own type, so callers can keep chaining its setters.
     */
    fun <C : BaseComponent<*, *>> addMainContainerComponent(component: C): C = component.also { mainContainer.addChild(it) }

    fun addAvatar(url: String?): StackedAvatarComponent = addMainContainerComponent(StackedAvatarComponent(StackedAvatarModel().apply {
        size = 96
        // A null url becomes an empty string.
        leadingAvatar = Avatar().apply { avatarUrl = url.orEmpty() }
    }).setHorizontalAlignment(HorizontalAlignmentStyle.CENTER).withTopMarginRes(R.dimen.pixel_16dp))

    fun addText(text: String, style: Int, alignment: Int): TextComponent =
        addMainContainerComponent(TextComponent(TextModel().setText(text)).setStyle(style).setHorizontalAlignment(alignment))

    /**
     * Variant for string resources that aligns the text to the start.
     */
    fun addText(@StringRes text: Int, style: Int): TextComponent = addText(getString(text), style, HorizontalAlignmentStyle.START)

    private fun editField(@StringRes title: Int, @StringRes hint: Int, multiline: Boolean, value: String, onChanged: (EditComponent, String) -> Unit) =
        EditComponent(EditModel().setTitleText(title).setHintText(hint).setInputText(value)).apply {
            // Text starts each sentence with a capital. When multiline is false the last term is
            // 0, which leaves the flags unchanged.
            setInputStyle(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or if (multiline) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0)
            setStyle(21)
            setTextChangeHandler(onChanged)
        }

    fun addEditField(@StringRes title: Int, @StringRes hint: Int, multiline: Boolean, value: String, onChanged: (EditComponent, String) -> Unit): EditComponent =
        addMainContainerComponent(editField(title, hint, multiline, value, onChanged)).withTopMarginRes(R.dimen.pixel_16dp)

    /** Two fields side by side. */
    fun addSplitEditField(
        @StringRes leftTitle: Int, @StringRes rightTitle: Int, leftValue: String, rightValue: String,
        onLeftChanged: (EditComponent, String) -> Unit, onRightChanged: (EditComponent, String) -> Unit
    ): SplitContainerComponent {
        val split = addMainContainerComponent(SplitContainerComponent(SplitContainerModel().setColumnWidth(101)))
        // Each half is built by the same factory, using its title as the hint as well, and is
        // never multiline.
        split.setLeftComponent(editField(leftTitle, leftTitle, false, leftValue, onLeftChanged))
        split.setRightComponent(editField(rightTitle, rightTitle, false, rightValue, onRightChanged))
        return split
    }

    fun addBadgeGroup(title: String, vararg badges: BadgeModel, onClick: (BadgeModel) -> Unit): BadgeFlowComponent {
        // The group's title goes into the main container as its own text component, just above the
        // badges.
        addText(title, 0x30, HorizontalAlignmentStyle.START).withTopMarginRes(R.dimen.pixel_16dp)
        // Null badges from the listener are dropped, so onClick always gets a badge.
        return addMainContainerComponent(BadgeFlowComponent.create(*badges).setOnBadgeClickListener { badge -> badge?.let(onClick) })
    }

    /**
     * onClick has to be passed by name because it follows a vararg parameter.
     */
    fun addBadgeGroup(@StringRes title: Int, vararg badges: BadgeModel, onClick: (BadgeModel) -> Unit) = addBadgeGroup(getString(title), *badges, onClick = onClick)

    /** A row per link (and one to add a link when editable); a tap opens the links editor. */
    fun addPersonalLinks(links: List<EmbeddedLinkData>, editable: Boolean, showTitle: Boolean): ContainerComponent {
        // The title, the link rows and the optional add row go into a separate container, which is
        // then appended to the main container as one block.
        val container = ContainerComponent(ContainerModel()).withTopMarginRes(R.dimen.pixel_16dp)
        if (showTitle) container.addChild(TextComponent(TextModel().setText(getString(R.string.personal_links))).setStyle(0x30))
        // Each link shows its title above its URL, and the add row comes last only when editable
        // is true. For example, two links with editable true give three rows.
        val rows = links.map { LinkModel().setLeftIconLink().setTitle(it.title).setSubtitle(it.url) } +
            if (editable) listOf(LinkModel().setLeftIconResId(R.drawable.add_16).setTitle(R.string.add_link)) else emptyList()
        // Every row, the add row included, opens the same links editor no matter which one is
        // tapped.
        rows.forEach { row ->
            container.addChild(LinkComponent(row.setRightIconChevronForward()).setOnClickListener { PersonalLinksEditFragment.create().show() })
        }
        return addMainContainerComponent(container)
    }

    fun renderAndPopulate() = mainContainer.renderAndPopulate()

    fun scrollToComponent(component: BaseComponent<*, *>?, animate: Boolean) {
        // Nothing happens when the component or its root view is null.
        component?.rootView?.let { scrollToView(it) }
    }

    fun runWithDelay(action: () -> Unit, delayMs: Long) {
        // If there is no view, nothing is scheduled. isViewAvailable is checked again when the
        // action fires, because the view may be gone by then.
        view?.postDelayed({ if (isViewAvailable()) action() }, delayMs)
    }
}
