package com.yandex.div.core.view2

import com.yandex.div.internal.Assert
import com.yandex.div.internal.core.DivVisitor
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.Div
import com.yandex.div2.DivSize
import kotlin.math.max

/**
 * Validator for unpredictable or contradictory layout scenarios
 */
open class DivValidator : DivVisitor<Boolean>() {
    override fun defaultVisit(data: Div, resolver: ExpressionResolver): Boolean = true
    override fun visit(data: Div.Grid, resolver: ExpressionResolver): Boolean {
        val spanCount = data.value.columnCount.evaluate(resolver).toIntSafely()

        // fill span table with span limits:
        // 0 for free span
        // positive for span, occupied by a rectangle
        val spans = IntArray(spanCount)

        var verticalRectangleCount = 0
        var horizontalRectangleCount = 0

        for (item in data.value.items) {
            // The next item starts in the leftmost column with the fewest rows left; subtracting
            // that minimum moves down to it, e.g. [2,1,3] gives position 1 and [1,0,2].
            val offsetByRectangleHeight = spans.minOrNull() ?: 0
            val position = spans.indexOf(offsetByRectangleHeight)
            for (i in spans.indices) {
                spans[i] = max(0, spans[i] - offsetByRectangleHeight)
            }

            val div = item.value()

            val columnSpan = div.columnSpan?.evaluate(resolver)?.toIntSafely() ?: 1
            val rowSpan = div.rowSpan?.evaluate(resolver)?.toIntSafely() ?: 1

            // An item wider than the columns left fails, e.g. 3 columns, position 2, columnSpan 2.
            if (position + columnSpan > spans.size) return false

            // position free span and finish if position overlaps span is occupied
            for (i in position until position + columnSpan) {
                if (spans[i] > 0) return false
                spans[i] = rowSpan
            }

            if (div.width is DivSize.MatchParent) ++verticalRectangleCount
            if (div.height is DivSize.MatchParent) ++horizontalRectangleCount
        }

        // check root container size has no wrap_content for infinite rectangles
        if (data.value.width is DivSize.WrapContent && verticalRectangleCount == data.value.items.size) return false
        // With no items both counts equal the size 0, so an empty grid with wrap_content width or
        // height fails.
        if (data.value.height is DivSize.WrapContent && horizontalRectangleCount == data.value.items.size) return false

        // check all columns are using same count of span
        val rowSize = spans.maxOrNull()
        // Equal leftovers in every column mean the last row is completely filled.
        for (i in spans.indices) {
            if (spans[i] != rowSize) return false
        }

        return true
    }

    open fun validate(
        div: Div,
        resolver: ExpressionResolver
    ): Boolean = visit(div, resolver)

}

// Converts to Int, clamping values outside the Int range and reporting them via Assert.
private fun Long.toIntSafely(): Int {
    // A value fits Int only when bits 31..63 are all 0 or all 1, so high is 0 or -1; e.g. 2^31
    // gives 1 and clamps to Int.MAX_VALUE.
    val high = this shr 31
    return if (high != 0L && high != -1L) {
        if (Assert.isEnabled()) {
            Assert.fail("Unable convert '$this' to Int")
        }
        if (this > 0L) Int.MAX_VALUE else Int.MIN_VALUE
    } else {
        toInt()
    }
}
