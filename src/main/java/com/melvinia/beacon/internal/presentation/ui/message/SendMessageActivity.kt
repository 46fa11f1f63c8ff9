/*
 * Runs the screen where a user writes and sends a message. It draws states from a view model,
 * turns view events into pickers, snackbars and navigation, and sends user input back as
 * MessageAction dispatches. The view model receives a flag, read from intent extras that
 * startForResult sets, saying whether home is in the back stack. Form, loading, error and sent
 * views share one layout, and each show method makes one group visible while hiding others. A
 * collapsing app bar shows subtitles and the agents header until it is fully collapsed, and
 * opening the keyboard collapses it.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.articles.ui.Analytics
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.core.os.bundleOf
import app.beacon.attachments.BaseConversationActivity
import com.google.android.material.appbar.AppBarLayout
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.hideIme
import app.beacon.binding.SendMessageBinding
import app.ui.extensions.applyMutedTextColor
import app.ui.extensions.applyTextColor
import app.ui.extensions.collapseAppBar
import app.ui.extensions.expandAppBar
import app.ui.extensions.hideKeyboard
import app.ui.extensions.makeGone
import app.ui.extensions.makeInvisible
import app.ui.extensions.makeVisible
import app.ui.extensions.openDocumentPicker
import app.ui.extensions.openFileInApp
import app.ui.extensions.showSnackbar
import kotlin.math.abs
import app.empty.EmptyStates
import app.empty.MissingFields
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.component.inject
import beacon.navigation.ActivityGate
import org.koin.core.qualifier.named
import beacon.list.ScrollShadowListener
import app.viewmodel.BeaconViewModel
import app.viewmodel.ViewEvent
import app.viewmodel.ViewState

internal class SendMessageActivity : BaseConversationActivity() {
  /**
   * Inflated on first access, which is setContentView in onCreate; LazyThreadSafetyMode.NONE does
   * no locking, so the binding must only be read from the main thread.
   */
  private val binding: SendMessageBinding by lazy(LazyThreadSafetyMode.NONE) {
    SendMessageBinding.inflate(layoutInflater)
  }

  /**
   * Resolved from Koin under the "message" qualifier, with buildViewModelParameters supplying its
   * constructor parameters.
   */
  override val viewModel: BeaconViewModel by viewModel(named("message")) {
    buildViewModelParameters()
  }

  private val navigator: ActivityGate by inject()

  /**
   * Starts as the empty form state and is replaced by every Form state that renderContent
   * receives.
   */
  private var currentState: MessageResult.Form = EmptyStates.getEmptyViewState()
  /**
   * Set on the first Form render so that the toolbar is forced open only once, not on every later
   * re-render.
   */
  private var contentShown: Boolean = false

  /**
   * Order matters: the binding views must be attached before the toolbar is set up, and
   * setupCollapsingToolbar installs the support action bar that setupHomeButton then configures.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    setupCollapsingToolbar(stringResolver.getSendAMessageTitle())
    initBase()
    setupViews()
    setupHomeButton()
    loadMessageFromIntent()
  }

  override fun onPause() {
    // Hands the current field values to the view model so the draft outlives the pause.
    viewModel.dispatch(
      MessageAction.SaveForm(binding.messageForm.formFieldValues())
    )
    super.onPause()
  }

  /**
   * super.finish() is not called here, so a finish() call, including the one from
   * onOpenConversations, only hides the keyboard and asks for a form reset; the activity itself
   * closes through closeScreen.
   */
  override fun finish() {
    binding.root.hideIme()
    viewModel.dispatch(MessageAction.ResetForm)
  }

  override fun refreshTitles() {
    setTitle(stringResolver.getSendAMessageTitle())
    binding.toolbarSubtitle.text = stringResolver.getHowCanWeHelp()
    binding.toolbarSubtitle2.text = stringResolver.getResponseTime()
    binding.toolbarExpandedTitle.text = stringResolver.getSendAMessageTitle()
  }

  override fun applyTheme() {
    super.applyTheme()

    window.statusBarColor = beaconColors.statusBarColor
    binding.toolbarExpandedTitle.applyTextColor(beaconColors)
    binding.toolbarSubtitle.applyTextColor(beaconColors)
    binding.toolbarSubtitle2.applyMutedTextColor(beaconColors)
    binding.collapsingToolbar.setCollapsedTitleTextColor(beaconColors.textColor)
    binding.collapsingToolbar.setBackgroundColor(beaconColors.primaryColor)
    binding.appBarLayout.setBackgroundColor(beaconColors.primaryColor)
    binding.collapsingToolbar.setContentScrimColor(beaconColors.primaryColor)
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only request code 1009 with RESULT_OK and a readable data Uri dispatches AttachmentSelected.
    when {
      requestCode == 1009 &&
        resultCode == Activity.RESULT_OK -> data.getDataUri()?.let { uri ->
          viewModel.dispatch(MessageAction.AttachmentSelected(uri))
        }
    }

    // Dispatched after the branch above for every result, whatever its request code or result
    // code.
    viewModel.dispatch(MessageAction.ClearAttachments)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.hs_beacon_quit, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun handleEvent(event: ViewEvent) {
    when (event) {
      is MessageEvent.OpenAttachmentPicker ->
        openDocumentPicker()
      is MessageEvent.AttachmentErrorEvent ->
        showUploadError(event.exception)
      is MessageEvent.ShowAttachmentError ->
        showValidationError()
      is MessageEvent.CloseScreen ->
        closeScreen(event.homeExitTransition)
      is MessageEvent.OpenHome -> {
        HomeActivity.start(this)
        closeScreen(false)
      }
    }
  }

  override fun renderState(state: ViewState) {
    // MessageError offers a retry that resends the current field values, FormSubmitError offers
    // DismissForm, and a plain Failure has no action. An AttachmentPicker state is turned back
    // into an OpenAttachmentPicker action.
    when (state) {
      is ViewState.LoadingEvent -> showLoading()
      is MessageResult.Form -> renderContent(state)
      is MessageResult.MessageSent -> showSentState(state.showPreviousMessages)
      is MessageResult.MessageError ->
        showError(state, sendMessageAction)
      is MessageResult.FormSubmitError ->
        showError(state, { viewModel.dispatch(MessageAction.DismissForm) })
      is MessageResult.ValidateAttachmentFileName ->
        showAttachmentError(state.attachmentFileName)
      is ViewState.Failure ->
        showError(state, null)
      is ViewState.AttachmentPicker ->
        viewModel.dispatch(MessageAction.OpenAttachmentPicker)
    }
  }

  override fun handleBack(): Boolean {
    // Started through startForResult: plain back navigation instead of the default handling
    val forResultID = intent.getIntExtra("EXTRA_FOR_RESULT_REQUEST_CODE", 0)
    // 1003 is the request code that startForResult puts into the intent, so only launches made
    // through it take this branch; a missing extra reads as 0.
    return if (forResultID == 1003) {
      onBackPressed()
      true
    } else {
      super.handleBack()
    }
  }

  private fun buildViewModelParameters(): ParametersHolder {
    // Falls back to false when the intent, its extras or the key is missing, or the value is not a
    // Boolean; the { false }() form invokes a lambda that returns false.
    val isHomeInBackStack = intent?.let { intent ->
      intent.extras?.let { bundle ->
        (bundle.get("EXTRA_HOME_IS_BACK_STACK") as? Boolean)?.let { return@let it }
      } ?: { false }()
    } ?: { false }()

    return parametersOf(isHomeInBackStack)
  }

  private val sendMessageAction = { sendMessage() }

  private fun setupViews() {
    applyTheme()
    refreshTitles()
    binding.agentsHeader.setConfig(AgentsView.Config.AdaptiveMode.HEADER)

    // Collapses the app bar whenever the keyboard opens so the form keeps more room; closing the
    // keyboard does not re-expand it.
    KeyboardVisibilityEvent.setEventListener(this@SendMessageActivity) { isOpen ->
      if (isOpen) {
        setToolbarExpanded(false)
      }
    }

    // Drives the shadow view from the scroll position of the form's scroll view.
    val listener = ScrollShadowListener(binding.messageScrollableContentShadow)
    binding.scrollView.setOnScrollChangeListener(listener)
  }

  private fun setupHomeButton() {
    // When this activity is not the root, finishToRoot runs and no up button is set.
    if (!navigator.isRoot(this)) {
      finishToRoot()
    } else {
      supportActionBar?.run {
        setDisplayHomeAsUpEnabled(true)
        setHomeButtonEnabled(true)
      }
    }
  }

  private fun loadMessageFromIntent() {
    // Set by createIntentWithMessage; when present it prefills the message field and shows its
    // container.
    val message = intent.extras?.get("EXTRA_MESSAGE") as? String
    if (message != null) {
      binding.messageContainer.makeVisible()
      binding.message.setText(message)
    }
  }

  private fun setToolbarExpanded(expanded: Boolean) {
    if (expanded) {
      binding.toolbarExpandedContent.makeVisible()
      binding.toolbarExpandedTitle.makeVisible()
      binding.appBarLayout.expandAppBar()
    } else {
      binding.appBarLayout.collapseAppBar()
    }
  }

  private fun showUploadError(exception: AttachmentUploadException) {
    exception.message?.let { msg ->
      binding.messageForm.showSnackbar(msg)
    }
  }

  private fun showAttachmentError(attachmentName: String) {
    showForm()
    binding.root.showSnackbar(stringResolver.getUploadAttachmentErrorMessage(attachmentName))
  }

  private fun openUri(uri: Uri) {
    openFileInApp(uri)
  }

  private fun showLoading() {
    binding.beaconLoading.hideKeyboard()

    binding.messageSentView.makeGone()
    binding.messageForm.makeGone()
    binding.errorView.makeGone()
    binding.beaconLoading.makeVisible()
    binding.beaconBottomBar.makeGone()
  }

  private fun showForm() {
    binding.messageSentView.makeGone()
    binding.beaconLoading.makeGone()
    binding.errorView.makeGone()
    binding.messageForm.makeVisible()
    binding.beaconBottomBar.makeVisible()
  }

  private fun renderContent(state: MessageResult.Form) {
    currentState = state
    showForm()

    // Example: the first Form state expands the toolbar; a later Form after a validation change
    // leaves it as the user scrolled it.
    if (!contentShown) {
      contentShown = true
      setToolbarExpanded(true)
    }

    binding.agentsHeader.renderAgents(state.agents)

    // Each field callback re-reads the whole form but dispatches validation for only the field
    // that changed; attachments open by Uri and are deleted by file name.
    binding.messageForm.render(
      state,
      { attachment -> openUri(attachment.toUri()) },
      { fileName ->
        viewModel.dispatch(MessageAction.DeleteAttachment(fileName))
      },
      { onNameChanged() },
      { onSubjectChanged() },
      { onMessageChanged() },
      { onEmailChanged() },
      { field, value -> onCustomFieldChanged(field, value) },
      state.isVisitor
    )

    // The attachment button is enabled according to the contact form config from the state.
    binding.beaconBottomBar.render(
      state.contactFormConfigApi.allowAttachments,
      { onAttachmentClicked() },
      { onSendClicked() }
    )

    renderMissingFields(state.missingFields)
  }

  private fun sendMessage() {
    viewModel.dispatch(MessageAction.SendMessage(binding.messageForm.formFieldValues()))
  }

  /**
   * Same pattern in the three methods below: read all current values, send one field to
   * validation.
   */
  private fun onEmailChanged() {
    viewModel.dispatch(MessageAction.ValidateEmail(binding.messageForm.formFieldValues().email))
  }

  private fun onMessageChanged() {
    viewModel.dispatch(MessageAction.ValidateMessage(binding.messageForm.formFieldValues().message))
  }

  private fun onNameChanged() {
    viewModel.dispatch(MessageAction.ValidateName(binding.messageForm.formFieldValues().name))
  }

  private fun onSubjectChanged() {
    viewModel.dispatch(MessageAction.ValidateSubject(binding.messageForm.formFieldValues().subject))
  }

  private fun onCustomFieldChanged(
    field: CustomField,
    value: CustomFieldValue
  ) {
    viewModel.dispatch(MessageAction.ValidateCustomField(field, value))
  }

  /**
   * Lambda properties are initialised during construction, before renderContent or showSentState
   * can pass them to views.
   */
  private val onAttachmentClicked = {
    viewModel.dispatch(MessageAction.AttachmentButtonClick)
  }

  private val onSendClicked = {
    sendMessage()
    Unit
  }

  private val onReturnHomeClicked = {
    viewModel.dispatch(MessageAction.LoadForm)
  }

  /**
   * Calls the overridden finish, so besides starting the conversations screen it also dispatches
   * ResetForm.
   */
  private val onOpenConversations = {
    ConversationsActivity.start(this)
    finish()
  }

  private fun showSentState(showPreviousMessages: Boolean) {
    binding.appBarLayout.collapseAppBar()
    configureToolbarHeight()
    binding.messageSentView.hideKeyboard()
    binding.messageSentView.renderConversationSentSuccessfully(
      showPreviousMessages,
      onReturnHomeClicked,
      onOpenConversations
    )
    binding.messageSentView.makeVisible()
    binding.beaconLoading.makeGone()
    binding.messageForm.makeGone()
    binding.errorView.makeGone()
    binding.beaconBottomBar.makeGone()
    // Reports success to a caller that used startForResult.
    setResult(Activity.RESULT_OK)
  }

  private fun configureToolbarHeight() {
    val params = binding.collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
    // Clearing the scroll flags stops the collapsing toolbar from scrolling, so the sent view
    // keeps a fixed, collapsed bar.
    params.scrollFlags = 0
    val toolbar = findToolbar()
    // Uses the laid-out toolbar height and only falls back to the dimension resource when no
    // toolbar is found.
    val toolbarSize = if (toolbar != null) {
      toolbar.height
    } else {
      resources.getDimensionPixelSize(R.dimen.hs_beacon_toolbar_height)
    }
    params.height = toolbarSize
    binding.collapsingToolbar.layoutParams = params
  }

  private fun renderMissingFields(missing: MissingFields) {
    binding.messageForm.renderMissingFields(missing)
  }

  private fun showError(
    viewState: ViewState.Failure,
    action: (() -> Unit)?
  ) {
    binding.messageForm.hideKeyboard()
    binding.beaconBottomBar.makeGone()
    binding.beaconLoading.makeGone()
    binding.messageForm.makeGone()
    binding.beaconBottomBar.makeGone()

    // A null action yields a null ErrorAction, so the error view is given no retry action for that
    // case.
    binding.errorView
      .setErrorType(
        ErrorView.ErrorType.BeaconViewStateError(
          viewState.error,
          action?.let {
            ErrorView.ErrorAction { action.invoke() }
          }
        )
      ).makeVisible()
  }

  private fun showValidationError() {
    binding.messageForm.showSnackbar(stringResolver.getAttachmentErrorMessage())
  }

  private fun setupCollapsingToolbar(requestTitle: String) {
    binding.appBarLayout.addOnOffsetChangedListener(object : OffsetChangeListener() {
      override fun onStateChanged(
        appBarLayout: AppBarLayout,
        state: OffsetChangeListener.ToolbarState
      ) {
        // IDLE, meaning partly scrolled, also shows subtitles, so they are hidden only once the
        // bar is fully collapsed.
        when (state) {
          OffsetChangeListener.ToolbarState.EXPANDED -> showSubtitles()
          OffsetChangeListener.ToolbarState.IDLE -> showSubtitles()
          OffsetChangeListener.ToolbarState.COLLAPSED -> hideSubtitles(requestTitle)
        }
      }
    })

    binding.collapsingToolbar.title = requestTitle
    setSupportActionBar(findToolbar())
  }

  private fun showSubtitles() {
    // While expanded, the collapsing title is a single space, and the expanded title view carries
    // the visible text instead.
    binding.collapsingToolbar.title = " "
    binding.toolbarSubtitle.makeVisible()
    binding.toolbarSubtitle2.makeVisible()
    binding.agentsHeader.makeVisible()
  }

  private fun hideSubtitles(requestTitle: String) {
    binding.collapsingToolbar.title = requestTitle
    binding.toolbarSubtitle.makeInvisible()
    binding.toolbarSubtitle2.makeInvisible()
    binding.agentsHeader.makeInvisible()
  }

  /**
   * This is the only path that really finishes the activity. The analytics call is made only when
   * homeExitTransition is true, and the OpenHome event passes false.
   */
  private fun closeScreen(homeExitTransition: Boolean) {
    // Calls the base finish directly, so the overridden finish and its ResetForm dispatch are
    // skipped on this path.
    super.finish()
    if (homeExitTransition) {
      Analytics.tracker.onConversationClosed(this)
    }
  }

  /**
   * Turns raw app bar offsets into three states and reports only changes, so subclasses are not
   * called on every scroll pixel.
   */
  abstract class OffsetChangeListener : AppBarLayout.OnOffsetChangedListener {
    private var state = ToolbarState.IDLE

    enum class ToolbarState {
      EXPANDED,
      COLLAPSED,
      IDLE
    }

    override fun onOffsetChanged(
      appBarLayout: AppBarLayout,
      verticalOffset: Int
    ) {
      val newState = when {
        // Example with totalScrollRange 300: offset 0 is EXPANDED, -150 is IDLE, and -300 or below
        // is COLLAPSED.
        verticalOffset == 0 ->
          ToolbarState.EXPANDED
        abs(verticalOffset) >= appBarLayout.totalScrollRange ->
          ToolbarState.COLLAPSED
        else -> ToolbarState.IDLE
      }
      // The first report happens only when the state moves away from IDLE, since IDLE is the
      // starting value.
      if (state != newState) {
        onStateChanged(appBarLayout, newState)
      }
      state = newState
    }

    abstract fun onStateChanged(
      appBarLayout: AppBarLayout,
      state: ToolbarState
    )
  }

  companion object {
    fun createIntent(context: Activity) =
      Intent(context, SendMessageActivity::class.java)

    fun createIntentWithMessage(
      context: Activity,
      message: String
    ): Intent =
      createIntent(context).apply {
        putExtra("EXTRA_MESSAGE", message)
      }

    /**
     * The request code extra and the home flag put here are what handleBack and
     * buildViewModelParameters read back.
     */
    fun startForResult(context: Activity, isHomeInBackstack: Boolean) {
      val intent = createIntent(context)
        .putExtras(
          bundleOf(
            "EXTRA_FOR_RESULT_REQUEST_CODE" to 1003,
            "EXTRA_HOME_IS_BACK_STACK" to isHomeInBackstack
          )
        )
      context.startActivityForResult(
        intent,
        1003
      )
    }
  }
}
