package com.albelio.new_wallpapers4k.model;

public class Subkat {

    private int Id;

    private String N;

    private String G;

    private String I;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }


    public String getN() {
        return N;
    }

    public void setN(String n) {
        this.N = n;
    }


    public String getG() {
        return G;
    }

    public void setG(String g) {
        this.G = g;
    }


    public String getI() {
        return I;
    }

    public void setI(String i) {
        this.I = i;
    }


}
