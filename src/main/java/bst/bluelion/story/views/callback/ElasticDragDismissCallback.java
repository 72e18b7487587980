package bst.bluelion.story.views.callback;

/**
 * Listener for callbacks during the dragging and dismissing of a view.
 */
public abstract class ElasticDragDismissCallback {

  /**
   * Callback for drag progress.
   */
  public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
  }

  /**
   * Callback for when dragging has been released and the view has been dismissed.
   */
  public void onDragDismissed() {
  }

}
