/*
 * Shows one member's profile fetched from the server. Setup adds a title bar and a spinner, then
 * sends a GET for the member id taken from the arguments. On success, the spinner is replaced by
 * an avatar header and a centred bio. On failure, an error dialog is shown and the spinner stays.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.AvatarHeaderComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogUtil
import org.json.JSONObject

/** A member's profile: avatar, name and mini bio, as the server holds them. */
@PopupNavigation
class ProfileFragment : FullComponentFragment() {
    private val header = AvatarHeaderComponent(AvatarHeaderModel())
    private val bio = TextComponent(TextModel()).setHorizontalAlignment(HorizontalAlignmentStyle.CENTER).setStyle(0x305000)

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this)).attachToFragment(this)
        val spinner = PlaceholderComponent.whiteSpinnerPlaceholder()
        addBodyComponent(spinner)
        // Without a userId argument the id falls back to -1, and the request goes to /members/-1.
        NetworkPresenter.call(this, "GET", "/members/${getArgumentSafe("userId", -1L)}", null, { JSONObject(it) }, { member ->
            removeBodyComponent(spinner)
            // optString turns a missing name into an empty string, and trim removes the leftover
            // space. For example, a first name "Sam" with no last name gives "Sam".
            header.model.setTitle("${member.optString("firstName")} ${member.optString("lastName")}".trim())
                .setAvatarUrl(member.optString("avatarUrl"))
            bio.model.setText(member.optString("miniBio"))
            // The header and bio are added only after the response arrives, so they take the
            // spinner's place below the title bar.
            addBodyComponent(header)
            addBodyComponent(bio)
        }, { DialogUtil.showError(it) })
    }

    companion object {
        @JvmStatic
        fun createForUser(userId: Long) = ProfileFragment().apply { HackUtil.attachFragmentArg(this, "userId", userId) }
    }
}
