/*
 * Shows channels as focusable tiles in a RecyclerView, loading each logo with Coil and reporting a
 * click or confirm key press through the constructor callback. The adapter keeps one selected
 * channel id, and changing it rebinds only the old and new tiles. Binding marks a tile selected
 * and sets its elevation, and focus scales and lifts it. Rows match by channel id.
 */
package net.melvatia.tv.ui

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.ImageLoader
import coil.dispose
import coil.request.ImageRequest
import net.melvatia.tv.R
import net.melvatia.tv.data.ChannelUiModel

class ChannelAdapter(
  private val onChannelSelected: (ChannelUiModel, View) -> Unit,
) : ListAdapter<ChannelUiModel, ChannelAdapter.ChannelViewHolder>(DiffCallback) {

  /**
   * Held by id rather than position, so binding can mark the right tile after list updates; null
   * means nothing is selected.
   */
  private var selectedChannelId: Int? = null

  fun setSelectedChannelId(channelId: Int?) {
    val previous = selectedChannelId
    selectedChannelId = channelId
    fun indexOf(channelId: Int?): Int =
      if (channelId == null) {
        -1
      } else {
        currentList.indexOfFirst { it.dto.id == channelId }
      }
    // An id missing from the current list gives -1 and no rebind, and setting the same id again
    // rebinds that one tile twice.
    val oldIndex = indexOf(previous)
    if (oldIndex >= 0) {
      notifyItemChanged(oldIndex)
    }
    val newIndex = indexOf(channelId)
    if (newIndex >= 0) {
      notifyItemChanged(newIndex)
    }
  }

  /**
   * Gives -1 for null or for an id absent from the current list.
   */
  fun indexOfChannelId(channelId: Int?): Int =
    if (channelId == null) {
      -1
    } else {
      currentList.indexOfFirst { it.dto.id == channelId }
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
    val root = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
    return ChannelViewHolder(root, onChannelSelected)
  }

  override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
    val item = getItem(position)
    // False when nothing is selected, because the null-safe comparison yields null rather than
    // true.
    val isSelected = selectedChannelId?.let { it == item.dto.id } == true
    holder.bind(item, isSelected)
  }

  class ChannelViewHolder(
    itemView: View,
    private val onChannelSelected: (ChannelUiModel, View) -> Unit,
  ) : RecyclerView.ViewHolder(itemView) {
    private val root = itemView.findViewById<View>(R.id.channelItemRoot)
    private val logo = itemView.findViewById<ImageView>(R.id.channelLogo)
    private val name = itemView.findViewById<TextView>(R.id.channelName)

    fun bind(item: ChannelUiModel, isSelected: Boolean) {
      name.text = item.dto.displayName()
      root.isSelected = isSelected
      root.contentDescription = item.dto.displayName()

      // A null or blank URL trims to an empty string and takes the placeholder branch.
      val logoUrl = item.dto.logoUrl?.trim().orEmpty()
      if (logoUrl.isNotEmpty()) {
        val loader: ImageLoader = Coil.imageLoader(logo.context)
        val request = ImageRequest.Builder(logo.context)
          .data(logoUrl)
          .target(logo)
          .crossfade(true)
          .placeholder(R.drawable.bg_logo_placeholder)
          .error(R.drawable.bg_logo_placeholder)
          .build()
        loader.enqueue(request)
      } else {
        // Set explicitly, and the previous channel's pending request cancelled, so a recycled view
        // does not keep or later receive the previous channel's logo.
        logo.dispose()
        logo.setImageResource(R.drawable.bg_logo_placeholder)
      }

      root.setOnClickListener { onChannelSelected(item, root) }
      // Confirm keys act only on key down, so the matching key up returns false and does not fire
      // the callback again.
      root.setOnKeyListener { _, keyCode, event ->
        if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
          keyCode == KeyEvent.KEYCODE_ENTER ||
          keyCode == KeyEvent.KEYCODE_BUTTON_A ||
          keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        ) {
          onChannelSelected(item, root)
          true
        } else {
          false
        }
      }

      root.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        val scale = if (hasFocus) 1.10f else 1.0f
        view.animate()
          .scaleX(scale)
          .scaleY(scale)
          .setDuration(160L)
          .setInterpolator(DecelerateInterpolator())
          .start()
        // The selected flag captured at bind sets the resting elevation when focus leaves: 6 if
        // selected, else 0.
        view.elevation =
          if (hasFocus) 16f else if (isSelected) 6f else 0f
      }
      // Also set now, because the listener runs only on a later focus change; a tile bound while
      // already focused keeps 16.
      root.elevation = if (root.isFocused) 16f else if (isSelected) 6f else 0f
    }
  }

  private object DiffCallback : DiffUtil.ItemCallback<ChannelUiModel>() {
    override fun areItemsTheSame(oldItem: ChannelUiModel, newItem: ChannelUiModel): Boolean =
      oldItem.dto.id == newItem.dto.id

    /**
     * Uses the model's equals, so what counts as changed content depends on how ChannelUiModel
     * defines equality.
     */
    override fun areContentsTheSame(oldItem: ChannelUiModel, newItem: ChannelUiModel): Boolean =
      oldItem == newItem
  }
}
