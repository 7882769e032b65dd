/*
 * Immutable state name with its count.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.math.BigInteger;

public class TState implements Serializable {

  private final String state;
  private final Integer count;

  public TState(String state, BigInteger stateCount) {
    this.state = state;
    // intValue keeps only the low 32 bits, so 2^32 + 7 becomes 7, and a null count throws.
    this.count = stateCount.intValue();
  }

  public String getState() {
    return state;
  }

  public Integer getCount() {
    return count;
  }
}
