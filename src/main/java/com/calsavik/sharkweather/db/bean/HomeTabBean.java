package com.calsavik.sharkweather.db.bean;

public class HomeTabBean {
    private Long id;
    /**
     * This is a separate field from id above, and no getter reads it. getId reads id, which both
     * setId overloads write.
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
     * The overload is chosen by argument type. An int lands in both Id and id, a Long in id only.
     */
    public void setId(int id) {
        Id = id;
        this.id = (long) id;
    }

}
