/*
 * Supplies the user-facing texts of the beacon UI, either straight from Android string resources
 * or through a three-step fallback: configured label, then resource, then hard-coded English text.
 * At construction it copies the labels from the datastore's configWithOverrides when that config
 * is valid; otherwise the default LabelsConfigApi stays in place until setLabels replaces it.
 * Label getters read the labels field at call time, so a later setLabels changes what they return
 * without re-creating the object. Label getters that take a name format it into both the label and
 * the static template, and two of them first replace a null or blank agent name with a resource
 * text. Plain resource getters call Resources.getString directly and have no fallback.
 */
package app.beacon.attachments

import android.content.res.Resources
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.presentation.extensions.formatName
import com.melvinia.beacon.ui.R
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * Resources is kept for every lookup, while datastore is a bare constructor parameter. It is read
 * once in init and not stored, so after construction the labels change only through setLabels.
 */
class BeaconStrings internal constructor(
    private val resources: Resources,
    datastore: BeaconDatastore,
) {

    /**
     * Shared state read by every resolveString-based getter each time it is called. It starts as a
     * default LabelsConfigApi; any of its fields that is null or blank makes resolveString fall
     * through to the resource or the static text.
     */
    private var labels = LabelsConfigApi()

    init {
        // Read once here. Changes made to the datastore config after construction are not seen
        // unless setLabels is called with new labels.
        val configWithOverrides = datastore.configWithOverrides
        // When the config is not valid, its labels are ignored entirely and the default
        // LabelsConfigApi from the field initializer stays in use.
        if (configWithOverrides.isValid) {
            setLabels(configWithOverrides.labels)
        }
    }

    // A non-blank configured label wins over the resource string; the static text is the last resort.
    private fun resolveString(
        perAppString: String?,
        defaultResId: Int,
        staticFallback: String,
    ): String {
        // Only Resources.NotFoundException is caught, which turns an id that cannot be resolved
        // into null so the static fallback is used. Any other exception from getString still
        // propagates. The resource is looked up even when a non-blank label will win.
        val fromResources = try {
            resources.getString(defaultResId)
        } catch (e: Resources.NotFoundException) {
            null
        }

        // Worked cases: resource "Chat" with label "Talk" gives "Talk". Resource "Chat" with label
        // "  " gives "Chat", because a blank label counts as missing, just like null. Resource ""
        // with no label gives the static fallback.
        return when {
            // The isNullOrBlank contract lets Kotlin smart-cast perAppString to a non-null String
            // here. The label is then returned exactly as stored, with no trimming, so leading or
            // trailing spaces in a non-blank label are kept.
            !perAppString.isNullOrBlank() -> perAppString
            // Also reached when the lookup above threw and fromResources is null, so a missing
            // resource and a blank one are handled the same way.
            fromResources.isNullOrBlank() -> staticFallback
            else -> fromResources
        }
    }

    /**
     * Called only by getChatEndedMessage and getChatRatingLabelMessage. A null, empty or
     * whitespace-only name, for example " ", becomes the hs_beacon_chat_agent_name_if_missing
     * resource, so those two getters never format an empty name into their texts.
     */
    private fun withAgentFallback(agentName: String?): String = when {
        agentName.isNullOrBlank() -> getAgentNameIfMissing()
        else -> agentName
    }

    /**
     * Replaces the whole label set at once, with no merging with the previous labels. Getters
     * called afterwards see the new values because they read the field on each call rather than
     * caching results.
     */
    internal fun setLabels(labels: LabelsConfigApi) {
        this.labels = labels
    }

    /**
     * This getter and the others that call resources.getString directly bypass resolveString. They
     * ignore configured labels, and a resource that cannot be found throws
     * Resources.NotFoundException instead of falling back to static text.
     */
    fun getErrorLoadingMore(): String {
        return resources.getString(R.string.hs_beacon_error_loading_more)
    }

    fun getErrorConfigTitle(): String {
        return resources.getString(R.string.hs_beacon_error_config_title)
    }

    fun getErrorConfig(): String {
        return resources.getString(R.string.hs_beacon_error_config)
    }

    fun getArticleErrorTitle(): String {
        return resources.getString(R.string.hs_beacon_error_article_error_title)
    }

    fun getArticleNotFound(): String {
        return resources.getString(R.string.hs_beacon_error_article_not_found)
    }

    fun getArticleNotFoundGoBack(): String {
        return resources.getString(R.string.hs_beacon_error_article_not_found_go_back)
    }

    fun getErrorMessageFor(exception: Throwable): String {
        // The order of the branches matters. SocketTimeoutException is a subclass of IOException,
        // so testing IOException first would report timeouts as network errors.
        // retrofit2.HttpException is not an IOException, so it reaches its own branch. For
        // example, a SocketTimeoutException gives the timeout text, a ConnectException the network
        // text, an HttpException the server text, and an IllegalStateException the unknown text.
        val messageResId = when (exception) {
            is SocketTimeoutException -> R.string.hs_beacon_error_timeout
            is IOException -> R.string.hs_beacon_error_network
            is HttpException -> R.string.hs_beacon_error_server
            else -> R.string.hs_beacon_error_unknown
        }

        // Only the resource id depends on the exception; the exception's own message is not
        // included in the returned text.
        return resources.getString(messageResId)
    }

    fun getContinueTo(): String = resources.getString(R.string.hs_beacon_continue_to)

    fun getConfirmEmailToView(): String {
        return resources.getString(R.string.hs_beacon_confirm_email_address_to_view_conversations)
    }

    fun getDiscard(): String = resources.getString(R.string.hs_beacon_discard)

    fun getDropdownLeaveBlank(): String {
        return resources.getString(R.string.hs_beacon_customfield_dropdown_leave_blank)
    }

    fun getSelectOption(): String = resources.getString(R.string.hs_beacon_customfield_select_option)

    fun getReplySent(): String = resources.getString(R.string.hs_beacon_reply_sent)

    fun getOpenActivityNotFound(): String =
        resources.getString(R.string.hs_beacon_error_open_activity_not_found)

    /**
     * The extension is passed as a format argument to getString, which formats it into the
     * resource's placeholder. It is not checked or altered here.
     */
    fun getInvalidAttachmentExtensionMessage(ext: String): String = resources.getString(
        R.string.hs_beacon_message_error_invalid_attachment_extension,
        ext
    )

    fun getOpenUnknown(): String = resources.getString(R.string.hs_beacon_error_open_unknown)

    fun getTooManyFilesMessage(): String = resources.getString(
        R.string.hs_beacon_message_error_too_many_files
    )

    /**
     * The field name is the single format argument of the resource, following the same pattern as
     * the extension message above.
     */
    fun getRequiredFieldMessage(fieldName: String): String = resources.getString(
        R.string.hs_beacon_custom_fields_required,
        fieldName
    )

    /**
     * The filename is formatted into the resource placeholder. The upload and download error
     * messages below use the same single-argument pattern with their own resource ids.
     */
    fun getDownloadingAttachmentMessage(filename: String): String = resources.getString(
        R.string.hs_beacon_attachment_downloading_please_wait,
        filename
    )

    fun getUploadAttachmentErrorMessage(filename: String): String {
        return resources.getString(R.string.hs_beacon_message_error_uploading_attachment, filename)
    }

    fun getDownloadAttachmentErrorMessage(filename: String): String {
        return resources.getString(R.string.hs_beacon_message_error_downloading_attachment, filename)
    }

    fun getInvalidLinkTapped(): String {
        return resources.getString(R.string.hs_beacon_message_error_invalid_link_tapped)
    }

    fun getNoPreviousMessagesFound(): String {
        return resources.getString(R.string.hs_beacon_message_error_no_previous_messages_found)
    }

    fun getViewConversation(): String = resources.getString(R.string.hs_beacon_chat_view_conversation)

    fun getEndChatDialogHeader(): String = resources.getString(R.string.hs_beacon_chat_end_chat_dialog_header)

    fun getChatEndedTitle(): String = resources.getString(R.string.hs_beacon_chat_ended_title)

    fun getChatEmailHint(): String = resources.getString(R.string.hs_beacon_chat_email_hint)

    fun getDownloadingImageAttachment(): String {
        return resources.getString(R.string.hs_beacon_chat_downloading_image_attachment)
    }

    fun getDownloadingImageFailed(): String {
        return resources.getString(R.string.hs_beacon_chat_downloading_image_attachment_failed)
    }

    fun getTapToRetry(): String = resources.getString(R.string.hs_beacon_chat_tap_to_retry)

    fun getDownloadError(): String =
        resources.getString(R.string.hs_beacon_chat_download_error)

    fun getMaxAttachmentsReached(): String =
        resources.getString(R.string.hs_beacon_chat_max_attachments_reached)

    fun getAttachmentUploadError(): String =
        resources.getString(R.string.hs_beacon_chat_attachment_upload_error)

    fun getInvalidExtensionError(ext: String): String {
        return resources.getString(R.string.hs_beacon_chat_attachment_invalid_extension_error, ext)
    }

    fun getImageDownload(): String = resources.getString(R.string.hs_beacon_chat_attachment_image_download)

    fun getReplyActionLabel(): String = resources.getString(
        R.string.hs_beacon_notification_reply_action_label
    )

    fun getMarkAsReadActionLabel(): String = resources.getString(
        R.string.hs_beacon_notification_mark_as_read_action_label
    )

    /**
     * The notification channel id and name come only from resources, not from labels, so setLabels
     * never changes them.
     */
    fun getNotificationChannelId(): String = resources.getString(
        R.string.hs_beacon_notification_channel_id
    )

    fun getNotificationChannelName(): String = resources.getString(
        R.string.hs_beacon_notification_channel_name
    )

    /**
     * Reads the same resource id as getChatNotificationChannelIdFallback below, so the two return
     * equal strings.
     */
    fun getChatNotificationChannelId(): String {
        return resources.getString(R.string.hs_beacon_chat_notification_channel_id)
    }

    fun getChatNotificationChannelIdFallback(): String {
        return resources.getString(R.string.hs_beacon_chat_notification_channel_id)
    }

    /**
     * The notification default titles and names from here down are read straight from resources,
     * so none of them is affected by configured labels.
     */
    fun getAgentRepliedDefaultTitle(): String {
        return resources.getString(R.string.hs_beacon_chat_notification_agent_replied_default_title)
    }

    fun getInactivityTitle(): String {
        return resources.getString(R.string.hs_beacon_chat_notification_inactivity_title)
    }

    fun getDefaultAgentName(): String {
        return resources.getString(R.string.hs_beacon_chat_notification_default_agent_name)
    }

    fun getDefaultUsersName(): String {
        return resources.getString(R.string.hs_beacon_notification_default_users_name)
    }

    fun getConversationDefaultTitle(): String {
        return resources.getString(R.string.hs_beacon_conversation_notification_default_title)
    }

    fun getConversationDefaultAgentName(): String {
        return resources.getString(R.string.hs_beacon_conversation_notification_default_agent_name)
    }

    fun getShowMore(): String {
        return resources.getString(R.string.hs_beacon_conversation_show_more)
    }

    /**
     * withAgentFallback substitutes this value for a missing agent name in the chat-ended and
     * chat-rating texts.
     */
    fun getAgentNameIfMissing(): String {
        return resources.getString(R.string.hs_beacon_chat_agent_name_if_missing)
    }

    fun getRatingButtonSkip(): String {
        return resources.getString(R.string.hs_beacon_chat_rating_button_skip)
    }

    fun getBotAgentDisconnectedMessage(name: String): String {
        // The label is formatted before resolveString sees it, so the blank check applies to
        // whatever formatName returns for the configured label, not to the raw label field.
        val nameReplaced = formatName(labels.chatbotAgentDisconnectedMessage, name)
        // A resource text (used when the label is blank) is returned as stored and the name is
        // not formatted into it.
        return resolveString(
            perAppString = nameReplaced,
            defaultResId = R.string.hs_beacon_chat_bot_agent_disconnected_message,
            staticFallback = formatName(
                "{{ name }} has disconnected from the chat. It’s possible they lost their " +
                    "internet connection, so I’m looking for someone else to take over. Sorry " +
                    "for the delay!",
                name
            )
        )
    }

    /**
     * This resource is used only when the configured sublabel is null or blank. Otherwise the
     * configured sublabel wins.
     */
    fun getChatHeadingSublabel(): String {
        return resolveString(
            perAppString = labels.chatHeadingSublabel,
            defaultResId = R.string.hs_beacon_chat_heading_sublabel,
            staticFallback = "We’ll be with you soon"
        )
    }

    /**
     * This is the resolution pattern the label getters below share: a label field passed as
     * perAppString, a resource id, and English static text that is used only when both of the
     * others are missing or blank.
     */
    fun getContinueWriting(): String {
        return resolveString(
            perAppString = labels.continueEditing,
            defaultResId = R.string.hs_beacon_continue_writing,
            staticFallback = "Continue writing…",
        )
    }

    fun getEmailNotValid(): String {
        return resolveString(
            perAppString = labels.emailValidationLabel,
            defaultResId = R.string.hs_beacon_email_not_valid,
            staticFallback = "Please use a valid email address",
        )
    }

    fun getLastUpdated(): String {
        return resolveString(
            perAppString = labels.lastUpdated,
            defaultResId = R.string.hs_beacon_last_updated,
            staticFallback = "Last updated "
        )
    }

    /**
     * Uses the same resource id as getNothingFound. With both labels blank, the two getters
     * therefore return the same resource text, and only their static fallbacks differ.
     */
    fun getDocsSearchEmptyMessage(): String {
        return resolveString(
            perAppString = labels.docsSearchEmptyText,
            defaultResId = R.string.hs_beacon_nothing_found,
            staticFallback = "We couldn't find any articles that match your search.",
        )
    }

    fun getChatbotConfirmationMessage(): String {
        return resolveString(
            perAppString = labels.chatbotConfirmationMessage,
            defaultResId = R.string.hs_beacon_chat_bot_confirm_message,
            staticFallback = "Thanks! Someone from our team will jump into the chat soon."
        )
    }

    fun getNothingFound(): String {
        return resolveString(
            perAppString = labels.nothingFound,
            defaultResId = R.string.hs_beacon_nothing_found,
            staticFallback = "Hmm…",
        )
    }

    fun getDocsSearchErrorMessage(): String {
        return resolveString(
            perAppString = labels.docsSearchErrorText,
            defaultResId = R.string.hs_beacon_error_article_search,
            staticFallback = "There was a problem retrieving articles. Please " +
                "double-check your internet connection and try again.",
        )
    }

    fun getYou(): String {
        return resolveString(
            perAppString = labels.you,
            defaultResId = R.string.hs_beacon_you,
            staticFallback = "You",
        )
    }

    fun getChatbotEmailPrompt(): String {
        return resolveString(
            perAppString = labels.chatbotPromptEmail,
            defaultResId = R.string.hs_beacon_chat_bot_email_prompt,
            staticFallback = "Got it. Real quick, what’s your email address? " +
                "We’ll use it for any follow-up messages."
        )
    }

    fun getGetInTouch(): String {
        return resolveString(
            perAppString = labels.getInTouch,
            defaultResId = R.string.hs_beacon_get_in_touch,
            staticFallback = "Get in touch",
        )
    }

    fun getChatConnectedMessage(name: String): String {
        // The static template is formatted with the same name, so the name appears whether the
        // label or the hard-coded text wins. A non-blank resource beats the static text and is
        // returned without the name formatted into it.
        val nameReplaced = formatName(labels.chatConnected, name)
        return resolveString(
            perAppString = nameReplaced,
            defaultResId = R.string.hs_beacon_chat_connected,
            staticFallback = formatName("Connected to {{ name }}", name),
        )
    }

    fun getChatbotInactivityPrompt(): String {
        return resolveString(
            perAppString = labels.chatbotInactivityPrompt,
            defaultResId = R.string.hs_beacon_chat_bot_inactivity_prompt,
            staticFallback = "Since the chat has gone idle, I'll end this chat in a few minutes."
        )
    }

    fun getTryAgain(): String {
        return resolveString(
            perAppString = labels.tryAgain,
            defaultResId = R.string.hs_beacon_try_again,
            staticFallback = "Try again",
        )
    }

    /**
     * Like getLastUpdated, the static fallback ends with a space. resolveString returns the label
     * and the resource text unchanged, so any spacing in those sources is kept as well.
     */
    fun getReceived(): String {
        return resolveString(
            perAppString = labels.received,
            defaultResId = R.string.hs_beacon_received,
            staticFallback = "Received. ",
        )
    }

    fun getTryBroaderTermMessage(): String {
        return resolveString(
            perAppString = labels.tryBroaderTerm,
            defaultResId = R.string.hs_beacon_article_search_empty_try_broader_term,
            staticFallback = "Try searching a broader term, or"
        )
    }

    fun getChatbotGenericErrorMessage(): String {
        return resolveString(
            perAppString = labels.chatbotGenericErrorMessage,
            defaultResId = R.string.hs_beacon_chat_bot_generic_error,
            staticFallback = "Something went wrong sending your message, " +
                    "please try again in a few minutes.",
        )
    }

    fun getSendAMessageTitle(): String {
        return resolveString(
            perAppString = labels.sendAMessage,
            defaultResId = R.string.hs_beacon_send_a_message_title,
            staticFallback = "Send a message",
        )
    }

    fun getAttachmentErrorMessage(): String {
        return resolveString(
            perAppString = labels.attachmentErrorText,
            defaultResId = R.string.hs_beacon_sorry_attachment_failed,
            staticFallback = "There was a problem uploading your attachment. " +
                "Please try again in a moment.",
        )
    }

    fun getRelatedArticles(): String {
        return resolveString(
            perAppString = labels.relatedArticles,
            defaultResId = R.string.hs_beacon_related_articles,
            staticFallback = "Related Articles",
        )
    }

    fun getEmailLabel(): String {
        return resolveString(
            perAppString = labels.emailLabel,
            defaultResId = R.string.hs_beacon_email_address,
            staticFallback = "Email address",
        )
    }

    fun getAttachAFile(): String {
        return resolveString(
            perAppString = labels.attachAFile,
            defaultResId = R.string.hs_beacon_add_attachment,
            staticFallback = "Attach a file",
        )
    }

    fun getChatButtonDescription(): String {
        return resolveString(
            perAppString = labels.chatButtonDescription,
            defaultResId = R.string.hs_beacon_chat_button_description,
            staticFallback = "Talk to our team in real-time",
        )
    }

    /**
     * Only the message text is resolved here. The size stated in the static fallback is not
     * checked or enforced anywhere in this class.
     */
    fun getAttachmentSizeErrorMessage(): String {
        return resolveString(
            perAppString = labels.attachmentSizeErrorText,
            defaultResId = R.string.hs_beacon_message_error_attachment_too_large,
            staticFallback = "Attachments may be no larger than 10MB",
        )
    }

    fun getChatbotName(): String {
        return resolveString(
            perAppString = labels.chatbotName,
            defaultResId = R.string.hs_beacon_chat_bot_name,
            staticFallback = "Help Bot",
        )
    }

    fun getJustNow(): String {
        return resolveString(
            perAppString = labels.justNow,
            defaultResId = R.string.hs_beacon_just_now,
            staticFallback = "Just Now",
        )
    }

    fun getDocsArticleErrorMessage(): String {
        return resolveString(
            perAppString = labels.docsArticleErrorText,
            defaultResId = R.string.hs_beacon_error_article,
            staticFallback = "There was a problem retrieving this article. Please " +
                "double-check your internet connection and try again.",
        )
    }

    fun getAddReply(): String {
        return resolveString(
            perAppString = labels.addReply,
            defaultResId = R.string.hs_beacon_reply,
            staticFallback = "Add a reply",
        )
    }

    fun getChatbotGreeting(): String {
        return resolveString(
            perAppString = labels.chatbotGreet,
            defaultResId = R.string.hs_beacon_chat_bot_greet,
            staticFallback = "Hi there! You can begin by asking your question below. " +
                "Someone will be with you shortly.",
        )
    }

    fun getSubjectLabel(): String {
        return resolveString(
            perAppString = labels.subjectLabel,
            defaultResId = R.string.hs_beacon_subject,
            staticFallback = "Subject",
        )
    }

    fun getMessageButtonLabel(): String {
        return resolveString(
            perAppString = labels.messageButtonLabel,
            defaultResId = R.string.hs_beacon_message_button,
            staticFallback = "Message",
        )
    }

    fun getNoTimeToWaitAround(): String {
        return resolveString(
            perAppString = labels.noTimeToWaitAround,
            defaultResId = R.string.hs_beacon_no_time_to_wait_around,
            staticFallback = "No time to wait around? We usually respond within a few hours",
        )
    }

    fun getChatEndedMessage(agentName: String?): String {
        // The name is resolved before any formatting. For agentName null or " ", both the label
        // and the static template receive the missing-name resource text, while a non-blank
        // agentName is passed through unchanged.
        val name = withAgentFallback(agentName)
        return resolveString(
            perAppString = formatName(labels.chatEnded, name),
            defaultResId = R.string.hs_beacon_chat_ended,
            staticFallback = formatName("{{ name }} ended the chat", name),
        )
    }

    fun getNameLabel(): String {
        return resolveString(
            perAppString = labels.nameLabel,
            defaultResId = R.string.hs_beacon_name,
            staticFallback = "Name",
        )
    }

    fun getMinimizeChatLabel(): String {
        return resolveString(
            perAppString = labels.beaconButtonChatMinimize,
            defaultResId = R.string.hs_beacon_chat_minimize,
            staticFallback = "Minimize chat",
        )
    }

    fun getChatButtonLabel(): String {
        return resolveString(
            perAppString = labels.chatButtonLabel,
            defaultResId = R.string.hs_beacon_chat_button,
            staticFallback = "Chat",
        )
    }

    fun getResponseTime(): String {
        return resolveString(
            perAppString = labels.responseTime,
            defaultResId = R.string.hs_beacon_respond_within_hours,
            staticFallback = "We usually respond in a few hours",
        )
    }

    fun getAddYourMessageHere(): String {
        return resolveString(
            perAppString = labels.addYourMessageHere,
            defaultResId = R.string.hs_beacon_add_your_message_here,
            staticFallback = "Add your message here...",
        )
    }

    fun getWeAreOnIt(): String {
        return resolveString(
            perAppString = labels.weAreOnIt,
            defaultResId = R.string.hs_beacon_we_are_on_it,
            staticFallback = "We're on it!",
        )
    }

    fun getHowCanWeHelp(): String {
        return resolveString(
            perAppString = labels.howCanWeHelp,
            defaultResId = R.string.hs_beacon_what_help_with,
            staticFallback = "How can we help?",
        )
    }

    fun getWaitingForAnswer(): String {
        return resolveString(
            perAppString = labels.waitingForAnAnswer,
            defaultResId = R.string.hs_beacon_waiting_answer,
            staticFallback = "Waiting for an answer",
        )
    }

    fun getSearchLabel(): String {
        return resolveString(
            perAppString = labels.searchLabel,
            defaultResId = R.string.hs_beacon_search,
            staticFallback = "Search",
        )
    }

    /**
     * The static fallback matches the text used by getHowCanWeHelp, but the label field and
     * resource id differ, so the two getters can return different texts once a label or resource
     * is set.
     */
    fun getMessageLabel(): String {
        return resolveString(
            perAppString = labels.messageLabel,
            defaultResId = R.string.hs_beacon_message,
            staticFallback = "How can we help?",
        )
    }

    fun getChatEndWaitingMessage(): String {
        return resolveString(
            perAppString = labels.chatEndWaitingCustomerMessage,
            defaultResId = R.string.hs_beacon_chat_end_waiting_message,
            staticFallback = "Your question has been added to our email queue and we'll get" +
                " back to you shortly."
        )
    }

    fun getPreviousMessages(): String {
        return resolveString(
            perAppString = labels.previousMessages,
            defaultResId = R.string.hs_beacon_previous_messages,
            staticFallback = "Previous messages",
        )
    }

    fun getAnswers(): String {
        return resolveString(
            perAppString = labels.answer,
            defaultResId = R.string.hs_beacon_answers,
            staticFallback = "Answers",
        )
    }

    fun getMessageConfirmationText(): String {
        return resolveString(
            perAppString = labels.messageConfirmationText,
            defaultResId = R.string.hs_beacon_estimated_usually_response,
            staticFallback = "You'll receive an email reply within a few hours.",
        )
    }

    fun getEndChat(): String {
        return resolveString(
            perAppString = labels.endChat,
            defaultResId = R.string.hs_beacon_chat_end,
            staticFallback = "End chat",
        )
    }

    fun getAsk(): String {
        return resolveString(
            perAppString = labels.ask,
            defaultResId = R.string.hs_beacon_ask,
            staticFallback = "Ask",
        )
    }

    fun getSuggestedForYou(): String {
        return resolveString(
            perAppString = labels.suggestedForYou,
            defaultResId = R.string.hs_beacon_suggested_for_you,
            staticFallback = "Instant Answers",
        )
    }

    fun getCantFindAnswerMessage(): String {
        return resolveString(
            perAppString = labels.cantFindAnswer,
            defaultResId = R.string.hs_beacon_cant_find_any_articles,
            staticFallback = "We couldn't find any articles that match your question. " +
                "Try searching a broader term or Get in Touch"
        )
    }

    fun getViewAndUpdateMessage(): String {
        return resolveString(
            perAppString = labels.viewAndUpdateMessage,
            defaultResId = R.string.hs_beacon_view_and_update,
            staticFallback = "You can view and update your message in",
        )
    }

    fun getChatHeadingTitle(): String {
        return resolveString(
            perAppString = labels.chatHeadingTitle,
            defaultResId = R.string.hs_beacon_chat_heading,
            staticFallback = "Chat with our team",
        )
    }

    /**
     * It sits among the label getters but reads the resource directly, so no label can override it
     * and no static fallback applies.
     */
    fun getChatMessageFailed(): String = resources.getString(R.string.hs_beacon_chat_message_failed)

    fun getChatEndUnassignedHeading(): String {
        return resolveString(
            perAppString = labels.chatEndUnassignedCalloutHeading,
            defaultResId = R.string.hs_beacon_chat_end_chat_unassigned_header,
            staticFallback = "Sorry about that"
        )
    }

    fun getChatEndUnassignedMessage(): String {
        return resolveString(
            perAppString = labels.chatEndUnassignedCalloutMessage,
            defaultResId = R.string.hs_beacon_chat_end_chat_description_unassigned,
            staticFallback = "It looks like nobody made it to your chat. " +
                    "We\\'ll send you an email response as soon as possible."
        )
    }

    fun getChatEndCalloutHeading(): String {
        return resolveString(
            perAppString = labels.chatEndCalloutHeading,
            defaultResId = R.string.hs_beacon_chat_end_chat_header_success,
            staticFallback = "All done!"
        )
    }

    fun getChatEndCalloutMessage(): String {
        return resolveString(
            perAppString = labels.chatEndCalloutMessage,
            defaultResId = R.string.hs_beacon_chat_end_chat_description_success,
            staticFallback = "A copy of this conversation will land in your inbox shortly"
        )
    }

    fun getChatEndCalloutLink(): String {
        return resolveString(
            perAppString = labels.chatEndCalloutLink,
            defaultResId = R.string.hs_beacon_chat_end_call_out_link,
            staticFallback = "Return home"
        )
    }

    fun getWhatMethodWorks(): String {
        return resolveString(
            perAppString = labels.whatMethodWorks,
            defaultResId = R.string.hs_beacon_what_method_works,
            staticFallback = "What channel do you prefer?"
        )
    }

    fun getWereHereToHelp(): String {
        return resolveString(
            perAppString = labels.wereHereToHelp,
            defaultResId = R.string.hs_beacon_were_here_to_help,
            staticFallback = "Start a conversation"
        )
    }

    /**
     * The escalation getters from here down follow the same label, resource and static order, each
     * with its own label field and resource id.
     */
    fun getEscalationQuestionFeedback(): String {
        return resolveString(
            perAppString = labels.escalationQuestionFeedback,
            defaultResId = R.string.hs_beacon_escalation_question_feedback,
            staticFallback = "Did this answer your question?"
        )
    }

    fun getEscalationSearchText(): String {
        return resolveString(
            perAppString = labels.escalationSearchText,
            defaultResId = R.string.hs_beacon_escalation_search_text,
            staticFallback = "Browse our help docs for an answer to your question"
        )
    }

    fun getEscalationSearchTitle(): String {
        return resolveString(
            perAppString = labels.escalationSearchTitle,
            defaultResId = R.string.hs_beacon_escalation_search_title,
            staticFallback = "Keep searching"
        )
    }

    fun getEscalationTalkText(): String {
        return resolveString(
            perAppString = labels.escalationTalkText,
            defaultResId = R.string.hs_beacon_escalation_talk_text,
            staticFallback = "Talk with a friendly member of our support team"
        )
    }

    fun getEscalationTalkTitle(): String {
        return resolveString(
            perAppString = labels.escalationTalkTitle,
            defaultResId = R.string.hs_beacon_escalation_talk_title,
            staticFallback = "Talk to us"
        )
    }

    fun getEscalationThanksFeedback(): String {
        return resolveString(
            perAppString = labels.escalationThanksFeedback,
            defaultResId = R.string.hs_beacon_escalation_thanks_feedback,
            staticFallback = "Thanks for the feedback"
        )
    }

    fun getEscalationWhatNext(): String {
        return resolveString(
            perAppString = labels.escalationWhatNext,
            defaultResId = R.string.hs_beacon_escalation_whats_next,
            staticFallback = "What next?"
        )
    }

    fun getChatRatingLabelMessage(agentName: String?): String {
        // agentName may be null. withAgentFallback produces a non-blank name before anything is
        // formatted, so both the label and the static template get one.
        val name = withAgentFallback(agentName)
        // The label is formatted before resolveString checks it. A resource string, used when the
        // label is blank, is returned without the name.
        val nameReplaced = formatName(labels.chatRatingLabel, name)
        return resolveString(
            perAppString = nameReplaced,
            defaultResId = R.string.hs_beacon_chat_rating_label,
            staticFallback = formatName("How was your chat with {{ name }}?", name)
        )
    }

    fun getChatRatingCommentsPlaceholder(): String {
        return resolveString(
            perAppString = labels.chatRatingCommentsPlaceholder,
            defaultResId = R.string.hs_beacon_chat_rating_comments_placeholder,
            staticFallback = "Any additional feedback?"
        )
    }

    /**
     * Text for the rating submit button. The matching skip button text comes from
     * getRatingButtonSkip, which reads only a resource and cannot be overridden by a label.
     */
    fun getChatRatingButton(): String {
        return resolveString(
            perAppString = labels.chatRatingButton,
            defaultResId = R.string.hs_beacon_chat_rating_button,
            staticFallback = "Submit",
        )
    }

    /**
     * Like the other label getters, this returns the configured message whenever it is non-blank.
     * The resource text is seen only when the message is missing or blank.
     */
    fun getChatAvailabilityChangeMessage(): String {
        return resolveString(
            perAppString = labels.chatAvailabilityChangeMessage,
            defaultResId = R.string.hs_beacon_chat_availability_change_message,
            staticFallback = "Our team's availability has changed and there's no longer anyone " +
                "available to chat. Send us a message instead and we'll get back to you."
        )
    }

}
