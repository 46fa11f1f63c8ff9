/*
 * Exposes the SDK as static calls over one shared BeaconDatastore held in a static field. Every
 * accessor goes through getDatastore, which throws SDKInitException until a datastore has been
 * set. Builder.build creates that datastore and starts Koin the first time it runs with a context.
 * The private constructor then writes the beacon id and logs flag into it. So build must run with
 * a context and a non-empty id before identify, attribute or override calls. isEnabled treats a
 * non-empty stored beacon id as the sign that setup finished.
 */
package com.melvinia.beacon;

import app.di.KoinModules;
import app.http.ApiAddress;
import android.content.Context;

import androidx.annotation.Nullable;

import com.melvinia.beacon.internal.core.model.BeaconAuthType;
import com.melvinia.beacon.model.BeaconConfigOverrides;
import com.melvinia.beacon.model.PreFilledForm;
import com.melvinia.beacon.model.SuggestedArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class Beacon {

    /**
     * The one datastore shared by all static calls; it stays null until build runs with a context
     * or setDatastore is called, and later builds never replace it.
     */
    private static BeaconDatastore datastore;

    public static final int ARTICLE_SUGGESTION_LIMIT = 5;

    /**
     * Throws rather than returning null, so any call made before initialization fails at once with
     * a setup hint instead of a NullPointerException.
     */
    protected static BeaconDatastore getDatastore() {
        if (datastore != null) {
            return datastore;
        } else {
            throw new SDKInitException("Beacon not initialized. If you have disabled auto initialization via manifest meta data, ensure Beacon is manually init using Beacon.Builder().withContext(context)");
        }
    }

    /**
     * With no datastore, isEnabled already throws the initialization message; this throw is
     * reached only when a datastore exists but holds an empty beacon id.
     */
    public static String beaconId() {
        if (isEnabled()) {
            return getDatastore().getBeaconId();
        }
        throw new SDKInitException("Beacon Id must be set");
    }

    public static boolean isEnabled() {
        return !getDatastore().getBeaconId().isEmpty();
    }

    /**
     * Throws when the stored email is empty; callers can check userHasEmail first to avoid the
     * exception.
     */
    public static String email() {
        if (!getDatastore().getEmail().isEmpty()) {
            return getDatastore().getEmail();
        }
        throw new SDKInitException("user Id (email) must be set, call Beacon.login()");
    }

    public static String signature() {
        return getDatastore().getSignature();
    }

    public static BeaconAuthType authType() {
        return getDatastore().getAuthType();
    }

    /**
     * Assigns without a null check, so passing null returns the SDK to the uninitialized state.
     */
    protected static void setDatastore(BeaconDatastore initialisedDatastore) {
        datastore = initialisedDatastore;
    }

    public static void identify(@NotNull String userEmail) {
        identify(userEmail, null);
    }

    /**
     * The enabled check comes first, so an uninitialized Beacon reports the initialization error
     * even when the email is also empty; userName may be null and is passed through unchanged.
     */
    public static void identify(@NotNull String userEmail, @Nullable String userName) {
        if (isEnabled()) {
            if (userEmail == null || userEmail.isEmpty()) {
                throw new SDKInitException("Login called with null or empty email. Call logout instead!");
            }
            getDatastore().login(userEmail, userName);
        } else {
            throw new SDKInitException("Beacon must be initialised, use Beacon.Builder()");
        }
    }

    /**
     * Login runs before the special attributes are stored, so if login throws, company, job title
     * and avatar are never written; each of these may be null and is passed as given.
     */
    public static void identify(@NotNull String userEmail, @Nullable String userName, @Nullable String company, @Nullable String jobTitle, @Nullable String avatarImageUrl) {
        if (isEnabled()) {
            if (userEmail == null || userEmail.isEmpty()) {
                throw new SDKInitException("identify() called with null or empty email. Call logout instead!");
            }
            getDatastore().login(userEmail, userName);
            getDatastore().addSpecialAttributes(company,jobTitle,avatarImageUrl);
        } else {
            throw new SDKInitException("Beacon must be initialised, use Beacon.Builder()");
        }
    }

    @Deprecated
    public static void login(@NotNull String userEmail) {
        identify(userEmail, null);
    }

    @Deprecated
    public static void login(@NotNull String userEmail, @Nullable String userName) {
        identify(userEmail, userName);
    }

    public static void logout() {
        getDatastore().logout();
    }

    public static void clear() {
        getDatastore().clear();
    }

    /**
     * A null or empty token throws; a token equal to the stored one changes nothing, so the stored
     * registered flag is kept; a new token first clears the registered flag, then is stored.
     */
    public static void setFirebaseCloudMessagingToken(String pushToken) {

        if (pushToken == null || pushToken.isEmpty()) {
            throw new SDKInitException("Firebase Token can't be null or empty");
        }
        String localPushToken = getDatastore().getPushToken();
        if (pushToken.equals(localPushToken)) {
        } else {
            getDatastore().setPushTokenRegistered(false);
            getDatastore().setPushToken(pushToken);
        }
    }

    /**
     * The limit is strictly fewer than 20 entries: 19 are stored and return true, while 20 store
     * nothing and return false.
     */
    public static boolean setSessionAttributes(@NotNull Map<String, String> attributes) {
        if (attributes.size() < 20) {
            getDatastore().setSessionAttributes(attributes);
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    public static Map<String, String> getSessionAttributes() {
        return getDatastore().getSessionAttributes();
    }

    /**
     * Read-modify-write of the whole user map, with the size checked before the put: with 29
     * stored a new key is added, giving 30; with 30 stored even replacing an existing key is
     * refused and false is returned.
     */
    public static boolean addAttributeWithKey(@NotNull String key, @NotNull String value) {
        Map<String, String> currentUserAttributes = getDatastore().getUserAttributes();
        if (currentUserAttributes.size() < 30) {
            currentUserAttributes.put(key, value);
            getDatastore().setUserAttributes(currentUserAttributes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false without writing anything when the key is absent.
     */
    public static boolean removeAttribute(@NotNull String key) {
        Map<String, String> currentUserAttributes = getDatastore().getUserAttributes();
        if (currentUserAttributes.containsKey(key)) {
            currentUserAttributes.remove(key);
            getDatastore().setUserAttributes(currentUserAttributes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a new empty map instead of changing the stored one.
     */
    public static void clearAttributes() {
        Map<String, String> emptyMap = new HashMap<>();
        getDatastore().setUserAttributes(emptyMap);
    }

    public static void addPreFilledForm(PreFilledForm preFilledForm) {
        getDatastore().setPreFilledForm(preFilledForm);
    }

    /**
     * @return true if Docs are enabled, else return false.
     */
    public static Boolean docsEnabled() {
        return getDatastore().getDocsEnabled();
    }

    /**
     * @return true if Chat is enabled, else return false.
     */
    public static Boolean chatEnabled() {
        return getDatastore().getChatEnabled();
    }

    /**
     * @return true if Messaging is enabled, else return false.
     */
    public static Boolean messagingEnabled() {
        return getDatastore().getMessagingEnabled();
    }

    /**
     * @return true if previous messages are enabled, else return false.
     */
    public static Boolean previousMessagesEnabled() {
        return getDatastore().getEnablePreviousMessages();
    }

    /**
     * Override any preset UI config values
     */

    public static void setConfigOverrides(@NotNull BeaconConfigOverrides configOverrides) {
        getDatastore().setBeaconConfigOverrides(configOverrides);
    }

    public static void setOverrideDocsEnabled(boolean docsEnabled) {
        getDatastore().setOverrideDocsEnabled(docsEnabled);
    }

    public static void setOverrideChatEnabled(boolean chatEnabled) {
        getDatastore().setOverrideChatEnabled(chatEnabled);
    }

    public static void setOverrideMessagingEnabled(boolean messagingEnabled) {
        getDatastore().setOverrideMessagingEnabled(messagingEnabled);
    }

    public static void setOverrideSuggestedArticlesOrLinks(List<SuggestedArticle> suggestedArticles) {
        getDatastore().setSuggestionArticles(suggestedArticles);
    }

    /**
     * Wraps each id in a SuggestedArticleWithId, keeping the list order, and passes the result to
     * the same setter that setOverrideSuggestedArticlesOrLinks uses.
     */
    public static void setOverrideSuggestedArticles(List<String> suggestedArticles) {
        List<SuggestedArticle> articlesList = new ArrayList<>(suggestedArticles.size());
        for (String articleId : suggestedArticles) {
            articlesList.add(new SuggestedArticle.SuggestedArticleWithId(articleId));
        }
        getDatastore().setSuggestionArticles(articlesList);
    }

    /**
     * Passes an empty list to the same setter the two override methods use.
     */
    public static void resetSuggestedArticlesOverrides() {
        getDatastore().setSuggestionArticles(new ArrayList<>());
    }

    public static Boolean logsEnabled() {
        return getDatastore().getLogsEnabled();
    }

    public static boolean userHasEmail() {
        return !getDatastore().getEmail().isEmpty();
    }

    /**
     * Hard-coded in this class rather than read from build configuration.
     */
    public static String version() {
        return "6.0.0";
    }

    public static void contactFormReset() {
        getDatastore().clearContactFormDraft(true);
    }

    public static void prefilledFormReset() {
        getDatastore().clearPrefilledForm();
    }

    public static void showPrefilledCustomFields(boolean showCustomFields) {
        getDatastore().setShowPrefilledCustomFields(showCustomFields);
    }

    /**
     * Collects the beacon id, the logs flag and a context for build; withApiAddress is the
     * exception, taking effect at once through the static ApiAddress rather than at build time.
     */
    public static final class Builder {

        /**
         * Defaults to empty, so a build without withBeaconId throws in the constructor.
         */
        private String beaconId = "";
        private boolean logsEnabled = false;
        private Context context;

        public Builder withBeaconId(@NotNull String beaconId) {
            this.beaconId = beaconId;
            return this;
        }

        public Builder withLogsEnabled(boolean enabled) {
            this.logsEnabled = enabled;
            return this;
        }

        /**
         * Sends the SDK's API and realtime traffic to this address (e.g. "http://127.0.0.1:8080/")
         * instead of its own hosts.
         */
        public Builder withApiAddress(@Nullable String address) {
            ApiAddress.set(address);
            return this;
        }

        public Builder withContext(@NotNull Context context) {
            // Keeps the application context, which lives as long as the process, rather than the
            // caller's possibly short-lived context.
            this.context = context.getApplicationContext();
            return this;
        }

        public Beacon build() {
            // The null check means the datastore and Koin are set up only on the first build that
            // has a context; without a context and with no earlier setup, the constructor's
            // datastore access throws.
            if (context != null && datastore == null) {
                setDatastore(BeaconInitProvider.Companion.initDataStore(context));
                KoinModules.KoinStarter.start(context, KoinModules.KoinStarter.getModules());
            }
            return new Beacon(this);
        }
    }

    /**
     * The empty id is rejected before the datastore is touched.
     */
    private Beacon(Builder builder) {
        if (!builder.beaconId.isEmpty()) {
            initFromBuilder(builder);
        } else {
            throw new SDKInitException("A Beacon ID is required to initialize the library");
        }
    }

    /**
     * On a later build these two values overwrite whatever the existing datastore held.
     */
    private void initFromBuilder(Builder builder) {
        getDatastore().setBeaconId(builder.beaconId);
        getDatastore().setLogsEnabled(builder.logsEnabled);
    }
}
