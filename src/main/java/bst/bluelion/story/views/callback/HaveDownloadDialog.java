/*
 * Lets callers ask whether a download is still running, through isDownloading().
 */
package bst.bluelion.story.views.callback;

public interface HaveDownloadDialog {

  boolean isDownloading();

}
