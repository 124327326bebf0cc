/*
 * Reuses the whole ScoreTracker schema and its queries, changing only the database file name.
 */
package net.valbenia.numbergames.model;

import android.content.Context;

/**
 * Adrenaline-mode progress: the same store as ScoreTracker, in a database of its own.
 */
public class AdrenalineProgress extends ScoreTracker {

    public AdrenalineProgress(Context context) {
        super(context, "adrenaline_progress.db");
    }
}
