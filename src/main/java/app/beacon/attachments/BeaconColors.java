/*
 * Read by BaseConversationActivity to colour the status bar and toolbar; setPrimaryColor changes
 * the primary colour while the app runs.
 */
package app.beacon.attachments;

/**
 * The Beacon colours: a primary colour, the text colour drawn on it and a darker status-bar colour.
 */
public interface BeaconColors {
  int getTextColor();

  int getPrimaryColor();

  int getStatusBarColor();

  void setPrimaryColor(int color);
}
