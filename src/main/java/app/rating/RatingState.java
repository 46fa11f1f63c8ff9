/*
 * States of the rating flow, from IDLE through feedback entry to skipped or sent.
 */
package app.rating;

public enum RatingState {
  IDLE,
  RATING,
  ADDING_FEEDBACK_COLLAPSED,
  ADDING_FEEDBACK_EXPANDED,
  RATING_SKIPPED,
  RATING_SENT,
}
