/*
 * Configures the message composer through chained setters that each return this, while every
 * property's setter stays private so only those methods change it. None of the setters re-render;
 * a composer already shown needs markDirty to pick changes up. Each callback receives the model
 * itself, so a handler can read the draft and settings it was given.
 */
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
    /**
     * Taken from DraftChat.current() when the model is built, until setDraft replaces it.
     */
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
    /**
     * Starts as ICON; only setCommitButtonTextRes changes it, and nothing switches it back.
     */
    @CommitButtonType
    var commitButtonType = CommitButtonType.ICON
        private set
    var commitButtonText = ""
        private set
    /**
     * The handler also gets a consumer of FileInfo that accepts null.
     */
    var onAttachImageClick: ((ComposerBarModel, MNConsumer<FileInfo?>) -> Unit)? = null
        private set
    var onAttachFileClick: ((ComposerBarModel, MNConsumer<FileInfo?>) -> Unit)? = null
        private set
    var onCommitClick: ((ComposerBarModel) -> Unit)? = null
        private set
    var onTyping: ((ComposerBarModel, Boolean) -> Unit)? = null
        private set

    fun setSupportAtMentions(support: Boolean): ComposerBarModel {
        supportsAtMentions = support
        return this
    }

    fun setSupportFileAttachments(support: Boolean): ComposerBarModel {
        supportsFileAttachments = support
        return this
    }

    fun setDraft(draft: DraftChat): ComposerBarModel {
        this.draft = draft
        return this
    }

    fun setContrastStyle(style: Int): ComposerBarModel {
        contrastStyle = style
        return this
    }

    /**
     * Resolves the string at once through the app context and switches the button to text.
     */
    fun setCommitButtonTextRes(@StringRes text: Int): ComposerBarModel {
        commitButtonText = getString(text)
        commitButtonType = CommitButtonType.TEXT
        return this
    }

    fun setHintText(hint: String): ComposerBarModel {
        hintText = hint
        return this
    }

    fun setOnAttachImageClickListener(listener: (ComposerBarModel, MNConsumer<FileInfo?>) -> Unit): ComposerBarModel {
        onAttachImageClick = listener
        return this
    }

    fun setOnAttachFileClickListener(listener: (ComposerBarModel, MNConsumer<FileInfo?>) -> Unit): ComposerBarModel {
        onAttachFileClick = listener
        return this
    }

    fun setOnCommitClickListener(listener: (ComposerBarModel) -> Unit): ComposerBarModel {
        onCommitClick = listener
        return this
    }

    fun setOnTypingListener(listener: (ComposerBarModel, Boolean) -> Unit): ComposerBarModel {
        onTyping = listener
        return this
    }
}
