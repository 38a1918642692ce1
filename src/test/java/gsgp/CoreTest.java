/*
 * Exercises gsgp.core's main and crossover from JUnit, capturing main's printing by rebinding
 * Clojure's output var to a string buffer. Checks cover per-generation error output, the usage
 * line, crossover bounds and Object fallbacks on core.
 */
package gsgp;

import static org.junit.Assert.*;

import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import java.util.List;
import org.junit.Test;

public class CoreTest {
    static String run(String... args) {
        StringWriter out = new StringWriter();
        // Output goes to out only while this binding is pushed; the finally pop restores the
        // previous binding even if main throws.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            core.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return out.toString();
    }

    static double error(String line) {
        // The error is the second space-separated field of a printed line.
        return Double.parseDouble(line.split(" ")[1]);
    }

    @Test
    public void mainPrintsAFallingErrorEachGeneration() {
        String[] lines = run("data/example.txt", "20").split("\n");
        assertEquals(20, lines.length);
        // Only the first and last generations are compared, so intermediate lines may rise.
        assertTrue(error(lines[19]) < error(lines[0]));
    }

    @Test
    public void noFileGivesTheUsageLine() {
        assertTrue(run().startsWith("usage: java gsgp.core DATA-FILE"));
    }

    @Test
    public void crossoverOffspringLiesBetweenItsParents() {
        // Instantiating core runs its class initialization before the var lookup.
        new core();
        List<?> child = (List<?>) RT.var("gsgp.core", "crossover").invoke(
                RT.vector(1.0, 5.0, -2.0), RT.vector(3.0, 5.0, 4.0), RT.vector(-50.0, 0.0, 50.0));
        // low and high are the elementwise minimum and maximum of the parents, so the middle
        // element must be exactly 5.
        double[] low = {1, 5, -2}, high = {3, 5, 4};
        for (int i = 0; i < 3; i++) {
            double value = (Double) child.get(i);
            assertTrue(low[i] <= value && value <= high[i]);
        }
    }

    @Test
    public void unboundVarsFallBackToObject() {
        core one = new core();
        assertEquals(one, one);
        assertNotEquals(one, new core());
        assertEquals(System.identityHashCode(one), one.hashCode());
        assertTrue(one.toString().startsWith("gsgp.core@"));
        assertThrows(CloneNotSupportedException.class, one::clone);
    }
}
