package com.calsavik.sharkweather.db.bean;

public class HomeTabBean {
    private Long id;
    /**
     * This is a separate field from id above. getId and setId(Long) use id, while setId(int)
     * writes this field, and no getter reads it.
     */
    private int Id;
    private String NameEN;
    private String NameCN;
    private int Sequence;
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
         this.id = id;
    }
    public String getNameCN() {
        return NameCN;
    }
    public void setNameCN(String nameCN) {
        NameCN = nameCN;
    }
    public String getNameEN() {
        return NameEN;
    }
    public void setNameEN(String nameEN) {
        NameEN = nameEN;
    }
    public int getSequence() {
        return Sequence;
    }
    public void setSequence(int sequence) {
        Sequence = sequence;
    }
    /**
     * The overload is chosen by argument type. An int lands in Id and a Long lands in id, so check
     * literals and casts at call sites.
     */
    public void setId(int id) {
        Id = id;
    }

}
