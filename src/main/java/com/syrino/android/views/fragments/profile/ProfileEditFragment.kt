/*
 * Builds and runs the screen where the current member edits their own profile, with every edit
 * written straight into the shared User.current() object. Edits stay pending there until
 * commitChangesThen sends them or clearChangesAndGoBack drops them, and the Save, Cancel and back
 * paths each end in one of these two. The screen first refreshes the user, then loads the
 * background image, then builds the form with populateForm. populateForm rebuilds the whole
 * container each time, so it runs again after location chip taps and whenever a child screen posts
 * MEMBER_EDITED. componentsByTarget records where each section sits, so a "target" argument passed
 * to create can scroll to that section, and for some targets open its editor, once the form is
 * drawn.
 */
package com.syrino.android.views.fragments.profile

import android.content.Intent
import android.graphics.Bitmap
import android.util.SparseArray

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.EmbeddedLinkData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.asset.RemoteAsset
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.permission.DevicePermissionHandler
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.callbacks.OnFragmentBackListener
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.specialized.CoverButtonComponent
import com.syrino.android.views.dialogs.CoverPhotoDialog
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.dialogs.SSOProfileDialog
import com.syrino.android.views.fragments.CameraFragment
import com.syrino.android.views.fragments.SearchLocationFragment
import com.syrino.android.views.fragments.SearchSegmentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import com.syrino.android.views.utils.DialogUtil

import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmStatic

import timber.log.Timber

@PopupNavigation
class ProfileEditFragment : BaseProfileFragment<ProfileEditFragment>(), OnFragmentBackListener
{
  // Source-only marker for the Int codes accepted as the "target" argument. LOCATION_PICKER is 31
  // rather than the next number, and scrollToEditTarget handles it as LOCATION plus opening the
  // location picker.
  @Retention(AnnotationRetention.SOURCE)
  annotation class EditTarget
  {
    companion object
    {
      const val DEFAULT = 0
      const val MINI_BIO = 1
      const val SEGMENT = 2
      const val LOCATION = 3
      const val LOCATION_PICKER = 31
      const val LINKS = 4
      const val INTRODUCTION = 5
    }
  }

  // Set for one rebuild after a guessed location is confirmed, so the name chip shows a check
  // icon; the 3000 ms delayed rebuild in populateForm clears it again.
  private var showLocationSavedCheck = false
  // Keyed by EditTarget codes, refilled on each populateForm and read by scrollToEditTarget.
  // SparseArray lookup gives null for a section that was never added, such as SEGMENT when its
  // feature is off.
  private val componentsByTarget = SparseArray<BaseComponent<*, *>>()
  // Read once, when the fragment is constructed, so it keeps its starting value for the life of
  // this screen even after the guess is saved.
  private val initialGuessedLocation = User.current().hasGuessedLocation

  override fun onSetupComponents()
  {
    super.onSetupComponents()

    // A spinner fills the empty container until the refresh ends; populateForm removes it.
    clearMainContainer()
    addSpinnerPlaceholder()

    setTitleLeftButton(R.string.cancel) {
      Timber.d("Cancel Title Button Clicked")
      confirmDiscardChanges(true)
    }

    setTitleRightButton(R.string.save, true) {
      Timber.d("Save Title Button Clicked")
      commitChangesThen { finishSaveSuccess() }
    }

    // The pickers, the links editor and the camera hand their edits back; the form then shows them.
    parentFragmentManager.setFragmentResultListener(MEMBER_EDITED, this) { _, _ -> populateForm(User.current()) }

    // The form is built only after the current user is refreshed. On failure an error dialog
    // appears, and dismissing it leaves the screen.
    User.current().refresh(this, { populateUi() }, { showRefreshError(it) })
  }

  private fun finishSaveSuccess()
  {
    clearChangesAndGoBack()
    ToastUtil.showSuccess(R.string.view_profile_saved)
  }

  private fun populateUi()
  {
    Timber.d("Refreshed Current User. Populating UI...")

    // The form is built whether or not the background loads; only the success path also sets the
    // header image.
    RemoteAsset.asyncLoadBitmap(this, User.current().backgroundImageUrl,
        { applyBackgroundBitmap(it) },
        { onBackgroundLoadFailed() })
  }

  private fun applyBackgroundBitmap(bitmap: Bitmap)
  {
    setBackgroundImage(bitmap)
    populateForm(User.current())
  }

  private fun onBackgroundLoadFailed()
  {
    Timber.w("Could not load user's background image.")
    populateForm(User.current())
  }

  private fun showRefreshError(error: CommandError)
  {
    Timber.e("Failed to refresh current user: ${error.message}")
    DialogUtil.showError(error) { navigateBack() }
  }

  private fun navigateBack()
  {
    FragmentNavigator.handleBackPressed()
  }

  // Called on back navigation. With nothing pending it continues at once; otherwise it asks
  // whether to save first.
  override fun onBack(onContinueBack: MNAction?)
  {
    if (User.current().isDirty)
    {
      DialogHelper.showSaveConfirmDialog { onBackSaveConfirmed(onContinueBack, it) }
    }
    else
    {
      MNCallback.safeInvoke(onContinueBack)
    }
  }

  // The dialog result carries a boolean "save" extra, and a missing extra counts as false. Saving
  // continues back only after a successful commit, so on failure the user stays here. Declining
  // drops pending edits before continuing.
  private fun onBackSaveConfirmed(onContinueBack: MNAction?, result: Intent)
  {
    if (result.getBooleanExtra("save", false))
    {
      commitChangesThen { MNCallback.safeInvoke(onContinueBack) }
    }
    else
    {
      User.current().clearChanges()
      MNCallback.safeInvoke(onContinueBack)
    }
  }

  // Rebuilds every component from scratch, reading current values from user, so it is safe to call
  // again after any change. Each field's listener writes typed text back into user.
  private fun populateForm(user: User)
  {
    removeSpinnerPlaceholder()
    clearMainContainer()

    // A picked but unsaved avatar takes priority over the stored avatar URL; both open the same
    // avatar editor.
    if (user.hasNewAvatar())
    {
      addAvatar(user.newAvatar)
              .setOnClickListener { onAvatarClicked(it) }
    }
    else
    {
      addAvatar(user.avatarUrl)
              .setOnClickListener { onDefaultAvatarClicked(it) }
    }

    // In SSO communities the name is read-only text, and a link tap in it opens the SSO profile
    // dialog.
    if (Community.current().isSSO)
    {
      addText(user.fullName, 2097184, HorizontalAlignmentStyle.CENTER)
              .setOnLinkClickedListener { _, _ -> onSsoLinkClicked() }
    }
    else
    {
      addSplitEditField(
          R.string.first_name, R.string.last_name,
          user.firstName, user.lastName,
          { _, firstName -> user.firstName = firstName },
          { _, lastName -> user.lastName = lastName })
    }

    addMainContainerComponent(
        CoverButtonComponent()
                .withTopMarginRes(R.dimen.pixel_16dp)
                .setOnClickListener { onCoverClicked(it) }
    )

    // The mini bio is read-only only when the community is SSO and locks it; only the editable
    // field is registered for scrolling.
    if (Community.current().isSSO && Community.current().isSSOMiniBioLocked)
    {
      addText(user.miniBio, 3145728, HorizontalAlignmentStyle.CENTER)
              .withTopMarginRes(R.dimen.pixel_32dp)
              .setOnClickListener { onSsoBioClicked(it) }
    }
    else
    {
      val component = addEditField(
          R.string.mini_bio, R.string.mini_bio, true, user.miniBio,
          { _, miniBio -> user.miniBio = miniBio })
      componentsByTarget.put(EditTarget.MINI_BIO, component)
    }

    if (Community.current().isFeatureEnabled(111))
    {
      val chipList = ArrayList<BadgeModel>()
      // The group holds the current segment chip, if there is one, then a pencil chip; tapping
      // either chip opens the segment picker.
      if (user.hasSegment())
      {
        chipList.add(BadgeModel.createProfileButtonBadge(title = user.segmentTitle))
      }
      chipList.add(BadgeModel.createProfileButtonBadge(icon = R.drawable.pencil_24))

      val component = addBadgeGroup(
          Community.current().segmentSiloName,
          *chipList.toTypedArray())
      {
        onSegmentBadgeClicked(it)
      }

      componentsByTarget.put(EditTarget.SEGMENT, component)
    }

    if (Community.current().isFeatureEnabled(10))
    {
      val chipList = ArrayList<BadgeModel>()
      var locationNameBadge: BadgeModel? = null
      val addOrEditLocationBadge: BadgeModel
      var deleteLocationBadge: BadgeModel? = null

      // With a location the group holds name, edit and delete chips. Without one it holds only an
      // add chip, so locationNameBadge and deleteLocationBadge stay null.
      if (user.hasLocation())
      {
        // A guessed location shows grey with a question icon. A confirmed one shows in colour with
        // the location icon, or with a check while showLocationSavedCheck is set.
        locationNameBadge = if (user.hasGuessedLocation)
        {
          BadgeModel.createProfileButtonBadge(
              icon = R.drawable.poll_question_circle_16,
              title = user.location,
              textColor = getColor(R.color.grey_5))
        }
        else
        {
          val icon = if (showLocationSavedCheck) R.drawable.check_32 else R.drawable.location_fill_16
          BadgeModel.createProfileButtonBadge(
              icon = icon,
              title = user.location,
              textColor = getColor(R.color.color_5))
        }
        chipList += locationNameBadge

        addOrEditLocationBadge = BadgeModel.createProfileButtonBadge(
            icon = R.drawable.pencil_16,
            textColor = getColor(R.color.grey_5))
        chipList += addOrEditLocationBadge

        deleteLocationBadge = BadgeModel.createProfileButtonBadge(
            icon = R.drawable.trash_16,
            textColor = getColor(R.color.grey_5))
        chipList += deleteLocationBadge
      }
      else
      {
        addOrEditLocationBadge = BadgeModel.createProfileButtonBadge(
            icon = R.drawable.add_16,
            textColor = getColor(R.color.white))
        chipList += addOrEditLocationBadge
      }

      val component = addBadgeGroup(R.string.location, *chipList.toTypedArray()) {
        // Chips are matched by equality against the badges built above. The null name and delete
        // badges match nothing when there is no location.
        when (it)
        {
          locationNameBadge ->
          {
            // Tapping the name acts only on a guessed location. It saves the guess, rebuilds with
            // the check icon, and rebuilds again 3000 ms later with the normal icon.
            if (user.hasGuessedLocation)
            {
              user.saveGuessedLocation()
              showLocationSavedCheck = true
              populateForm(user)

              // Show the check mark briefly, then return to the regular location icon
              runWithDelay({
                showLocationSavedCheck = false
                populateForm(user)
              }, 3000L)
            }
          }
          addOrEditLocationBadge -> launchLocationEditor()
          // Clears the location on the pending user and rebuilds, so the group now shows only the
          // add chip.
          deleteLocationBadge    ->
          {
            user.clearLocationData()
            populateForm(user)
          }
        }
      }
      componentsByTarget.put(EditTarget.LOCATION, component)

      // Uses the value captured at construction, not user.hasGuessedLocation, so the note stays
      // after the guess is confirmed.
      if (user.hasLocation() && initialGuessedLocation)
      {
        addText(
            R.string.guessed_location_info,
            4214784)
      }
    }

    val personalLinks: List<EmbeddedLinkData> = user.personalLinks!!
    componentsByTarget.put(EditTarget.LINKS, addPersonalLinks(personalLinks, true, true))

    val component = addEditField(
        R.string.introduction, R.string.introduction,
        true, user.introductionText,
        { _, introductionText -> user.introductionText = introductionText })
        .withBottomMarginRes(R.dimen.pixel_40dp)
    componentsByTarget.put(EditTarget.INTRODUCTION, component)

    renderAndPopulate()

    // The target is read only after the form exists. It is then removed from the arguments, so
    // later rebuilds from MEMBER_EDITED or location taps don't scroll again.
    @EditTarget val target = getArgumentSafe("target", EditTarget.DEFAULT)

    scrollToTarget(target)
    arguments?.remove("target")
  }

  private fun onAvatarClicked(it: StackedAvatarComponent)
  {
    launchAvatarEditor()
  }

  private fun onDefaultAvatarClicked(it: StackedAvatarComponent)
  {
    launchAvatarEditor()
  }

  private fun onSsoLinkClicked()
  {
    launchSsoEditor()
  }

  private fun onCoverClicked(it: CoverButtonComponent)
  {
    launchCoverPhotoEditor()
  }

  private fun onSsoBioClicked(it: TextComponent)
  {
    launchSsoEditor()
  }

  private fun onSegmentBadgeClicked(it: BadgeModel)
  {
    launchSegmentEditor()
  }

  private fun launchSsoEditor()
  {
    Timber.d("Launching SSO Profile Editor...")

    FragmentNavigator.showDialog(SSOProfileDialog.create(true))
  }

  private fun launchAvatarEditor()
  {
    Timber.d("Launching Avatar Photo Editor...")

    // When an SSO community locks the avatar, the SSO dialog opens instead. Otherwise the camera
    // opens only once CAMERA permission is granted, and a denial does nothing.
    if (Community.current().isSSO && Community.current().isSSOAvatarLocked)
    {
      launchSsoEditor()
    }
    else
    {
      DevicePermissionHandler.handlePermission({ onAvatarPermissionResult(it) }, DevicePermissionHandler.Permission.CAMERA)
    }
  }

  private fun onAvatarPermissionResult(isGranted: Boolean)
  {
    if (isGranted)
    {
      FragmentNavigator.showFragment(CameraFragment.createForSession(false))
    }
  }

  private fun launchCoverPhotoEditor()
  {
    Timber.d("Launching Cover Photo Editor...")

    val dialog = CoverPhotoDialog()
    dialog.addOnDismissListener { onCoverDialogDismissed(it) }
    FragmentNavigator.showDialog(dialog)
  }

  // Shows the pending background on the header: an uploaded one first, else a canned one. With
  // neither, the header stays unchanged.
  private fun onCoverDialogDismissed(result: Intent?)
  {
    if (User.current().hasNewBackground())
    {
      setBackgroundImage(User.current().newBackground)
    }
    else if (User.current().hasNewCannedBackground())
    {
      setBackgroundImage(User.current().newCannedBackground)
    }
  }

  private fun launchSegmentEditor()
  {
    Timber.d("Launching Segment Editor...")

    val fragment = SearchSegmentFragment().apply { saveOnServer = false }
    FragmentNavigator.showFragment(fragment)
  }

  private fun launchLocationEditor()
  {
    Timber.d("Launching Location Editor...")

    val fragment = SearchLocationFragment().apply { saveOnServer = false }
    FragmentNavigator.showFragment(fragment)
  }

  private fun scrollToTarget(@EditTarget target: Int)
  {
    // Scrolling starts 300 ms after the form is built. SEGMENT, LOCATION_PICKER and LINKS wait
    // another 300 ms to open their editor, so that editor appears about 600 ms after the build.
    runWithDelay({ scrollToEditTarget(target) }, 300L)
  }

  private fun scrollToEditTarget(@EditTarget target: Int)
  {
    // DEFAULT and any unlisted code match no branch, so nothing scrolls and only the argument is
    // removed.
    when (target)
    {
      EditTarget.MINI_BIO ->
      {
        Timber.d("Scrolling to Mini Bio...")
        scrollToComponent(componentsByTarget[EditTarget.MINI_BIO], true)
      }
      EditTarget.SEGMENT ->
      {
        Timber.d("Scrolling to Segment...")
        scrollToComponent(componentsByTarget[EditTarget.SEGMENT], true)
        runWithDelay({ launchSegmentEditor() }, 300L)
      }
      EditTarget.LOCATION_PICKER ->
      {
        Timber.d("Scrolling to Location, then going into Location Picker...")
        scrollToComponent(componentsByTarget[EditTarget.LOCATION], true)
        runWithDelay({ launchLocationEditor() }, 300L)
      }
      EditTarget.LINKS ->
      {
        Timber.d("Scrolling to Personal Links, then going into Personal Links Editor...")
        scrollToComponent(componentsByTarget[EditTarget.LINKS], true)
        runWithDelay({ launchPersonalLinksEditor() }, 300L)
      }
      EditTarget.INTRODUCTION ->
      {
        Timber.d("Scrolling to Introduction...")
        scrollToComponent(componentsByTarget[EditTarget.INTRODUCTION], true)
      }
      EditTarget.LOCATION ->
      {
        Timber.d("Scrolling to Location...")
        scrollToComponent(componentsByTarget[EditTarget.LOCATION], true)
      }
    }

    removeArgumentSafe("target")
  }

  private fun launchPersonalLinksEditor()
  {
    PersonalLinksEditFragment.create().show()
  }

  // Cancel passes askForSave = true. With false, or with nothing pending, edits are dropped and
  // the screen closes without asking.
  private fun confirmDiscardChanges(askForSave: Boolean)
  {
    if (User.current().isDirty && askForSave)
    {
      DialogHelper.showSaveConfirmDialog { onDiscardConfirmResult(it) }
    }
    else
    {
      clearChangesAndGoBack()
    }
  }

  // A successful save also closes the screen, through discardAndClose. A declined save drops the
  // edits and closes.
  private fun onDiscardConfirmResult(result: Intent)
  {
    if (result.getBooleanExtra("save", false))
    {
      commitChangesThen { discardAndClose() }
    }
    else
    {
      clearChangesAndGoBack()
    }
  }

  private fun discardAndClose()
  {
    clearChangesAndGoBack()
  }

  // A blocking loading dialog covers the commit, and both outcomes close it. On failure onSuccess
  // never runs, so the screen stays open and nothing here clears the edits.
  private fun commitChangesThen(onSuccess: MNAction)
  {
    LoadingDialog.showDark()
    User.current().commitChanges(this, { onCommitSuccess(onSuccess) }, { showCommitError(it) })
  }

  // Runs onSuccess first and closes the loading dialog afterwards.
  private fun onCommitSuccess(onSuccess: MNAction)
  {
    Timber.d("Successfully committed the user changes")
    MNCallback.safeInvoke(onSuccess)
    LoadingDialog.close()
  }

  private fun showCommitError(it: CommandError)
  {
    Timber.e("Failed to commit the user changes: ${it.message}")
    DialogUtil.showError(it)
    LoadingDialog.close()
  }

  // Drops the pending edits from the shared user before leaving, so later readers of
  // User.current() don't see unsaved values.
  private fun clearChangesAndGoBack()
  {
    User.current().clearChanges()
    FragmentNavigator.handleBackPressed()
  }

  companion object
  {
    /** The result a screen opened from the form hands back after editing the member. */
    const val MEMBER_EDITED = "member_edited"

    // JvmOverloads gives Java callers a no-argument create() that uses DEFAULT. The target is
    // stored as the "target" fragment argument that populateForm reads.
    @JvmStatic
    @JvmOverloads
    fun create(@EditTarget target: Int = EditTarget.DEFAULT): ProfileEditFragment
    {
      val fragment = ProfileEditFragment()
      HackUtil.attachFragmentArg(fragment, "target", target)
      return fragment
    }

  }
}
