package ru.vallelia.geometrycalcfree

import org.junit.Assert.assertEquals
import org.junit.Test

/** The formula engine as CalcActivity calls it: values in, steps out. */
class GeometryFormulaTest {

    private fun solve(formula: String, names: String, vararg values: Double, precision: Double = 0.01, unit: Int = 0) =
            GeometryFormula("area", formula, names.split(" ").toTypedArray()).solve(values.toTypedArray(), precision, unit)

    @Test
    fun solvesStepByStep() {
        assertEquals(listOf("$\$S=3*4/2$$", "$\$S=12/2$$", "$\$S=6$$"), solve("S=a*h/2", "a h", 3.0, 4.0))
    }

    @Test
    fun keepsPrecedenceAndParentheses() {
        assertEquals(listOf("$\$P=2*(3+4)$$", "$\$P=2*7$$", "$\$P=14$$"), solve("P=2*(a+b)", "a b", 3.0, 4.0))
        assertEquals(listOf("$\$S=1+2*3$$", "$\$S=1+6$$", "$\$S=7$$"), solve("S=a+b*c", "a b c", 1.0, 2.0, 3.0))
        assertEquals("$\$S=512$$", solve("S=a^b^c", "a b c", 2.0, 3.0, 2.0).last())
    }

    @Test
    fun computesRootsAndAnglesInEitherUnit() {
        assertEquals(listOf("$\$d=√(3^2+4^2)$$", "$\$d=√(9+16)$$", "$\$d=√25$$", "$\$d=5$$"), solve("d=√(a^2+b^2)", "a b", 3.0, 4.0))
        assertEquals("$\$S=1.5$$", solve("S=a*b*sin(γ)/2", "a b γ", 2.0, 3.0, 30.0).last())
        assertEquals("$\$S=1.5$$", solve("S=a*b*sin(γ)/2", "a b γ", 2.0, 3.0, Math.PI / 6, unit = 1).last())
        assertEquals("$\$x=-0.5$$", solve("x=cos(α)", "α", 120.0).last())
    }

    @Test
    fun roundsToThePrecisionStep() {
        assertEquals("$\$S=3.14$$", solve("S=π*r^2", "r", 1.0).last())
        assertEquals("$\$S=3.142$$", solve("S=π*r^2", "r", 1.0, precision = 0.001).last())
        assertEquals("$\$S=3$$", solve("S=π*r^2", "r", 1.0, precision = 1.0).last())
    }

    @Test
    fun readsGreekAndUnderscoredNames() {
        assertEquals(listOf("$\$V=10*3$$", "$\$V=30$$"), solve("V=S_b*h", "S_b h", 10.0, 3.0))
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesMoreInputsThanNames() {
        solve("S=a^2", "a", 1.0, 2.0)
    }
}
