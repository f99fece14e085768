/*
 * Lists category chips in a RecyclerView and highlights the one whose id matches the adapter's
 * selected id. The selection is held in the adapter rather than in the items, so setSelectedChipId
 * rebinds only the previously selected row and the newly selected one. A click, or D-pad center,
 * Enter or gamepad A, passes the bound item to the callback, and focus enlarges and raises the
 * chip. The diff callback treats items with the same id as the same row and rebinds them only when
 * their contents differ.
 */
package net.melvatia.tv.ui

import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import net.melvatia.tv.R
import net.melvatia.tv.data.CategoryChipUiModel

class CategoryChipAdapter(
    private val onChipSelected: (CategoryChipUiModel) -> Unit,
) : ListAdapter<CategoryChipUiModel, CategoryChipAdapter.ChipViewHolder>(DiffCallback) {

    /**
     * Starts as "all"; while no chip has this id, no chip is highlighted.
     */
    private var selectedChipId: String = "all"

    fun setSelectedChipId(chipId: String) {
        // The old index is found before the id changes; a missing id gives -1 and is skipped, and
        // reselecting the same chip refreshes that row twice.
        val previousIndex = currentList.indexOfFirst { it.id == selectedChipId }
        selectedChipId = chipId
        val newIndex = currentList.indexOfFirst { it.id == chipId }
        if (previousIndex >= 0) notifyItemChanged(previousIndex)
        if (newIndex >= 0) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false)
        return ChipViewHolder(view, onChipSelected)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, selectedChipId == item.id)
    }

    class ChipViewHolder(
        itemView: View,
        private val onChipSelected: (CategoryChipUiModel) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        private val label: TextView = itemView.findViewById(R.id.categoryChipLabel)

        fun bind(item: CategoryChipUiModel, isSelected: Boolean) {
            label.text = item.label
            label.isSelected = isSelected
            // The background is set on every bind, and the selector drawable reacts to the
            // isSelected state set just above.
            label.setBackgroundResource(R.drawable.bg_chip_selector)
            label.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (isSelected) R.color.tv_primary else R.color.tv_text_secondary,
                ),
            )
            label.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)

            // Listeners are reassigned on each bind, so a recycled holder always reports the item
            // it currently shows.
            label.setOnClickListener { onChipSelected(item) }
            label.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_BUTTON_A,
                    -> {
                        onChipSelected(item)
                        true
                    }
                    else -> false
                }
            }
            label.setOnFocusChangeListener { v, hasFocus ->
                val scale = if (hasFocus) 1.06f else 1f
                // Focus scales the chip to 1.06 over 130 ms and sets elevation to 8, so it draws
                // above its neighbours; losing focus restores both.
                v.animate().scaleX(scale).scaleY(scale).setDuration(130).start()
                v.elevation = if (hasFocus) 8f else 0f
            }
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<CategoryChipUiModel>() {
        override fun areItemsTheSame(oldItem: CategoryChipUiModel, newItem: CategoryChipUiModel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: CategoryChipUiModel, newItem: CategoryChipUiModel): Boolean {
            // Relies on the model's equals, so a change in any compared field rebinds the row even
            // when its id is unchanged.
            return oldItem == newItem
        }
    }
}
