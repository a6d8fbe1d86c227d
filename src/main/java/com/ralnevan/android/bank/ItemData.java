package com.ralnevan.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that contains data information of item.
 *
 */
public final  class ItemData {
    /**
     * Unique-identifier of this item.
     */
    public String id;
     /**
     * Title of this item
     */
    public String name;

    /**
     * Price of this item
     */
    public int price;

    /**
     * Description of this item
     */
    public String description;

    /**
     * Url of image of this item
     */
    public String imageUrl;

    /**
     * All strings start empty and price starts at zero, so the getters never return null unless a
     * setter stores null.
     */
    public ItemData() {
        this.id = "";
        this.name = "";
        this.price = 0;
        this.description = "";
        this.imageUrl = "";
    }

    /**
     * Gets the description of the item to be purchased
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the unique identifier of the item to be purchased
     *
     * @return the unique identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the image url of the item to be purchased
     *
     * @return the image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Gets the name
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the price of the item
     *
     * @return the price
     */
    public int getPrice() {
        return price;
    }

    /**
     * Sets the description of the item to be purchased
     *
     * @param description the description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Sets the unique identifier of the item to be purchased
     *
     * @param id the unique identifier
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Sets the image url of the item to be purchased
     *
     * @param imageUrl image url
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the name
     *
     * @param name name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Sets the price of the item
     *
     * @param price the price
     */
    public void setPrice(final int price) {
        this.price = price;
    }

    /**
     * Writes the same keys that setFromJson reads; a JSONException is only printed and the partial
     * object is returned.
     */
    public JSONObject toJsonObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", getId());
            object.put("name", getName());
            object.put("price", getPrice());
            object.put("description", getDescription());
            object.put("imageUrl", getImageUrl());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds an ItemData from JSON; a null object throws a NullPointerException in setFromJson.
     */
    public static ItemData createFromJson(final JSONObject object) {
        final ItemData itemData = new ItemData();
        itemData.setFromJson(object);
        return itemData;
    }

    /**
     * Absent keys give empty strings, and a missing or non-numeric price gives 0.
     */
    public void setFromJson(final JSONObject object) {
        setId(object.optString("id"));
        setName(object.optString("name"));
        setPrice(object.optInt("price"));
        setDescription(object.optString("description"));
        setImageUrl(object.optString("imageUrl"));
    }
}
