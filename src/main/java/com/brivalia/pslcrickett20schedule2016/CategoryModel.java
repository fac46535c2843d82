/*
 * Holds one category's four strings, set once in the constructor. Only the id, name and thumbnail
 * have getters, so the description is kept but has no accessor.
 */
package com.brivalia.pslcrickett20schedule2016;

/**
 * One category of the feed: CategoryID, CategoryName, Description and thumbnail.
 */
public class CategoryModel {
    private String catId, catName, catDescription, catPic;

    public CategoryModel(String catId, String catName, String catDescription, String catPic) {
        this.catId = catId;
        this.catName = catName;
        this.catDescription = catDescription;
        this.catPic = catPic;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatPic() {
        return catPic;
    }
}
