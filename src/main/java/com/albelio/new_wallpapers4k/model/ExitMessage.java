/*
 * Data holder with two public string fields; toString shows both in single quotes and prints an
 * unset field as null.
 */
package com.albelio.new_wallpapers4k.model;

public class ExitMessage {

    public String img;

    public String adres;

    @Override
    public String toString() {
        return "ExitMessage{" +
                "img='" + img + '\'' +
                ", adres='" + adres + '\'' +
                '}';
    }
}
