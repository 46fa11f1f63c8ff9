package app.beacon.attachments;

/**
 * Page size, page count and a writable scroll offset for one viewport.
 */
public interface ViewportMetrics {
  int getPageSize();

  int getPageCount();

  int getScrollOffset();

  void setScrollOffset(int offset);
}
