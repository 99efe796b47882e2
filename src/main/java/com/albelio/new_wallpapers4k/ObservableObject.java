/*
 * Process-wide Observable through which boolean updates reach every registered observer.
 */
package com.albelio.new_wallpapers4k;

import java.util.Observable;

public class ObservableObject extends Observable {
    private static final ObservableObject ourInstance = new ObservableObject();

    public static ObservableObject getInstance() {
        return ourInstance;
    }

    private ObservableObject() { }

    public void updateValue(boolean data)
    {
        synchronized(this)
        {
            // notifyObservers sends nothing unless setChanged has been called first.
            setChanged();
            notifyObservers(data);
        }
    }



}
