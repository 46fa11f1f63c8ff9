/*
 * Keeps message drafts per conversation as one JSON object in SharedPreferences, mapping
 * conversation id to draft text. Every write reads the whole map, changes one entry and writes it
 * all back.
 */
package drafts

import android.content.Context
import api.ConverterProvider
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty
import app.attributes.MoshiConverters

class DraftStore(context: Context, private val parser: ConverterProvider) {

    private val prefs = context.getSharedPreferences(DRAFT_PREFS, Context.MODE_PRIVATE)

    private fun loadDrafts(): MutableMap<String, String> =
        (prefs.getStringOrEmpty(KEY_DRAFTS).takeIf { it.isNotBlank() }
            ?.let {
                MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java)
                    .fromJson(it)
            }
            .orEmpty()).toMutableMap()

    private fun saveDrafts(drafts: Map<String, String>) {
        prefs.edit()
            .putString(
                KEY_DRAFTS,
                MoshiConverters.adapterFor<Map<String, String>>(Map::class.java, String::class.java, String::class.java).toJson(drafts)
            )
            .apply()
    }

    fun saveDraft(conversationId: String, draft: String) {
        val drafts = loadDrafts()
        // Replaces any earlier draft, e.g. stored {c2: x} plus saveDraft(c1, hi) is written back
        // as {c2: x, c1: hi}.
        drafts[conversationId] = draft
        saveDrafts(drafts)
    }

    fun removeDraft(conversationId: String) {
        val drafts = loadDrafts()
        drafts.remove(conversationId)
        saveDrafts(drafts)
    }

    fun getDraft(conversationId: String): String = loadDrafts()[conversationId].orEmpty()

    /**
     * An empty saved draft counts as no draft, the same as a missing one.
     */
    fun hasDraft(conversationId: String): Boolean = getDraft(conversationId).isNotEmpty()

    companion object {
        private const val DRAFT_PREFS = "com.melvinia.beacon.prefs.draft"
        private const val KEY_DRAFTS = "com.melvinia.beacon.prefs.draft"
    }
}
