/*
 * Holds one post's seven strings, set once in the constructor and read back through one getter
 * each; nothing changes them afterwards.
 */
package com.brivalia.pslcrickett20schedule2016;

/**
 * One post of the feed, with its fields in the order the feed gives them.
 */
public class NewsModel {
    private String newsId, newsTitle, newsContent, newsDate, authorId, authorName, newsPic;

    /**
     * All seven arguments are Strings, so passing two of them in swapped order still compiles;
     * callers must supply id, title, content, date, author id, author name and picture in exactly
     * this order.
     */
    public NewsModel(String newsId, String newsTitle, String newsContent, String newsDate, String authorId, String authorName, String newsPic) {
        this.newsId = newsId;
        this.newsTitle = newsTitle;
        this.newsContent = newsContent;
        this.newsDate = newsDate;
        this.authorId = authorId;
        this.authorName = authorName;
        this.newsPic = newsPic;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getNewsPic() {
        return newsPic;
    }
}
