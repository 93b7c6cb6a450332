/*
 * A RecyclerView adapter over a fixed list of categories. Each cell is created in code at full
 * width, and binding gives it the category's image, title text and target layout id, plus the one
 * click listener set on the adapter.
 */
package ru.vallelia.geometrycalcfree.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import ru.vallelia.geometrycalcfree.model.ShapeCategory
import ru.vallelia.geometrycalcfree.views.ImageWithTextView

/** Shows each category as an ImageWithTextView cell that opens the category's layout. */
class ShapeCategoryAdapter(private val categories: List<ShapeCategory>) : RecyclerView.Adapter<ShapeCategoryAdapter.CellHolder>() {

    /**
     * Set it before cells are bound; cells bound earlier keep a null listener until they are bound
     * again.
     */
    private var clickListener: View.OnClickListener? = null

    class CellHolder(val cell: ImageWithTextView) : RecyclerView.ViewHolder(cell)

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cell = ImageWithTextView(parent.context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return CellHolder(cell)
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val category = categories[position]
        holder.cell.setImageResource(category.imageId)
        // The title is kept as a resource id and resolved with the cell's own context.
        holder.cell.headerString = holder.cell.context.getString(category.titleId)
        holder.cell.openLayoutId = category.layoutId
        // Every cell gets the same listener object, so the view passed to it is what tells cells
        // apart.
        holder.cell.setOnClickListener(clickListener)
    }

    override fun getItemCount(): Int = categories.size
}
