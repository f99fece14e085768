package net.melvatia.tv.data

/** One category chip above the channel list: "all", a category id, or "other". */
data class CategoryChipUiModel(
    val id: String,
    val label: String,
)
