package ru.vallelia.geometrycalcfree.model

/** One cell of the category grid: its title, image and the layout ShapeActivity opens. */
class ShapeCategory(val titleId: Int, val imageId: Int, val layoutId: Int)
