/*
 * Mutable holder of public configuration values: each string field is initialised so it is not
 * null when never set, and the two int fields default to 0.
 */
package com.albelio.new_wallpapers4k.model;

public class Server {

    public String adres = "";

    public String list_category = "";

    public int if_less_than;

    public int ping_add;

    public String list_wallpapers = "";

    public String images_list = "";

    public String images_big = "";

    public String images_set_wallpapers = "";

    public String img_share = "";

    public String img_category = "";

    public String suggest = "";

    public String search = "";

    public String zglos_glosuj = "";

    public String zglos_pobierz = "";

    public String zglos_ustaw_na_pulpit = "";

    public String polecane_wyjdz = "";
}
