/*
 * Describes the reply entry of a detail view, optionally aimed at one comment. With no target, the
 * ID reads -1, the target falls back to Comment.empty() and the text is the generic comment hint.
 * With a target, the text is a reply template filled with the creator's first name.
 */
package com.syrino.android.models.data.ui.detail

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.models.constants.CommentDepth
import com.syrino.android.models.data.content.Comment
import com.syrino.android.models.utils.MemberUtil

class CommentReplyItem(private val commentTarget: Comment? = null) : BaseDetailItem
{
    val hasTargetComment: Boolean
        get()
        {
            return commentTarget != null
        }

    fun getTargetCommentId(): Long
    {
        return when (commentTarget)
        {
            null -> -1
            else -> commentTarget.id
        }
    }

    fun getTargetComment(): Comment
    {
        return commentTarget ?: Comment.empty()
    }

    // Passes iff whether a target exists, with 1 and 0 as the candidates; toString shows the
    // result through CommentDepth.toDebugString.
    fun getDepth(): Int
    {
        return hasTargetComment.iff(1, 0)
    }

    override fun toString(): String
    {
        return "CommentReplyItem { targetComment: ${getTargetComment()}, depth: ${CommentDepth.toDebugString(getDepth())} }"
    }

    fun buildText(): String
    {
        return when (commentTarget)
        {
            null -> getString(R.string.comment_hint_ellipsis)
            else -> getStringTemplate(
                R.string.reply_to_template,
                MemberUtil.getFirstName(commentTarget.creator)
            )
        }
    }
}
