/*
 * Callback that receives the adapter position of a clicked gallery row.
 */
package app.gallery

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
