/*
 * Shows a titled single-choice list in a dialog, reports the tapped row's position to an optional
 * listener, then closes. The factory sets the title and items through argument delegates, while
 * the preselected index and the listener are plain fields. onViewCreated fills in the title and
 * builds an inline adapter whose rows all share one click listener. Each bound row carries its
 * position as a view tag, and that listener reads it back to update the selection, notify the
 * listener and dismiss.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerCardBinding
import app.util.ArgumentDelegate
import com.galmelor.memorycamera.R

class ListDialogFragment : DimmedDialogFragment() {

    var dialogTitle by ArgumentDelegate<String>()
    var options by ArgumentDelegate<List<String>>()

    /**
     * -1 matches no adapter position, so no row shows as checked until one is chosen.
     */
    private var selectedIndex: Int = -1
    var listener: OnActionListener? = null

    private val binding: RecyclerCardBinding by lazy {
        RecyclerCardBinding.inflate(LayoutInflater.from(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dialogTitle.text = dialogTitle
        binding.listView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.listView.adapter = object : RecyclerView.Adapter<OptionViewHolder>() {
            override fun getItemCount(): Int = options.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
                val holderView = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_option,
                    parent,
                    false
                )
                return OptionViewHolder(holderView)
            }

            override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
                holder.text.text = options[position]
                // Holders are recycled, so the position tag is rewritten on every bind, and the
                // shared listener relies on it being current.
                holder.row.setOnClickListener(itemClickListener)
                holder.row.setTag(R.id.btnImp, position)
                holder.check.isSelected = selectedIndex == position
            }
        }
        // Tapping the surrounding area dismisses without calling the listener, so a cancel gives
        // the caller no callback.
        binding.contentLayout.setOnClickListener {
            dismiss()
        }
    }

    companion object Factory {
        fun newInstance(
            title: String,
            items: List<String>,
            selectedIndex: Int,
            listener: OnActionListener?
        ): ListDialogFragment {
            return ListDialogFragment().apply {
                dialogTitle = title
                options = items
                this.selectedIndex = selectedIndex
                this.listener = listener
            }
        }
    }

    private val itemClickListener = View.OnClickListener { v ->
        val position = v.getTag(R.id.btnImp) as Int
        selectedIndex = position
        listener?.onAction(position)
        binding.listView.adapter?.notifyDataSetChanged()
        dismiss()
    }

    private class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val row: View by lazy { findView(0) }
        val check: View by lazy { findView(1) }
        val text: TextView by lazy { itemView.findViewById(R.id.optionText) }

        /**
         * Only ids 0 and 1 are mapped, to the row layout and the check view; any other value
         * throws.
         */
        private fun findView(id: Int): View {
            return when (id) {
                0 -> itemView.findViewById(R.id.optionLayout)
                1 -> itemView.findViewById(R.id.optionCheck)
                else -> throw NullPointerException()
            }
        }
    }
}
