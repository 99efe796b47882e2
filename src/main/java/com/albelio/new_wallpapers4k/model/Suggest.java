/*
 * Wraps one public list of strings, which stays null until assigned.
 */
package com.albelio.new_wallpapers4k.model;

import java.util.List;

public class Suggest {

    public List<String> suggest;
}
