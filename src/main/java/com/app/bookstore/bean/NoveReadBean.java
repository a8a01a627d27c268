/*
 * Holds one chapter record for reading: the ids nId, sId and cId with novel and chapter names, two
 * text fields, the previous and next chapter ids, a shelf flag and a page flag. All of them are
 * set and read through plain accessors.
 */
package com.app.bookstore.bean;

public class NoveReadBean {
    private String nId;
    private String sId;
    private String nName;
    private String cId;
    private String cName;
    private String content;
    /**
     * Both neighbour ids stay null until they are set.
     */
    private String prevCId;
    private String nextCId;
    private boolean inShelf;
    /**
     * Set independently of content; no accessor copies one into the other.
     */
    private String realContent;
    /**
     * The accessors are isRealPgae and setRealPgae, following the JavaBean boolean naming that
     * drops the is prefix in the setter.
     */
    private boolean isRealPgae;


    public String getRealContent() {
        return realContent;
    }

    public void setRealContent(String realContent) {
        this.realContent = realContent;
    }

    public void setNId(String nId) {
        this.nId = nId;
    }

    public String getNId() {
        return nId;
    }

    public void setNName(String nName) {
        this.nName = nName;
    }

    public String getNName() {
        return nName;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getCId() {
        return cId;
    }

    public void setCName(String cName) {
        this.cName = cName;
    }

    public String getCName() {
        return cName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setPrevCId(String prevCId) {
        this.prevCId = prevCId;
    }

    public String getPrevCId() {
        return prevCId;
    }

    public void setNextCId(String nextCId) {
        this.nextCId = nextCId;
    }

    public String getNextCId() {
        return nextCId;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    /**
     * This boolean uses a get prefix, unlike isRealPgae.
     */
    public boolean getInShelf() {
        return inShelf;
    }

    public boolean isRealPgae() {
        return isRealPgae;
    }

    public void setRealPgae(boolean realPgae) {
        isRealPgae = realPgae;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getSId() {
        return sId;
    }
}
