package com.lorrolio.degrees.app.model.ui;

/**
 * A player of the leaderboard: Parse user id, name, rating and rank evolution (1 up, 2 down, any
 * other value equal).
 */
public class RatingCard {

    private String userId;
    private String name;
    private int rating;
    private int rankEvolution;

    public RatingCard(String userId, String name, int rating, int rankEvolution) {
        this.userId = userId;
        this.name = name;
        this.rating = rating;
        this.rankEvolution = rankEvolution;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public int getRankEvolution() {
        return rankEvolution;
    }
}
