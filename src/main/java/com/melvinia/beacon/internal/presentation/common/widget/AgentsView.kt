/*
 * Lays out a row of overlapping agent avatars inside a FrameLayout, placing each one by a start
 * margin and stacking it by elevation. A Config must be set first because it picks the avatar
 * sizes and can replace the overlap ratio. Then renderAgents trims the agent list, clears the old
 * children and picks a layout: one size for every avatar in simple mode, or a big single avatar,
 * an even row, or an odd row that rises towards its middle in adaptive mode. HeaderAvatar builds
 * each AvatarView from the Config, the slot position and the stacking rank.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import app.empty.AgentUi
import app.empty.AgentsUi
import app.ui.extensions.makeGone
import app.ui.extensions.pxToDp
import com.melvinia.beacon.ui.R

internal class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * SimpleMode sizes every avatar with itemDimenRes, while AdaptiveMode uses singleDimenRes for
     * a lone agent and evenOddDimenRes for two or more; a null avatarOverlapPercentage keeps the
     * view's current ratio.
     */
    sealed class Config {
        abstract val avatarOverlapPercentage: Float?

        data class SimpleMode(
            @DimenRes val itemDimenRes: Int,
            override val avatarOverlapPercentage: Float? = null
        ) : Config()

        data class AdaptiveMode(
            @DimenRes val singleDimenRes: Int,
            @DimenRes val evenOddDimenRes: Int,
            override val avatarOverlapPercentage: Float? = null
        ) : Config() {
            companion object {
                val HEADER = AdaptiveMode(
                    singleDimenRes = R.dimen.hs_beacon_header_agents_avatar_size_big,
                    evenOddDimenRes = R.dimen.hs_beacon_header_agents_avatar_size
                )
            }
        }
    }

    private object HeaderAvatar {
        enum class Type { REGULAR, SINGLE }

        private fun create(
            parent: ViewGroup,
            @DimenRes sizeRes: Int,
            overlapPercentage: Float = 0f,
            position: Int = 0,
            relativeElevationPosition: Int = 0
        ): AvatarView {
            // The themed wrapper gives each avatar the Avatar widget style without changing the
            // parent's context.
            val avatar = AvatarView(
                ContextThemeWrapper(parent.context, R.style.hs_beacon_BeaconWidget_Avatar)
            )

            val sizePx = parent.resources.getDimensionPixelSize(sizeRes)
            // Each slot starts one avatar width after the previous one, pulled back by the overlap
            // share: for a 40px size, 0.15 overlap and position 2, 80 - 12 gives a 68px margin,
            // and it never goes below 0.
            val marginStart = (sizePx * overlapPercentage * position).toInt()
                .let { margin -> (position * sizePx - margin).coerceAtLeast(0) }

            avatar.layoutParams = LayoutParams(
                sizePx,
                sizePx
            ).apply {
                this.marginStart = marginStart
            }
            // Elevation grows by DEFAULT_ELEVATION_MULTIPLIER for each rank and is passed through
            // pxToDp, so a higher relativeElevationPosition draws above its neighbours.
            avatar.setAvatarElevation((DEFAULT_ELEVATION_MULTIPLIER * (relativeElevationPosition + 1)).pxToDp())

            return avatar
        }

        fun regular(
            parent: ViewGroup,
            config: Config,
            position: Int,
            overlapPercentage: Float,
            relativeElevationPosition: Int
        ): AvatarView {
            // A SINGLE-type avatar never comes here, so AdaptiveMode only needs its even/odd size.
            val dimenRes = when (config) {
                is Config.AdaptiveMode -> config.evenOddDimenRes
                is Config.SimpleMode -> config.itemDimenRes
            }
            return create(parent, dimenRes, overlapPercentage, position, relativeElevationPosition)
        }

        fun single(
            parent: ViewGroup,
            config: Config.AdaptiveMode
        ): AvatarView =
            create(parent, config.singleDimenRes)
    }

    private var currentAgents = listOf<AgentUi>()
    private lateinit var config: Config
    /**
     * The setter throws for values outside 0 to 1, so a bad Config value fails inside setConfig.
     */
    private var avatarOverlapPercentage: Float = DEFAULT_AVATAR_OVERLAP_PERCENTAGE
        set(value) {
            val isValid = value in 0f..1f
            if (isValid) field = value
            else throw IllegalArgumentException("The avatarOverlapPercentage must be a number contained in [0,1]")
        }

    init {
        // Disabling clipping lets the overlapping avatars and their elevation draw outside their
        // own bounds.
        clipChildren = false
        clipToPadding = false
    }

    private fun renderSimpleMode() {
        renderEven()
    }

    private fun renderSingle() {
        addView(HeaderAvatar.Type.SINGLE)
    }

    private fun renderEven() {
        // All even-row avatars share rank 0, so each later index is simply drawn above the one
        // before it.
        currentAgents.indices.forEach { index -> addView(position = index) }
    }

    private fun renderOdd() {
        val totalOfAgents = currentAgents.size

        val lastIndex = totalOfAgents - 1
        // With 5 agents, lastIndex is 4 and middleIndex is 2. The loop adds 0 and 4 at rank 0 and
        // then 1 and 3 at rank 1, and slot 2 gets rank 5, so the row peaks in the middle.
        val middleIndex = (totalOfAgents - 1) / 2

        for (index in 0 until middleIndex) {
            // Add agents from the start of the list until the middle index.
            addView(position = index, relativeElevationPosition = index)
            // Add agents from the end of the list until the middle index.
            addView(position = lastIndex - index, relativeElevationPosition = index)
        }
        // Finally, add the middle agent.
        addView(position = middleIndex, relativeElevationPosition = totalOfAgents)
    }

    /**
     * @param relativeElevationPosition is used to properly calculate Agent's elevation depending on the [position].
     */
    private fun addView(
        type: HeaderAvatar.Type = HeaderAvatar.Type.REGULAR,
        position: Int = 0,
        relativeElevationPosition: Int = 0
    ) {
        val avatarView = when (type) {
            HeaderAvatar.Type.REGULAR ->
                HeaderAvatar.regular(
                    parent = this,
                    config = config,
                    position = position,
                    overlapPercentage = avatarOverlapPercentage,
                    relativeElevationPosition = relativeElevationPosition
                )

            HeaderAvatar.Type.SINGLE ->
                HeaderAvatar.single(parent = this, config = (config as Config.AdaptiveMode))
        }

        // Position indexes currentAgents, so it must stay below its size.
        currentAgents[position].let { agent ->
            avatarView.renderAvatarOrInitials(
                initials = agent.initials,
                url = agent.image
            )
        }

        addView(avatarView)
    }

    fun setConfig(config: Config) {
        // The overlap is assigned before the config, so an out-of-range value throws and leaves
        // the old config in place.
        config.avatarOverlapPercentage?.let { avatarOverlapPercentage = it }
        this.config = config
    }

    /**
     * @param agentsWithAvatarOnly indicates if the call of renderAgents should render only agents
     * with an avatar.
     * @param hideIfEmpty indicates if the view should be hidden or not when there's no agents.
     * @param enterAnimation is invoked with this view once the agents have been rendered.
     * @param maxVisibleAgents indicates the max number of visible agents that will be rendered.
     */
    fun renderAgents(
        agents: AgentsUi,
        enterAnimation: (view: View) -> Unit = {},
        agentsWithAvatarOnly: Boolean = true,
        hideIfEmpty: Boolean = true,
        maxVisibleAgents: Int = DEFAULT_MAX_VISIBLE_AGENTS
    ) {
        if (!::config.isInitialized) {
            throw IllegalStateException("You must call setConfig first!")
        }

        val newAgents = if (agentsWithAvatarOnly) {
            agents.filteredItems
        } else {
            agents.items
        }

        // An unchanged list returns early, keeping the current children and skipping
        // enterAnimation.
        if (currentAgents == newAgents) return

        // The list is cut to at most maxVisibleAgents entries, so 7 agents with the default of 5
        // leaves the first 5.
        currentAgents = newAgents.subList(
            fromIndex = 0,
            toIndex = maxVisibleAgents.coerceAtMost(newAgents.size)
        )

        // Old avatars are removed before any branch runs, so an empty list also leaves no
        // children.
        removeAllViews()

        when (currentAgents.size) {
            0 -> {
                // The empty case returns before enterAnimation, whether or not the view is hidden.
                if (hideIfEmpty) makeGone()
                return
            }
            else -> when (config) {
                is Config.SimpleMode -> renderSimpleMode()
                else -> when (currentAgents.size) {
                    1 -> renderSingle()
                    else -> {
                        // In adaptive mode, two or more agents choose a layout by parity: 4 agents
                        // form an even row and 3 get a centred peak.
                        val isEven = currentAgents.size % 2 == 0
                        if (isEven) renderEven() else renderOdd()
                    }
                }
            }
        }

        enterAnimation.invoke(this)
    }

    private companion object {
        private const val DEFAULT_ELEVATION_MULTIPLIER = 4
        private const val DEFAULT_AVATAR_OVERLAP_PERCENTAGE = 0.15f
        private const val DEFAULT_MAX_VISIBLE_AGENTS = 5
    }
}
