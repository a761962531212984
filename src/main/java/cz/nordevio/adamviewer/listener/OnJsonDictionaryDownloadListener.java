/*
 * Callback with a single method that receives the downloaded dictionary as a Vocabulary.
 */
package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.Vocabulary;

/** Receives the downloaded dictionary. */
public interface OnJsonDictionaryDownloadListener {

    void onJsonDownload(Vocabulary vocabulary);
}
