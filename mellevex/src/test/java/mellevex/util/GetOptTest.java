/*
 * Checks GetOpt with the spec "s:d:", where a colon marks an option that takes an argument:
 * unknown options and options missing their argument return "?" and add to getError, and parsing
 * stops with null at the first operand.
 */
package mellevex.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GetOptTest {

  @Test
  void countsErrorsAndStopsAtOperand() {
    // -dR1 carries its argument attached; 1.2.4 is an operand, so the trailing -d R2 is never
    // read.
    GetOpt opts = new GetOpt(new String[] {"-x", "-s", "1.2.3", "-dR1", "1.2.4", "-d", "R2"}, "s:d:");
    assertEquals("?", opts.getNextOption());
    assertEquals("s", opts.getNextOption());
    assertEquals("1.2.3", opts.getArgument());
    assertEquals("d", opts.getNextOption());
    assertEquals("R1", opts.getArgument());
    assertNull(opts.getNextOption());
    assertEquals(1, opts.getError());

    // The final -s has no argument left, so it also returns "?", making two errors.
    GetOpt missing = new GetOpt(new String[] {"-q", "-s"}, "s:d:");
    assertEquals("?", missing.getNextOption());
    assertEquals("?", missing.getNextOption());
    assertNull(missing.getNextOption());
    assertEquals(2, missing.getError());
  }
}
