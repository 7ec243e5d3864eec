package com.syrino.android.models.component.content.shared

import androidx.annotation.StringRes
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.content.shared.CommitButtonType

/** The message composer: its draft, hint, commit button and what its buttons do. */
class ComposerBarModel : BaseComponentModel<ComposerBarModel>() {
    var draft: DraftChat = DraftChat.current()
        private set
    var hintText = ""
        private set
    var supportsAtMentions = false
        private set
    var supportsFileAttachments = false
        private set
    var contrastStyle = 0
        private set
    @CommitButtonType
    var commitButtonType = CommitButtonType.ICON
        private set
    var commitButtonText = ""
        private set
    var onAttachImageClick: ((ComposerBarModel, MNConsumer<FileInfo?>) -> Unit)? = null
        private set
    var onAttachFileClick: ((ComposerBarModel, MNConsumer<FileInfo?>) -> Unit)? = null
        private set
    var onCommitClick: ((ComposerBarModel) -> Unit)? = null
        private set
    var onTyping: ((ComposerBarModel, Boolean) -> Unit)? = null
        private set

    fun setSupportAtMentions(support: Boolean) = self.also { supportsAtMentions = support }

    fun setSupportFileAttachments(support: Boolean) = self.also { supportsFileAttachments = support }

    fun setDraft(draft: DraftChat) = self.also { this.draft = draft }

    fun setContrastStyle(style: Int) = self.also { contrastStyle = style }

    fun setCommitButtonTextRes(@StringRes text: Int) = self.also {
        commitButtonText = getString(text)
        commitButtonType = CommitButtonType.TEXT
    }

    fun setHintText(hint: String) = self.also { hintText = hint }

    fun setOnAttachImageClickListener(listener: (ComposerBarModel, MNConsumer<FileInfo?>) -> Unit) = self.also { onAttachImageClick = listener }

    fun setOnAttachFileClickListener(listener: (ComposerBarModel, MNConsumer<FileInfo?>) -> Unit) = self.also { onAttachFileClick = listener }

    fun setOnCommitClickListener(listener: (ComposerBarModel) -> Unit) = self.also { onCommitClick = listener }

    fun setOnTypingListener(listener: (ComposerBarModel, Boolean) -> Unit) = self.also { onTyping = listener }
}
