/*
 * Binds a course's table of contents into a TableOfContentsComposite from the CourseState it was
 * built with. The setters store the background style, viewing mode, last-margin and progress
 * flags, and return the driver so calls can be chained. populateData then pushes these into the
 * composite model, fills the progress button, and installs a pre-render callback that binds each
 * row from the course's flat item list. The navigationInProgress flag is shared by the row click
 * handlers and the expansion toggle. Row clicks lead to a space, a post, a popup or coursework
 * navigation, depending on the viewing mode.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.generic.ProgressButtonModel
import com.syrino.android.models.constants.TableOfContentsViewingMode
import com.syrino.android.models.data.CourseContent
import com.syrino.android.models.data.CourseState
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.CourseContentTinyData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.link.DeepLinkManager
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.views.component.generic.MenuItemComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.WebUiNavigator
import com.syrino.android.views.fragments.about.plans.FullTableOfContentsPopup
import com.syrino.android.views.utils.DialogHelper

import timber.log.Timber

class TableOfContentsDriver(
  private val courseState: CourseState,
  private val tableOfContentsComposite: TableOfContentsComposite
) {
  /**
   * Set true when a navigation or expansion starts and reset in its completion handlers; only the
   * expansion toggle checks it before acting.
   */
  private var navigationInProgress: Boolean = false
  /**
   * Raw mode value, read only through the TableOfContentsViewingMode predicates below.
   */
  private var viewingMode: Int = 0
  private var removeLastItemMargin: Boolean = false
  private var backgroundStyle: Int = 0
  /**
   * Also decides whether an empty post list turns a row into the coming-soon row.
   */
  private var showCurrentProgress: Boolean = true

  /**
   * Read from courseState on every access rather than captured at construction.
   */
  private val courseContent: CourseContent
    get() = courseState.courseContent

  private val spaceInfo: SpaceInfo
    get() = courseState.spaceInfo

  private val courseId: Long
    get() = spaceInfo.spaceId

  /**
   * With rerender false, only the model and listeners change; true also calls renderAndPopulate so
   * the new state is drawn at once.
   */
  fun populateData(rerender: Boolean = false) {
    tableOfContentsComposite
        .setBackgroundStyle(backgroundStyle)
        .setOnItemPreRenderListener { component: MenuItemComponent, position: Int ->
          if (courseState.courseContentPosts.isEmpty() && !showCurrentProgress) {
            showComingSoonItem(component)
            if (removeLastItemMargin) {
              component.withBottomMargin(0)
            }
          } else {
            // In full mode the position counts only visible items, e.g. for items A, B (hidden),
            // C, position 1 binds C; other modes index flatItemsList directly.
            val data: CourseContentTinyData = if (isFullMode) {
              courseContent
                  .flatItemsList
                  .filter { obj -> obj.isVisible }[position]
            } else {
              courseContent
                  .flatItemsList[position]
            }

            bindMenuItem(data, component)
          }
        }

    // The count is computed here and not in the callback, so changing a setter after populateData
    // needs another call to take effect.
    tableOfContentsComposite.model.itemCount = courseContent.totalNumberOfItemsToDisplay(
        viewingMode, showCurrentProgress
    )

    updateProgressButton()

    // Partial modes get a listener that opens the full table of contents popup; whether the link
    // shows is left to the content.
    if (isAnyPartial) {
      tableOfContentsComposite.setSeeMoreClickListener { FullTableOfContentsPopup.createForCourse(courseState).show() }
      tableOfContentsComposite.model.showSeeMore = courseContent.shouldDisplaySeeMoreInPartialView()
    } else {
      tableOfContentsComposite.model.showSeeMore = false
    }

    if (rerender) {
      tableOfContentsComposite.renderAndPopulate()
    }
  }

  fun setShowCurrentProgress(showCurrentProgress: Boolean): TableOfContentsDriver {
    this.showCurrentProgress = showCurrentProgress
    return this
  }

  fun setViewingMode(viewingMode: Int): TableOfContentsDriver {
    this.viewingMode = viewingMode
    return this
  }

  fun setLastItemRemoveBottomMargin(removeLastItemMargin: Boolean): TableOfContentsDriver {
    this.removeLastItemMargin = removeLastItemMargin
    return this
  }

  fun setBackgroundStyle(backgroundStyle: Int): TableOfContentsDriver {
    this.backgroundStyle = backgroundStyle
    return this
  }

  /**
   * Starts from the current post's image, titles, overall progress and video flag, then overrides
   * the text and style for the coming-soon and completed cases.
   */
  private fun updateProgressButton() {
    var progressButtonImageUrl = courseState.currentPostImageUrl
    var progressButtonTitle = courseState.currentPostContextTitle
    var progressButtonSubTitle = courseState.currentPostTitle
    val progressButtonProgress = courseState.spaceInfo.overallCourseProgress
    val progressButtonShowVideoIcon = courseState.currentPostVideoFlag
    // 0 = in progress, 1 = completed, 2 = coming soon
    var progressButtonStyle = 0
    var shouldPerformClickAction = true

    // This check runs first, so a course with no overview id or an empty current post shows coming
    // soon even if it is also completed.
    if (!spaceInfo.hasOverviewId() || courseState.isCurrentPostEmpty) {
      progressButtonStyle = 2
      progressButtonTitle = getString(R.string.coming_soon)
      progressButtonSubTitle = getStringTemplate(R.string.notify_as_soon_material_available_template)
      shouldPerformClickAction = false
    } else if (courseState.isCourseCompleted) {
      progressButtonStyle = 1
      progressButtonTitle =
          getStringTemplate(
              R.string.you_completed_every_lesson_template,
              CourseHelper.getLessonSiloName(courseId, StringUtil.SiloPart.SINGULAR)
          )
      progressButtonSubTitle = getStringTemplate(R.string.notify_you_when_more_material_available_template)
      shouldPerformClickAction = false
    }

    tableOfContentsComposite.model.showCurrentProgress = showCurrentProgress
    tableOfContentsComposite.setProgressButtonStyle(progressButtonStyle)
    // The listener is installed in every case but does nothing when shouldPerformClickAction is
    // false.
    tableOfContentsComposite
        .setProgressButtonClickListener { component ->
          if (shouldPerformClickAction) {
            (component.model as ProgressButtonModel).markBusy()
            val progressButtonLink = courseState.currentPostLink
            // HTTP links open inside the space's web UI; any other link goes to DeepLinkManager.
            if (UrlUtil.isHttpLink(progressButtonLink)) {
              WebUiNavigator.inSpace(spaceInfo)
                  .custom(spaceInfo.groupManagementTitle, progressButtonLink)
                  .show(
                      { (component.model as ProgressButtonModel).markIdle() },
                      { (component.model as ProgressButtonModel).markIdle() }
                  )
            } else {
              DeepLinkManager.handleLink(progressButtonLink, true) { result ->
                (component.model as ProgressButtonModel).markIdle()
                // A failed deep link is logged and its original error shown in a dialog.
                if (!result.isSuccess) {
                  Timber.d("Navigation Failure: %s", result.originalError.message)
                  DialogHelper.showErrorDialog(result.originalError)
                }
              }
            }
          }
        }

    val progressButtonModel = tableOfContentsComposite.progressButtonModel
    progressButtonModel.imageUrl = progressButtonImageUrl
    progressButtonModel.title = progressButtonTitle
    progressButtonModel.subTitle = progressButtonSubTitle
    progressButtonModel.progress = progressButtonProgress
    progressButtonModel.hasVideoIcon = progressButtonShowVideoIcon

    // The arrow appears only when a tap will navigate, matching the listener above.
    if (shouldPerformClickAction) {
      progressButtonModel.setRightIconArrow()
    } else {
      progressButtonModel.clearRightIcon()
    }
  }

  /**
   * The style comes from two questions: is the item an overview or section, and is it completed
   * while in full mode. For example, a completed lesson gets 11 in full mode but 10 in any other
   * mode.
   */
  private fun bindMenuItem(data: CourseContentTinyData, component: MenuItemComponent) {
    val style =
      if (data.isOverview || data.isSection) {
        if (courseState.isCompleted(data.id) && isFullMode) {
          111
        } else {
          101
        }
      } else {
        if (courseState.isCompleted(data.id) && isFullMode) {
          11
        } else {
          10
        }
      }

    component.setStyle(style, false)
    // Reset on every bind; later branches change it only for completed or locked items.
    component.setLeftIconStyle(3)

    val model = component.model
    if (isFullMode) {
      // The indicator marks only the current post, and only while it is not completed.
      model.setLeftIndicatorVisible(courseState.currentPostId == data.id && !courseState.isCompleted(data.id))
      // Completion is checked before the lock, so a completed non-overview item shows as complete
      // even if isLocked also holds for it.
      if (courseState.isCompleted(data.id) && !data.isOverview) {
        component.setLeftIconStyle(1)
        if (data.isSection) {
          model.setLeftIconCompleteNonFilled()
        } else {
          model.setLeftIconCompleteFilled()
        }
      } else if (courseState.isLocked(data.id)) {
        if (data.isSection) {
          component.setLeftIconStyle(2)
        }
        model.setLeftIconLock()
      } else if (data.isOverview) {
        model.clearLeftIcon()
      } else if (data.isSection) {
        model.clearLeftIcon()
      } else if (data.isVideo) {
        model.setLeftIconVideo()
      } else if (data.isLesson) {
        model.setLeftIconLesson()
      }
    } else {
      // Outside full mode, completion and lock state are not shown; only lessons get an icon, and
      // videos get the video icon.
      if (data.isLesson) {
        if (data.isVideo) {
          model.setLeftIconVideo()
        } else {
          model.setLeftIconLesson()
        }
      } else {
        model.clearLeftIcon()
      }
    }

    model.title = data.title

    // Arrows appear only in full mode on items with children; the up arrow, shown when expanded,
    // is faded.
    if (hasExpandableChildren(data)) {
      if (data.isExpanded) {
        model.setRightIcon(R.drawable.arrow_tip_up_16)
        model.setRightIconFaded(true)
      } else {
        model.setRightIcon(R.drawable.arrow_tip_down_16)
        model.setRightIconFaded(false)
      }
    } else {
      model.clearRightIcon()
    }

    if (hasExpandableChildren(data)) {
      // The toggle runs synchronously, so the flag is raised and cleared around it and blocks only
      // re-entrant taps; the result tells the composite what changed.
      model.setRightItemClickListener {
        if (!navigationInProgress) {
          navigationInProgress = true
          val result = courseContent.toggleExpansion(data)
          tableOfContentsComposite.notifyChanges(result)
          navigationInProgress = false
        }
      }
    } else {
      model.setRightItemClickListener(null)
    }

    // The preview badge needs both a preview mode and an item with preview enabled.
    if (isAnyPreview && courseState.isPreviewEnabled(data.id)) {
      model.setRightBadge(
          BadgeModel.createSimpleBadge(
              getString(R.string.preview),
              spaceInfo.theme.buttonColor,
              spaceInfo.theme.textOnButtonColor
          )
      )
    } else {
      model.clearRightBadge()
    }

    // Partial mode opens the whole space with the table-of-contents override. Preview modes open
    // the post if preview is enabled, otherwise the full popup (partial preview with see-more) or
    // the join popup. Every other mode runs coursework navigation.
    model.setOnClickHandler {
      if (isPartial) {
        navigationInProgress = true
        ContentController.selectSpaceInfo(spaceInfo)
            .withTableOfContentsOverride(true)
            .withSuccessHandler { navigationInProgress = false }
            .withErrorHandler {
              navigationInProgress = false
              DialogHelper.showErrorDialog(it)
            }
            .go()
      } else if (isAnyPreview) {
        if (courseState.isPreviewEnabled(data.id)) {
          navigationInProgress = true
          ContentController.selectPostId(data.id)
              .withSpinner(true)
              .withSuccessHandler { navigationInProgress = false }
              .withErrorHandler {
                navigationInProgress = false
                DialogHelper.showErrorDialog(it)
              }
              .go()
        } else if (isPartialPreview && courseContent.shouldDisplaySeeMoreInPartialView()) {
          FullTableOfContentsPopup.createForCourse(courseState).show()
        } else {
          DialogHelper.showCourseJoinPopup(spaceInfo)
        }
      } else {
        // The loading dialog is closed in both the success and the error callback, so it never
        // outlives the navigation.
        navigationInProgress = true
        LoadingDialog.showDark()
        CourseHelper.handleCourseworkNavigation(
            courseId,
            data.id,
            data.promptType,
            {
              navigationInProgress = false
              LoadingDialog.close()
            },
            {
              navigationInProgress = false
              LoadingDialog.close()
              DialogHelper.showErrorDialog(it)
            }
        )
      }
    }
    // The fade-out hints at more content; it is used only in partial modes, on the item the
    // content marks for see-more.
    component.showBottomFadeOut(isAnyPartial && courseContent.shouldDisplaySeeMoreForItem(data.id))
    // The margin is zero for the last displayed item when removeLastItemMargin is set, or whenever
    // the content says the item needs none; otherwise SECTION_SPACING.
    component.withBottomMargin(if ((courseContent.isLastDisplayedItem(
            viewingMode,
            data.id,
            showCurrentProgress
        ) && removeLastItemMargin) || !courseContent.shouldHaveBottomMargin(data.id)
    ) 0 else SECTION_SPACING)
  }

  /**
   * Called from inside the pre-render callback; it forces the item count to one so only this
   * single row is shown.
   */
  private fun showComingSoonItem(component: MenuItemComponent) {
    tableOfContentsComposite.model.itemCount = 1
    component.setStyle(10)
    component.withBottomMargin(getDp(R.dimen.pixel_10dp))
    component.showBottomFadeOut(false)
    component.model.setTitle(R.string.coming_soon)
  }

  private val isFullMode: Boolean
    get() = TableOfContentsViewingMode.isFull(viewingMode)

  private val isAnyPreview: Boolean
    get() = TableOfContentsViewingMode.isAnyPreview(viewingMode)

  private val isPartialPreview: Boolean
    get() = TableOfContentsViewingMode.isPartialPreview(viewingMode)

  private val isPartial: Boolean
    get() = TableOfContentsViewingMode.isPartial(viewingMode)

  private val isAnyPartial: Boolean
    get() = TableOfContentsViewingMode.isAnyPartial(viewingMode)

  /**
   * Children alone are not enough; items expand only in full mode.
   */
  private fun hasExpandableChildren(data: CourseContentTinyData): Boolean {
    return data.hasChildren() && isFullMode
  }

  companion object {
    /**
     * Resolved from the dimension resource on first use and cached after that.
     */
    @JvmStatic
    val SECTION_SPACING: Int by lazy { getDp(R.dimen.course_level_highlighter_length) }
  }
}
