/*
 * Tests MessagePresenter without any activity. presenter() wires the form, send and draft use
 * cases to one StandInSdk's datastore, api, push, identify and uploader. sdk.screen wraps the
 * presenter so tests dispatch MessageActions and read stateLiveData. The tests check that an
 * invalid email blocks sending, and that a draft saved by one presenter is loaded by a second one
 * on the same sdk.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import app.empty.FormFieldValues
import app.form.MessageFormUseCase
import app.form.SaveFormDraftUseCase
import app.form.SendMessageUseCase
import app.messaging.UploadAttachmentsUseCase
import app.messaging.CreateConversationUseCase
import app.timeline.TimelineCache
import attachment.UriAttachmentMapper
import com.melvinia.common.coroutines.DefaultDispatcherProvider
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.presentation.ui.StandInSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendMessageTest {

  private val sdk = StandInSdk()

  /**
   * Closes the sdk after each test.
   */
  @After
  fun close() = sdk.close()

  /**
   * fromHome comes first; the main screen uses false and the draft test's second presenter uses
   * true.
   */
  private fun presenter(fromHome: Boolean) = MessagePresenter(
    fromHome,
    MessageFormUseCase(sdk.datastore, sdk.repository, UriAttachmentMapper(sdk.context)),
    SendMessageUseCase(
      sdk.datastore, CreateConversationUseCase(sdk.api, sdk.push, sdk.datastore, TimelineCache, sdk.identify),
      UploadAttachmentsUseCase(sdk.api), sdk.uploader
    ),
    SaveFormDraftUseCase(sdk.datastore), sdk.uploader, DefaultDispatcherProvider()
  )

  private val screen = sdk.screen(presenter(false))

  /**
   * Waits until the state is a Form and returns it.
   */
  private fun form() = sdk.await { screen.stateLiveData.value as? MessageResult.Form }

  /**
   * Fills the single required custom field with "42", so only the email can be at fault.
   */
  private fun values(email: String) = form().let { form ->
    val orderNumber = form.customFields.single { it.required }
    FormFieldValues("Ann", "Order", "It has not arrived", email, mapOf(orderNumber to CustomFieldValue(orderNumber.id, "42")), emptyList())
  }

  @Test
  fun `a bad email is shown as missing and nothing is sent`() {
    screen.dispatch(MessageAction.LoadForm)
    form()
    screen.dispatch(MessageAction.ValidateEmail("ann@"))
    // ValidateEmail with "ann@" already flags the email as missing before any send.
    assertTrue(form().missingFields.isEmailMissing)

    screen.dispatch(MessageAction.SendMessage(values("ann@")))

    // After the send, the email is still flagged and no custom field is missing because "42" was
    // supplied. No POST reached the server.
    assertTrue(sdk.await { form().takeIf { it.missingFields.isEmailMissing } }.missingFields.missingCustomFields.isEmpty())
    assertTrue(sdk.requests().none { it.method == "POST" })
  }

  @Test
  fun `a half-written form is kept as a draft and comes back`() {
    screen.dispatch(MessageAction.LoadForm)
    screen.dispatch(MessageAction.SaveForm(values("ann@example.com").copy(message = "It has")))

    // The second screen shares the sdk's datastore, which is where SaveForm stored the draft.
    val next = sdk.screen(presenter(true))
    next.dispatch(MessageAction.LoadForm)

    val prefill = sdk.await { next.stateLiveData.value as? MessageResult.Form }.prefill
    assertEquals("It has", prefill.message)
    // single also asserts that exactly one custom value was kept in the draft.
    assertEquals("42", prefill.customFieldValues.values.single())
  }
}
