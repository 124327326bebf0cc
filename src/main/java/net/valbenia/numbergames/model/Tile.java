/*
 * Holds a mutable record of one level's best stars and score. Only code in this package can create
 * one, and level is final, so saveTile always writes back to the same row.
 */
package net.valbenia.numbergames.model;

/**
 * One level's record: its best stars (0 to 3) and its best score.
 */
public class Tile {

    final int level;
    private int stars;
    private int score;

    Tile(int level, int stars, int score) {
        this.level = level;
        this.stars = stars;
        this.score = score;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
