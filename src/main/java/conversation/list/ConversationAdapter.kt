package conversation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.beacon.attachments.BeaconStrings
import app.beacon.binding.ThreadListItemBinding
import app.empty.toAgentUi
import app.empty.AgentsUi
import app.ui.extensions.makeGone
import app.ui.extensions.makeVisible
import app.ui.extensions.setDebouncedClickListener
import app.ui.extensions.setVisibleOrGone
import beacon.list.LoadMoreListAdapter
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadPreviewApi
import com.melvinia.beacon.internal.domain.model.PreviousMessageCreatedBy
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.ui.R

internal class ConversationAdapter(
    itemClick: (ConversationPreviewApi) -> Unit,
    private val stringResolver: BeaconStrings
) : LoadMoreListAdapter<ConversationPreviewApi>(ConversationDiff.itemCallback, itemClick) {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = inflater.inflate(R.layout.hs_beacon_item_conversations, parent, false)
        return ConversationViewHolder(view, stringResolver)
    }

    class ConversationViewHolder(
        private val containerView: View,
        private val stringResolver: BeaconStrings
    ) : ItemViewHolder<ConversationPreviewApi>(containerView) {

        private val binding = ThreadListItemBinding.bind(containerView)

        init {
            with(binding) {
                // Set once per holder rather than per bind, since the config does not depend on
                // the item.
                participants.setConfig(
                    AgentsView.Config.SimpleMode(
                        itemDimenRes = R.dimen.hs_beacon_conversations_participants_size,
                        avatarOverlapPercentage = 0.2f
                    )
                )
            }
        }

        private fun bindHeaderText() {
            with(binding) {
                itemReceived.text = "${stringResolver.getReceived()}. ${stringResolver.getWaitingForAnswer()}"
                lastUpdatedLabel.text = stringResolver.getLastUpdated()
            }
        }

        private fun bindSubject(api: ConversationPreviewApi) {
            // A blank subject falls back to the first thread's preview rendered from HTML, or
            // empty text when there is none.
            binding.firstThread.text = when {
                !api.subject.isNullOrBlank() -> api.subject
                else -> api.firstThread?.preview?.fromHtml() ?: ""
            }
        }

        private fun bindLastThread(api: ConversationPreviewApi) {
            if (api.lastThread == null) {
                binding.infoLayout.makeGone()
                binding.lastThread.makeGone()
            } else {
                binding.itemReceived.makeGone()
                binding.lastThread.makeVisible()
                binding.infoLayout.makeVisible()
                bindLastThreadPreview(api.lastThread)

                // The leading space separates the time from the label beside it.
                binding.lastUpdated.text = " ${api.lastThread.createdAt.relativeTime(stringResolver.getJustNow())}"
            }
        }

        private fun bindLastThreadPreview(api: ConversationThreadPreviewApi) {
            // A null createdBy yields false here, so a thread with no known author has its preview
            // hidden, like a self-authored one.
            val fromAgent = api.createdBy?.isSelf == false
            if (fromAgent) {
                binding.lastThread.text = api.preview
                binding.lastThread.makeVisible()
            } else {
                binding.lastThread.makeGone()
            }
        }

        private fun bindUnreadIndicator(api: ConversationPreviewApi) {
            val thread = api.lastThread
            if (thread != null && thread.createdBy?.isSelf == false) {
                // Only an explicit false shows the indicator; a null customerViewed keeps it
                // hidden.
                binding.unreadIndicator.setVisibleOrGone(thread.customerViewed == false)
            } else {
                binding.unreadIndicator.makeGone()
            }
        }

        private fun bindThreadCount(api: ConversationPreviewApi) {
            when (api.lastThread) {
                null -> {
                    binding.totalThreads.makeGone()
                    // Also hidden by bindUnreadIndicator, which runs later in bind.
                    binding.unreadIndicator.makeGone()
                }
                else -> {
                    binding.totalThreads.text = api.threadCount.toString()
                    binding.totalThreads.makeVisible()
                }
            }
        }

        private fun bindAgents(api: ConversationPreviewApi) {
            val agents = api.agents.map { it.toAgentUi() }
            binding.participants.renderAgents(AgentsUi(agents))
        }

        private fun bindFirstThread(api: ConversationPreviewApi) {
            api.firstThread?.createdBy?.let { createdBy ->
                bindReceivedState(createdBy, api)
            } ?: binding.itemReceived.makeGone()
        }

        private fun bindReceivedState(
            createdBy: PreviousMessageCreatedBy,
            api: ConversationPreviewApi
        ) {
            // The first message is the user's own and nobody has replied, so the "received,
            // waiting for answer" label shows.
            if (createdBy.isSelf && api.lastThread == null) {
                binding.itemReceived.makeVisible()
            } else if (createdBy.isSelf) {
                bindItemReceived(api)
            } else {
                binding.itemReceived.makeGone()
            }
        }

        private fun bindItemReceived(api: ConversationPreviewApi) {
            // A missing last thread or author counts as self, so the label stays visible.
            val visible = api.lastThread?.createdBy?.isSelf ?: true
            binding.itemReceived.setVisibleOrGone(visible)
        }

        /**
         * Order matters: bindLastThread hides itemReceived, then bindFirstThread may show it
         * again, and bindUnreadIndicator runs after bindThreadCount so its visibility decides
         * last.
         */
        override fun bind(item: ConversationPreviewApi, itemClick: (ConversationPreviewApi) -> Unit) {
            with(binding) {
                bindHeaderText()
                bindSubject(item)
                bindLastThread(item)
                bindThreadCount(item)
                bindAgents(item)
                bindFirstThread(item)
                bindUnreadIndicator(item)
                // Re-set on every bind so a recycled view invokes the item it now shows.
                itemRoot.setDebouncedClickListener { itemClick.invoke(item) }
            }
        }
    }
}
