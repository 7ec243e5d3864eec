/*
 * Bug-report form shown inside a parent MBDialog, with title and description fields, an optional
 * screenshot preview, a user chooser and a submit button in the title bar. On creation it restores
 * the last chosen user from SharedPrefUtil and loads the user list through JiraFiler behind a
 * loading dialog, then focuses the title. Submit is enabled only while a user id is set and the
 * title is not blank. Submitting saves the user, builds a BugReport through BugReport.generate,
 * files it through JiraFiler.fileBug and, on success, dismisses the parent dialog. Two flags block
 * overlapping requests and are cleared on both the success and the error path.
 */
package com.syrino.android.views.dialogs.bugreporter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.databinding.BugReportFragmentBinding
import com.syrino.android.managers.app.AppUtil
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.component.subcomponent.title.TextGutterModel
import com.syrino.android.models.data.BugReport
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.json.data.jira.JiraObjectData
import com.syrino.android.models.json.data.jira.JiraUserData
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.integration.JiraFiler
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.dialogs.MBDialog
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.utils.DialogUtil

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

class BugReporterFragment : MBFragment() {
    /**
     * Both stay empty until restored from preferences or picked from the menu.
     */
    private var jiraUserId = ""
    private var jiraUserName = ""
    /**
     * Menu item ids are positions in this list, so onUserSelected indexes it with them.
     */
    private var jiraUsers: List<JiraUserData> = ArrayList()
    /**
     * These flags stop a second load or report from starting while one is running.
     */
    private var userListLoading = false
    private var reportInProgress = false

    private val titleComponent = TitleComponent(TitleModel.createFor(this))
    /**
     * Resolved lazily; if the parent is not an MBDialog this is null and the dismiss calls do
     * nothing.
     */
    private val parentDialog: MBDialog? by lazy { parentFragment as? MBDialog }

    private lateinit var binding: BugReportFragmentBinding

    // region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        val view = inflater.inflate(R.layout.bug_report_fragment, container, false)
        this.binding = BugReportFragmentBinding.bind(view)

        this.titleComponent.model.setColorStyle(3)
            .setPrimaryLeftAsBack { _: IconGutterModel -> dismissDialog() }
            .setTitle(R.string.report_an_issue)
            .setPrimaryRightTextButton(R.string.report) { _: TextGutterModel -> this.onSubmitClicked() }
            .togglePrimaryRightEnabled(false)

        this.titleComponent.attachToFragment(this, this.binding.topBarLayout.root).renderAndPopulate()

        this.binding.titleEditText.addAfterTextChangedWatcher { this.onTitleChanged() }
        this.binding.userButton.setOnClickListener { this.onUserButtonClicked() }

        // The preview stays empty when AppModel holds no screenshot.
        if(AppModel.getInstance().screenShot != null) {
            this.binding.screenshotImageView.setImageBitmap(AppModel.getInstance().screenShot)
        }

        this.jiraUserId = SharedPrefUtil.getString("pref_jira_user")
        this.jiraUserName = SharedPrefUtil.getString("pref_jira_user_friendly")
        // The saved name is shown only if both id and name are non-blank. Otherwise the prompt is
        // shown, but a stored id still counts for the submit check.
        if(StringUtils.isNoneBlank(this.jiraUserId, this.jiraUserName)) {
            this.binding.userButton.text = this.jiraUserName
        } else {
            this.binding.userButton.text = StringUtil.getString(R.string.bug_report_user_prompt)
        }
        this.loadJiraUsers()

        return view
    }
    // endregion

    // region View Management
    override fun isViewAvailable(): Boolean {
        return this.isResumed
    }
    // endregion

    // region JIRA User Management
    private fun loadJiraUsers() {
        if(this.userListLoading) return
        this.userListLoading = true

        LoadingDialog.showDark()
        JiraFiler.getUserList(this, { this.onUserListLoaded(it) }, { this.onUserListError(it) })
    }

    private fun onUserListLoaded(response: List<JiraUserData>) {
        this.userListLoading = false

        LoadingDialog.close()

        this.jiraUsers = response

        // Focusing the title and opening the keyboard is queued through post instead of running
        // inside the callback.
        this.post { this.focusTitleAndShowKeyboard() }
    }

    private fun focusTitleAndShowKeyboard() {
        this.binding.titleEditText.requestFocus()
        AppUtil.showKeyboard(this.binding.titleEditText)
    }

    private fun onUserListError(error: CommandError) {
        this.userListLoading = false

        LoadingDialog.close()
        DialogUtil.showError(error)
    }
    // endregion

    // region Bug Management
    private fun report() {
        if(this.reportInProgress) return
        this.reportInProgress = true

        LoadingDialog.showDark()

        // The user is saved before generation, so the choice persists even if filing fails.
        SharedPrefUtil.putString("pref_jira_user", this.jiraUserId)
        SharedPrefUtil.putString("pref_jira_user_friendly", this.jiraUserName)

        // The catch covers only exceptions thrown synchronously by generate; filing errors arrive
        // through onBugFileError.
        try {
            BugReport.generate(
                this.jiraUserId,
                this.binding.titleEditText.trimmedText,
                this.binding.descriptionEditText.trimmedText,
                true,
                true,
                true ) { this.fileBug(it) }
        } catch(error: Throwable) {
            this.reportInProgress = false
            LoadingDialog.close()
            // Falls back to a fixed text when the throwable carries no message.
            DialogUtil.showError(error.message ?: "No error message was provided")
            Timber.w(error)
        }
    }

    private fun fileBug(report: BugReport) {
        JiraFiler.fileBug(this, report, { this.onBugFiled(it) }, { this.onBugFileError(it) })
    }

    private fun onBugFiled(data: JiraObjectData) {
        this.reportInProgress = false

        LoadingDialog.close()

        ToastUtil.showDebug(data.key)

        // The flag is cleared before dismissing, so a new report can start if the dialog stays
        // open.
        parentDialog?.dismiss()
    }

    private fun onBugFileError(error: CommandError) {
        DialogUtil.showError(error)

        this.reportInProgress = false

        LoadingDialog.close()
    }
    // endregion

    // region Event Management
    private fun dismissDialog(): Boolean {
        this.parentDialog?.dismiss()
        // Returns true to mark the back action as handled.
        return true
    }

    private fun onTitleChanged() {
        this.updateSubmitState()
    }

    private fun onSubmitClicked() {
        this.report()
    }

    private fun onUserButtonClicked() {
        this.showUserMenu()
    }

    private fun updateSubmitState() {
        this.titleComponent.model
            .togglePrimaryRightEnabled(this.jiraUserId.isNotBlank() && this.binding.titleEditText.isNotBlank)
            .markDirty()
    }
    // endregion

    // region UI Handling
    private fun showUserMenu() {
        val popup = PopupMenu(MBApplication.getMainActivity(), this.binding.userButton)
        popup.menuInflater.inflate(R.menu.empty_menu, popup.menu)

        // With an empty list the range is 0..-1, so the menu shows no entries. Each item id is the
        // index i.
        for(i in 0..this.jiraUsers.size - 1) {
            val user = this.jiraUsers[i]
            // A user with an empty email shows as "Name (accountId)" instead of "Name (email)".
            val profileName = "%s (%s)".format(user.displayName, if(user.emailAddress.isNotEmpty()) user.emailAddress else user.accountId)
            popup.menu.add(Menu.NONE, i, Menu.NONE, profileName)
        }

        popup.setOnMenuItemClickListener { this.onUserSelected(it) }
        popup.show()
    }

    private fun onUserSelected(item: MenuItem): Boolean {
        // Relies on itemId being the index assigned in showUserMenu.
        val user = this.jiraUsers[item.itemId]

        this.jiraUserId = user.accountId
        this.jiraUserName = user.displayName
        this.binding.userButton.text = this.jiraUserName

        this.updateSubmitState()

        return true
    }
    // endregion
}
