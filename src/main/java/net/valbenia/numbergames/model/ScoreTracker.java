/*
 * Stores one mode's level progress in the table levels, where the existence of a row marks a level
 * as unlocked. Callers check hasLevel, add a row with createLevel when a level opens, read it as a
 * Tile with getTile, change that Tile, and write it back with saveTile. getTotalScore and
 * getUnlockedLevels summarise all rows. Each call opens the helper's database itself, so no setup
 * beyond construction is needed.
 */
package net.valbenia.numbergames.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard-mode progress in SQLite: one row per unlocked level with its best stars and best score.
 * Level 1 is unlocked when the database is first made.
 */
public class ScoreTracker extends SQLiteOpenHelper {

    public ScoreTracker(Context context) {
        this(context, "progress.db");
    }

    ScoreTracker(Context context, String databaseName) {
        // Version 1 with an empty onUpgrade: the schema is made once in onCreate and has no
        // migration step.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE levels (levelid INTEGER PRIMARY KEY, stars INTEGER NOT NULL, score INTEGER NOT NULL)");
        // Seeding level 1 means a fresh database always offers one unlocked level.
        db.execSQL("INSERT INTO levels (levelid, stars, score) VALUES (1, 0, 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Tells whether a level row holds value in column; callers pass "levelid".
     */
    public boolean hasLevel(String column, String value) {
        // column is joined into the SQL text while only value is bound, so column must be a real
        // column name.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "levels", column + " = ?", new String[]{value}) > 0;
    }

    public void createLevel(int level, int stars, int score) {
        ContentValues values = new ContentValues();
        values.put("levelid", level);
        values.put("stars", stars);
        values.put("score", score);
        // insert does not replace a row: an existing levelid breaks the primary key and no row is
        // added, so check hasLevel first.
        getWritableDatabase().insert("levels", null, values);
    }

    /**
     * A level with no row reads as 0 stars and score 0.
     */
    public Tile getTile(int level) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT stars, score FROM levels WHERE levelid = ?", new String[]{String.valueOf(level)});
        try {
            return cursor.moveToFirst() ? new Tile(level, cursor.getInt(0), cursor.getInt(1)) : new Tile(level, 0, 0);
        } finally {
            cursor.close();
        }
    }

    public void saveTile(Tile tile) {
        ContentValues values = new ContentValues();
        values.put("stars", tile.getStars());
        values.put("score", tile.getScore());
        // The update matches on level only, so a Tile for a level with no row, such as the default
        // that getTile returns, writes nothing.
        getWritableDatabase().update("levels", values, "levelid = ?", new String[]{String.valueOf(tile.level)});
    }

    public int getTotalScore() {
        // COALESCE turns the NULL sum of an empty table into 0; the long result is then narrowed
        // to int.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COALESCE(SUM(score), 0) FROM levels", null);
    }

    public List<Integer> getUnlockedLevels() {
        List<Integer> levels = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT levelid FROM levels ORDER BY levelid", null);
        try {
            while (cursor.moveToNext()) {
                levels.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return levels;
    }
}
