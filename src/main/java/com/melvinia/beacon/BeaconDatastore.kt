/*
 * Declares the SDK's persisted state: user identity, attributes, form drafts, push registration,
 * device and app ids, and remote configuration with local overrides. The network interceptors read
 * installId, appId and companyName from it on each request.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle

internal interface BeaconDatastore {

  var beaconId: String
  var logsEnabled: Boolean
  var email: String
  var signature: String
  var name: String?
  var company: String?
  var jobTitle: String?
  var avatar: String?

  var pushToken: String
  var suggestionArticles: List<SuggestedArticle>

  /**
   * These maps are exposed as mutable vars, so callers can either change them in place or replace
   * them entirely.
   */
  var userAttributes: MutableMap<String, String>
  var sessionAttributes: MutableMap<String, String>
  var preFilledForm: PreFilledForm
  var isVisitor: Boolean
  var showPrefilledCustomFields: Boolean
  var hasPreviousConversations: Boolean
  var pushTokenRegistered: Boolean

  /**
   * DeviceIdInterceptor sends this value as the device-id header on every request.
   */
  var installId: String
  /**
   * BeaconInitProvider.initDataStore sets this to the package name, and UserAgentInterceptor puts
   * it at the start of the User-Agent.
   */
  var appId: String
  var shouldIdentifyCustomer: Boolean

  var contactFormDraft: PreFilledForm

  // Netconfig
  val companyName: String?
  val docsEnabled: Boolean
  val messagingEnabled: Boolean
  val enablePreviousMessages: Boolean
  val chatEnabled: Boolean
  val contactFormOptions: ContactFormConfigApi
  val displayOptions: DisplayConfigApi
  val authType: BeaconAuthType
  val chatConfig: ChatConfigApi
  val baseDocsUrl: String?

  var rawConfig: BeaconConfigApi
  var agents: List<BeaconAgent>

  /**
   * These writable flags sit apart from the read-only messagingEnabled, chatEnabled and
   * docsEnabled values. How they combine is left to the implementing class.
   */
  var overrideMessagingEnabled: Boolean
  var overrideChatEnabled: Boolean
  var overrideDocsEnabled: Boolean
  var beaconConfigOverrides: BeaconConfigOverrides

  fun setInitialValues()
  fun userHasEmail(): Boolean

  val beaconUser: BeaconUser
  /**
   * This is read-only here, while rawConfig is writable.
   */
  val configWithOverrides: BeaconConfigApi

  fun clear()
  fun logout()
  /**
   * Callers that leave out the argument pass false.
   */
  fun clearContactFormDraft(invokedByDeveloper: Boolean = false)
  fun clearPrefilledForm()

  fun login(email: String, name: String?)

  fun addSpecialAttributes(company: String?, jobTitle: String?, avatar: String?)

  fun clearSessionAttributes()
}
