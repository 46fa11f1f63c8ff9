package app.empty

import java.io.Serializable

data class AgentsUi(val items: List<AgentUi> = emptyList()) : Serializable {

    /**
     * A blank image string counts as no image, the same as null.
     */
    private fun List<AgentUi>.filterWithImage() = filter {
        !it.image.isNullOrBlank()
    }

    /**
     * We only want to show avatars that return an image.
     */
    val filteredItems by lazy {
        items.filterWithImage()
    }
}
