/*
 * Mutable pair of visit and visitor counts for a week, with setters for both.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TWeek implements Serializable {

  /**
   * This is a boxed Integer, so either count can be null if it is constructed or set that way.
   */
  private Integer visits;
  private Integer visitors;

  public TWeek(Integer visits, Integer visitors) {
    this.visits = visits;
    this.visitors = visitors;
  }

  public Integer getVisits() {
    return visits;
  }

  public void setVisits(Integer visits) {
    this.visits = visits;
  }

  public Integer getVisitors() {
    return visitors;
  }

  public void setVisitors(Integer visitors) {
    this.visitors = visitors;
  }
}
