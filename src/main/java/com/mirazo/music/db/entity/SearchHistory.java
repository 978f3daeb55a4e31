/*
 * Holds one search word and the time it was searched. The empty constructor leaves both unset; the
 * two-argument one sets both.
 */
package com.mirazo.music.db.entity;

/**
 * 搜索历史记录
 */
public class SearchHistory {

    /**
     * 搜索词
     */
    public String word;

    /**
     * 搜索时间
     */
    public long timestamp;

    public SearchHistory() {
    }

    public SearchHistory(String word, long timestamp) {
        this.word = word;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "mWord='" + word + '\'' +
                ", mTimeStamp=" + timestamp +
                '}';
    }
}
