/*
 * Describes one game entry read from a JSON object. It holds string id and name values, boxed
 * maxBet and maxLines, several lists, flags, a level, purchase code strings, a nested ImageUrls
 * object and a catch-all map for keys not declared here. Jackson fills annotated fields through
 * their setters, unannotated pairs such as hasFreeSpins, intro and gameZipUrl by default accessor
 * naming, and any leftover key through setAdditionalProperty. The class and its nested ImageUrls
 * implement Serializable, so Java serialization of an instance also writes the lists and the map
 * contents.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Game implements Serializable {
    /**
     * This is a public field, so Jackson reads and writes it as the key "error" without any
     * accessor; it starts false and is written on every serialization.
     */
    public boolean error = false;

    /**
     * The three lists start empty, so an absent key yields an empty list rather than null, but an
     * explicit JSON null passes through the setter and leaves the field null.
     */
    @JsonProperty("comboList")
    private List<String> comboList = new ArrayList<String>();

    @JsonProperty("comboPays")
    private List<Integer> comboPays = new ArrayList<Integer>();

    /**
     * These are boxed Integers, unlike the int fields: an absent key leaves null, the key is then
     * left out on output, and unboxing the null into an int throws NullPointerException.
     */
    @JsonProperty("maxBet")
    private Integer maxBet;

    @JsonProperty("maxLines")
    private Integer maxLines;

    @JsonProperty("bonusGameTextColor")
    private String bonusGameTextColor;

    @JsonProperty("freespins")
    private List<Integer> freespins = new ArrayList<Integer>();

    @JsonProperty("bonusGameThreshold")
    private int bonusGameThreshold;

    @JsonProperty("unlocked")
    private boolean unlocked;

    @JsonProperty("name")
    private String name;


    @JsonProperty("id")
    private String id;

    /**
     * There is no field annotation here; the keys "hasBonus", "hasFreeSpins" and "hasWilds" come
     * from the setter names.
     */
    private boolean hasBonus;

    private boolean hasFreeSpins;

    private boolean hasWilds;

    @JsonProperty("level")
    private int level;

    private String intro;

    @JsonProperty("classic")
    private boolean isClassic;

    private ImageUrls imageUrls;

    /**
     * gameZipUrl and intro have no annotation; their keys "gameZipUrl" and "intro" come from the
     * accessor names, so renaming a method changes the key.
     */
    private String gameZipUrl;

    @JsonProperty("rentIAP")
    private String rentIAP;

    @JsonProperty("buyIAP")
    private String buyIAP;


    /**
     * Because of the any-setter, any key not mapped above is stored here instead of being ignored;
     * a key seen twice keeps its last value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The comboList
     */
    @JsonProperty("comboList")
    public List<String> getComboList() {
        return comboList;
    }

    /**
     * 
     * @param comboList
     *     The comboList
     */
    @JsonProperty("comboList")
    public void setComboList(List<String> comboList) {
        this.comboList = comboList;
    }

    /**
     * 
     * @return
     *     The comboPays
     */
    @JsonProperty("comboPays")
    public List<Integer> getComboPays() {
        return comboPays;
    }

    /**
     * 
     * @param comboPays
     *     The comboPays
     */
    @JsonProperty("comboPays")
    public void setComboPays(List<Integer> comboPays) {
        this.comboPays = comboPays;
    }

    /**
     * 
     * @return
     *     The maxBet
     */
    @JsonProperty("maxBet")
    public Integer getMaxBet() {
        return maxBet;
    }

    /**
     * 
     * @param maxBet
     *     The maxBet
     */
    @JsonProperty("maxBet")
    public void setMaxBet(Integer maxBet) {
        this.maxBet = maxBet;
    }

    /**
     * 
     * @return
     *     The maxLines
     */
    @JsonProperty("maxLines")
    public Integer getMaxLines() {
        return maxLines;
    }

    /**
     * 
     * @param maxLines
     *     The maxLines
     */
    @JsonProperty("maxLines")
    public void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }


    /**
     *
     * @return
     *     The bonusGameTextColor
     */
    @JsonProperty("bonusGameTextColor")
    public String getBonusGameTextColor() {
        return bonusGameTextColor;
    }


    /**
     *
     * @param bonusGameTextColor
     *     The bonusGameTextColor
     */
    @JsonProperty("bonusGameTextColor")
    public void setBonusGameTextColor(String bonusGameTextColor) {
        this.bonusGameTextColor = bonusGameTextColor;
    }

    /**
     * 
     * @return
     *     The freespins
     */
    @JsonProperty("freespins")
    public List<Integer> getFreespins() {
        return freespins;
    }

    /**
     * 
     * @param freespins
     *     The freespins
     */
    @JsonProperty("freespins")
    public void setFreespins(List<Integer> freespins) {
        this.freespins = freespins;
    }

    /**
     * 
     * @return
     *     The bonusGameThreshold
     */
    @JsonProperty("bonusGameThreshold")
    public int getBonusGameThreshold() {
        return bonusGameThreshold;
    }

    /**
     * 
     * @param bonusGameThreshold
     *     The bonusGameThreshold
     */
    @JsonProperty("bonusGameThreshold")
    public void setBonusGameThreshold(int bonusGameThreshold) {
        this.bonusGameThreshold = bonusGameThreshold;
    }

    /**
     * 
     * @return
     *     The unlocked
     */
    @JsonProperty("unlocked")
    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * 
     * @param unlocked
     *     The unlocked
     */
    @JsonProperty("unlocked")
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * 
     * @return
     *     The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The level
     */
    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    /**
     * 
     * @param level
     *     The level
     */
    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map; on serialization its entries are written as top-level keys beside
        // the declared properties.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    /**
     * This method has no get or is prefix, so Jackson does not treat it as a getter: "hasBonus" is
     * read through setHasBonus but is never written out, because the private field is not visible
     * to Jackson either.
     */
    public boolean hasBonus() {
        return hasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public boolean isHasFreeSpins() {
        return hasFreeSpins;
    }

    public void setHasFreeSpins(boolean hasFreeSpins) {
        this.hasFreeSpins = hasFreeSpins;
    }

    public boolean isHasWilds() {
        return hasWilds;
    }

    public void setHasWilds(boolean hasWilds) {
        this.hasWilds = hasWilds;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @JsonProperty("classic")
    public boolean isClassic() {
        return isClassic;
    }

    @JsonProperty("classic")
    public void setClassic(boolean classic) {
        isClassic = classic;
    }

    /**
     * The getter is public but the setter is package-private; Jackson's default setter detection
     * accepts non-public setters, so "imageUrls" is still read from JSON, while code outside this
     * package cannot replace the object.
     */
    public ImageUrls getImageUrls() {
        return imageUrls;
    }

    void setImageUrls(ImageUrls imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getGameZipUrl() {
        return gameZipUrl;
    }

    public void setGameZipUrl(String gameZipUrl) {
        this.gameZipUrl = gameZipUrl;
    }

    @JsonProperty("rentIAP")
    public String getRentIAP() {
        return rentIAP;
    }

    @JsonProperty("rentIAP")
    public void setRentIAP(String rentIAP) {
        this.rentIAP = rentIAP;
    }

    @JsonProperty("buyIAP")
    public String getBuyIAP() {
        return buyIAP;
    }

    @JsonProperty("buyIAP")
    public void setBuyIAP(String buyIAP) {
        this.buyIAP = buyIAP;
    }

    /**
     * This is a static nested class, so Jackson can build it with its implicit no-argument
     * constructor and no enclosing Game. It carries none of the outer class's annotations, so its
     * five properties use default accessor names. Under the mapper's default settings, an unknown
     * key inside the imageUrls object fails deserialization.
     */
    public static class ImageUrls implements Serializable {
        private String mainIcon;
        private String loadingImage;
        private String wallImage1;
        private String wallImage2;
        /**
         * Declared as ArrayList rather than List, so Jackson fills this concrete type; it starts
         * empty, so an absent key gives an empty list.
         */
        private ArrayList<String> animatedIconImages = new ArrayList<String>();

        public String getMainIcon() {
            return mainIcon;
        }

        public void setMainIcon(String mainIcon) {
            this.mainIcon = mainIcon;
        }

        public String getLoadingImage() {
            return loadingImage;
        }

        public void setLoadingImage(String loadingImage) {
            this.loadingImage = loadingImage;
        }

        public String getWallImage1() {
            return wallImage1;
        }

        public void setWallImage1(String wallImage1) {
            this.wallImage1 = wallImage1;
        }

        public String getWallImage2() {
            return wallImage2;
        }

        public void setWallImage2(String wallImage2) {
            this.wallImage2 = wallImage2;
        }

        public ArrayList<String> getAnimatedIconImages() {
            return animatedIconImages;
        }

        public void setAnimatedIconImages(ArrayList<String> animatedIconImages) {
            this.animatedIconImages = animatedIconImages;
            }
        }

}
