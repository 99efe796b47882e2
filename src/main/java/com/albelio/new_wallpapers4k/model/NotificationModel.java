/*
 * Carries three public fields set by one constructor: an int nastepne_zapytanie_za and two
 * strings, tresc and zdjecie; no argument is checked for null.
 */
package com.albelio.new_wallpapers4k.model;

public class NotificationModel {

    public int nastepne_zapytanie_za;
    public String tresc;
    public String zdjecie;

    public NotificationModel(int nastepne_zapytanie_za, String tresc, String zdjecie) {
        this.nastepne_zapytanie_za = nastepne_zapytanie_za;
        this.tresc = tresc;
        this.zdjecie = zdjecie;
    }
}
