/*
 * Persists Beacon settings, user identity and cached server config as SharedPreferences entries;
 * structured values are stored as JSON strings via MoshiConverters and read back with a fallback
 * when the key is blank or parsing yields null. Construction first ensures an install id exists,
 * then runs the SDK version check and records the current version. Writes to identity fields go
 * through putStringAndIdentify, which also raises the shouldIdentifyCustomer flag. The effective
 * config is recomputed on every read by merging the stored raw config with the stored overrides,
 * and the docs, messaging and chat flags derive from that merge. Changing the beacon id drops the
 * cached config and agents.
 */
package app.attributes

import android.content.SharedPreferences
import api.ConverterProvider
import app.extensions.EmailValidator
import app.extensions.getStringOrDefault
import app.extensions.getStringOrEmpty
import chat.IdGenerator
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import timber.log.Timber

/**
 * Data store for all beacon specific configs
 */
internal class PrefsBeaconDatastore(
    private val prefs: SharedPreferences,
    private val sessionAttributeFilter: SessionAttributeFilter = SessionAttributeFilter(),
    private val specialAttributesSanitizer: SpecialAttributesSanitizer = SpecialAttributesSanitizer(SpecialAttributesRules.default()),
    private val sdkUpgradeCallback: SdkUpgradeCallback = DropConfigOnUpgrade(),
    private val parser: ConverterProvider = MoshiConverters,
    private val uuidIdGenerator: IdGenerator = IdGenerator()
) : BeaconDatastore {
    /**
     * setInitialValues runs first so that installId is already populated when the upgrade check
     * hands this datastore to the callback.
     */
    init {
        setInitialValues()
        checkSdkUpgrade()
    }

    /**
     * SdkVersionChecker.checkVersion decides whether the callback runs; it receives this
     * datastore. The current version is saved afterwards whether or not the callback ran, so the
     * next construction compares against "6.0.0".
     */
    private fun checkSdkUpgrade() {
        val currentSdkVersion = SdkVersion("6.0.0")
        val storedSdkVersion = readSdkVersion()
        SdkVersionChecker.checkVersion(storedSdkVersion, currentSdkVersion) {
            sdkUpgradeCallback.onSdkUpgrade(this)
        }
        saveSdkVersion(currentSdkVersion)
    }

    /**
     * With no version key stored, SdkVersion.DEFAULT.value is used, so a fresh or cleared store is
     * compared as that default version.
     */
    private fun readSdkVersion(): SdkVersion {
        return getStringOrDefault(prefs, "com.melvinia.beacon.SDK_VERSION", SdkVersion.DEFAULT.value).let(::SdkVersion)
    }

    private fun saveSdkVersion(sdkVersion: SdkVersion) {
        prefs.edit().putString("com.melvinia.beacon.SDK_VERSION", sdkVersion.value).apply()
    }

    /**
     * Shared write path for identity fields: stores the value (a null value removes the key, as
     * SharedPreferences defines) and then sets shouldIdentifyCustomer to true, both via apply.
     */
    private fun putStringAndIdentify(key: String, value: String?) {
        prefs.edit()
            .putString(key, value).apply()

        flagShouldIdentifyCustomer()
    }

    private fun flagShouldIdentifyCustomer() {
        shouldIdentifyCustomer = true
    }

    /**
     * Clears cached agents and replaces the raw config with invalidBeacon, so every config-derived
     * property then reads invalidBeacon merged with the overrides.
     */
    private fun resetConfig() {
        agents = emptyList()
        rawConfig = invalidBeacon
    }

    override var beaconId: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.BEACON_ID")
        set(value) {
            // The old id is read before the write so the comparison sees the previous value;
            // setting the same id again keeps the cached config and agents.
            val old = beaconId
            prefs.edit().putString("com.melvinia.beacon.BEACON_ID", value).apply()

            if (old != value) {
                resetConfig()
            }
        }

    override var email: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.EMAIL")
        set(value) {
            // Blank input removes the key instead of storing it and does not raise
            // shouldIdentifyCustomer; logout's email = "" ends here.
            if (value.isBlank()) {
                prefs.edit()
                    .remove("com.melvinia.beacon.EMAIL").apply()

                Timber.w("Email is empty/blank so removing")
                return
            }

            // An invalid address is only logged and the previously stored email stays unchanged; a
            // valid one is stored and flags the customer for identification.
            when (EmailValidator.isValid(value)) {
                true -> {
                    putStringAndIdentify("com.melvinia.beacon.EMAIL", value)
                }
                else -> Timber.w("Email: $value *not* saved as was invalid")
            }
        }

    override var name: String?
        get() = prefs.getString("com.melvinia.beacon.NAME", null)
        set(value) {
            putStringAndIdentify("com.melvinia.beacon.NAME", value)
        }

    override var hasPreviousConversations: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS", false)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS", value).apply()
        }

    override var company: String?
        get() = prefs.getString("com.melvinia.beacon.COMPANY", null)
        set(value) {
            putStringAndIdentify("com.melvinia.beacon.COMPANY", value)
        }

    override var jobTitle: String?
        get() = prefs.getString("com.melvinia.beacon.JOB_TITLE", null)
        set(value) {
            putStringAndIdentify("com.melvinia.beacon.JOB_TITLE", value)
        }

    override var avatar: String?
        get() = prefs.getString("com.melvinia.beacon.AVATAR", null)
        set(value) {
            putStringAndIdentify("com.melvinia.beacon.AVATAR", value)
        }

    /**
     * Defaults to true, so a user counts as a visitor until login sets it false.
     */
    override var isVisitor: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.IS_VISITOR", true)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.IS_VISITOR", value).apply()
        }

    override var showPrefilledCustomFields: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS", true)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS", value).apply()
        }

    override var logsEnabled: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.LOGS_ENABLED", false)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.LOGS_ENABLED", value).apply()
        }

    /**
     * Is docs enabled?
     */
    override val docsEnabled: Boolean
        get() = configWithOverrides.docsEnabled

    /**
     * Is messaging way of interacting with Beacon enabled?
     */
    override val messagingEnabled: Boolean
        get() = configWithOverrides.messagingEnabled

    /**
     * Is access to previous conversations/messages enabled for chat?
     */
    override val enablePreviousMessages: Boolean
        get() = beaconConfigOverrides.enablePreviousMessages

    /**
     * Is chat way of interacting with Beacon enabled?
     */
    override val chatEnabled: Boolean
        get() = configWithOverrides.messaging.chatEnabled

    override val baseDocsUrl: String?
        get() = configWithOverrides.docsConfig.baseDocsUrl

    // The override flags default to true when no override is stored
    override var overrideMessagingEnabled: Boolean
        get() = beaconConfigOverrides.messagingEnabled ?: true
        set(value) {
            // Read-modify-write: loads the stored overrides, replaces one field and writes the
            // whole JSON back, so the other override fields keep their stored values.
            beaconConfigOverrides = beaconConfigOverrides.copy(messagingEnabled = value)
        }
    override var overrideChatEnabled: Boolean
        get() = beaconConfigOverrides.chatEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(chatEnabled = value)
        }

    override var overrideDocsEnabled: Boolean
        get() = beaconConfigOverrides.docsEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(docsEnabled = value)
        }

    override var signature: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.SIGNATURE")
        set(value) {
            prefs.edit().putString("com.melvinia.beacon.SIGNATURE", value).apply()
        }

    override var installId: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.INSTALL_ID")
        set(value) {
            prefs.edit().putString("com.melvinia.beacon.INSTALL_ID", value).apply()
        }

    override val authType: BeaconAuthType
        get() = configWithOverrides.messaging.authType

    /**
     * Raised by every putStringAndIdentify write; inside this class only clear() resets it, by
     * removing the key so the false default applies.
     */
    override var shouldIdentifyCustomer: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER", false)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER", value).apply()
        }

    override var userAttributes: MutableMap<String, String>
        get() {
            // A blank key and a null parse both yield an empty map; each read returns a fresh
            // mutable copy, so mutating it changes nothing until the setter is called.
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.USER_ATTRIBUTES")
            return (when {
                json.isNotBlank() -> MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java).fromJson(json)
                else -> null
            } ?: emptyMap()).toMutableMap()
        }
        set(value) {
            // Written through putStringAndIdentify, so replacing user attributes flags the
            // customer for identification, unlike the session attributes setter.
            putStringAndIdentify(
                "com.melvinia.beacon.USER_ATTRIBUTES",
                MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java).toJson(value)
            )
        }

    override var sessionAttributes: MutableMap<String, String>
        get() {
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.SESSION_ATTRIBUTES")
            return (when {
                json.isNotBlank() -> MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java).fromJson(json)
                else -> null
            } ?: emptyMap()).toMutableMap()
        }
        set(value) {
            // Values pass through sessionAttributeFilter before serialization, so the getter may
            // return less than was set; this write leaves shouldIdentifyCustomer alone.
            val cleaned = sessionAttributeFilter.filterAttributes(value)
            val json = MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java).toJson(cleaned)
            prefs.edit()
                .putString("com.melvinia.beacon.SESSION_ATTRIBUTES", json).apply()
        }

    override var preFilledForm: PreFilledForm
        get() {
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.PREFILL_FORM")
            return when {
                json.isNotBlank() -> MoshiConverters.serializerFor<PreFilledForm>(PreFilledForm::class.java).fromJson(json)
                else -> null
            } ?: EMPTY_PREFILLED_FORM
        }
        set(value) {
            val json = MoshiConverters.serializerFor<PreFilledForm>(PreFilledForm::class.java).toJson(value)
            prefs.edit()
                .putString("com.melvinia.beacon.PREFILL_FORM", json).apply()
        }

    override var beaconConfigOverrides: BeaconConfigOverrides
        get() {
            // Falls back to emptyBeaconConfigOverrides() when the key is blank or the JSON parses
            // to null; enablePreviousMessages reads straight from this value, not the merged
            // config.
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.CONFIG_OVERRIDES")
            return when {
                json.isNotBlank() -> MoshiConverters.serializerFor<BeaconConfigOverrides>(BeaconConfigOverrides::class.java).fromJson(json)
                else -> null
            } ?: emptyBeaconConfigOverrides()
        }
        set(value) {
            val json = MoshiConverters.serializerFor<BeaconConfigOverrides>(BeaconConfigOverrides::class.java).toJson(value)
            prefs.edit()
                .putString("com.melvinia.beacon.CONFIG_OVERRIDES", json).apply()
        }

    override val contactFormOptions: ContactFormConfigApi
        get() = configWithOverrides.messaging.contactForm

    override val chatConfig: ChatConfigApi
        get() = configWithOverrides.messaging.chat

    override val displayOptions: DisplayConfigApi
        get() = configWithOverrides.display

    override var appId: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.APP_ID")
        set(value) {
            prefs.edit().putString("com.melvinia.beacon.APP_ID", value).apply()
        }

    /**
     * Taken from the raw config rather than configWithOverrides.
     */
    override val companyName: String?
        get() = rawConfig.companyName

    override var pushToken: String
        get() = getStringOrEmpty(prefs, "com.melvinia.beacon.PUSH_TOKEN")
        set(value) {
            prefs.edit().putString("com.melvinia.beacon.PUSH_TOKEN", value).apply()
        }

    override var pushTokenRegistered: Boolean
        get() = prefs.getBoolean("com.melvinia.beacon.PUSH_TOKEN_REGISTERED", false)
        set(value) {
            prefs.edit().putBoolean("com.melvinia.beacon.PUSH_TOKEN_REGISTERED", value).apply()
        }

    override var suggestionArticles: List<SuggestedArticle>
        get() {
            val json = getStringOrEmpty(
                prefs,
                "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"
            )

            // A successful parse returns from inside also; a null parse falls through to the empty
            // list, as does a blank key.
            if (json.isNotBlank()) {
                MoshiConverters.adapterFor<List<SuggestedArticle>>(List::class.java, SuggestedArticle::class.java)
                    .fromJson(json)
                    ?.also { return it }
            }

            return emptyList()
        }
        set(value) {
            val json = MoshiConverters.adapterFor<List<SuggestedArticle>>(List::class.java, SuggestedArticle::class.java)
                .toJson(value)

            prefs.edit()
                .putString("com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES", json).apply()
        }

    override var contactFormDraft: PreFilledForm
        get() {
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT")
            return when {
                json.isNotBlank() -> MoshiConverters.serializerFor<PreFilledForm>(PreFilledForm::class.java).fromJson(json)
                else -> null
            } ?: EMPTY_PREFILLED_FORM
        }
        set(value) {
            val json = MoshiConverters.serializerFor<PreFilledForm>(PreFilledForm::class.java).toJson(value)
            prefs.edit()
                .putString("com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT", json).apply()
        }

    override var agents: List<BeaconAgent>
        get() {
            // Stored as a JSON list; resetConfig empties it when the beacon id changes.
            val json = getStringOrEmpty(
                prefs,
                "com.melvinia.beacon.AGENTS"
            )

            if (json.isNotBlank()) {
                MoshiConverters.adapterFor<List<BeaconAgent>>(List::class.java, BeaconAgent::class.java)
                    .fromJson(json)
                    ?.also { return it }
            }

            return emptyList()
        }
        set(value) {
            val json = MoshiConverters.adapterFor<List<BeaconAgent>>(List::class.java, BeaconAgent::class.java)
                .toJson(value)

            prefs.edit()
                .putString("com.melvinia.beacon.AGENTS", json)
                .apply()
        }

    /**
     * Generates an id only when none is stored, so repeated calls keep the existing id; logout and
     * clear empty the id first to force a new one.
     */
    override fun setInitialValues() {
        if (installId.isEmpty()) {
            installId = uuidIdGenerator.generate()
        }
    }

    /**
     * The email setter removes the key for blank input and ignores invalid input, so only a
     * previously accepted address makes this true.
     */
    override fun userHasEmail(): Boolean = email.isNotEmpty()

    override fun login(email: String, name: String?) {
        // Setting name goes through putStringAndIdentify, so login always raises
        // shouldIdentifyCustomer, even for a null name.
        isVisitor = false
        this.name = name

        val oldEmail = this.email
        if (oldEmail != email && signature.isNotEmpty()) {
            Timber.w("The signature associated with the previous Email: $oldEmail has been removed")
            signature = ""
        }

        this.email = email
    }

    override fun addSpecialAttributes(company: String?, jobTitle: String?, avatarUrl: String?) {
        // All three sanitized results are written through the identity setters, so each field is
        // replaced and the customer is flagged for identification.
        val result = specialAttributesSanitizer.sanitize(company, jobTitle, avatarUrl)
        this.company = result.validCompany
        this.jobTitle = result.validJobTitle
        this.avatar = result.validAvatarURL
    }

    override var rawConfig: BeaconConfigApi
        get() {
            // A blank key or null parse yields invalidBeacon, the same value that resetConfig and
            // DropConfigOnUpgrade write.
            val json = getStringOrEmpty(prefs, "com.melvinia.beacon.CONFIG")
            return when {
                json.isNotBlank() -> MoshiConverters.serializerFor<BeaconConfigApi>(BeaconConfigApi::class.java).fromJson(json)
                else -> null
            } ?: invalidBeacon
        }
        set(value) {
            val json = MoshiConverters.serializerFor<BeaconConfigApi>(BeaconConfigApi::class.java).toJson(value)
            // commit writes synchronously before the setter returns, unlike the apply used by the
            // other setters.
            prefs.edit()
                .putString("com.melvinia.beacon.CONFIG", json).commit()
        }

    /**
     * Recomputed on every access by parsing both the CONFIG and CONFIG_OVERRIDES JSON, so a change
     * to either shows on the next read without any cache.
     */
    override val configWithOverrides: BeaconConfigApi
        get() = rawConfig.withOverrides(beaconConfigOverrides)

    /**
     * Builds a snapshot from the current prefs; later writes do not update a BeaconUser already
     * returned.
     */
    override val beaconUser: BeaconUser
        get() = BeaconUser(
            email = email,
            name = name,
            company = company,
            jobTitle = jobTitle,
            avatar = avatar,
            userAttributes = userAttributes
        )

    /**
     * Removes every key, including the SDK version, beacon id, config and shouldIdentifyCustomer,
     * synchronously via commit, then generates a new install id.
     */
    override fun clear() {
        prefs.edit()
            .clear()
            .commit()

        setInitialValues()
    }

    /**
     * Resets identity and per-user state but keeps beacon id, app id, raw config, overrides,
     * agents and logsEnabled; name = null goes through putStringAndIdentify, so
     * shouldIdentifyCustomer ends up true.
     */
    override fun logout() {
        email = ""
        signature = ""
        name = null
        company = null
        jobTitle = null
        avatar = null
        userAttributes = hashMapOf()
        clearSessionAttributes()
        pushToken = ""
        pushTokenRegistered = false
        preFilledForm = EMPTY_PREFILLED_FORM
        contactFormDraft = EMPTY_PREFILLED_FORM

        isVisitor = true
        // Emptying installId makes the following setInitialValues call generate a fresh id instead
        // of keeping the old one.
        installId = ""
        hasPreviousConversations = false
        setInitialValues()
    }

    override fun clearContactFormDraft(clearUserDetails: Boolean) {
        // Details are cleared only for visitors who ask for it; name is stored as an empty string,
        // while the blank email removes its key.
        if (isVisitor && clearUserDetails) {
            name = ""
            email = ""
        }
        contactFormDraft = EMPTY_PREFILLED_FORM
    }

    override fun clearPrefilledForm() {
        preFilledForm = EMPTY_PREFILLED_FORM
    }

    /**
     * Goes through the sessionAttributes setter, so the empty map still passes through
     * sessionAttributeFilter and is stored as JSON.
     */
    override fun clearSessionAttributes() {
        sessionAttributes = hashMapOf()
    }

    companion object
}
