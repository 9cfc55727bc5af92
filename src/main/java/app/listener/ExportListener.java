/*
 * VideoExporter calls all three on the main thread; progress arrives as percentages below 100.
 */
package app.listener;

/**
 * Hears how a video export goes: its progress, its file once written, or its failure.
 */
public interface ExportListener {
    void onExportProgress(int progress);

    void onExportSuccess(String path);

    void onSaveFailed();
}
