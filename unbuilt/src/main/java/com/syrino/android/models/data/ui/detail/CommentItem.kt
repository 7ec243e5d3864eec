/*
 * Wraps a Comment as a detail item, and its id always reads through to whichever comment is
 * currently assigned.
 */
package com.syrino.android.models.data.ui.detail

import com.syrino.android.models.data.content.Comment

class CommentItem(var comment: Comment) : BaseDetailItem
{
    val id: Long
        get() = comment.id

    override fun toString(): String
    {
        return "CommentItem { $comment }"
    }
}
