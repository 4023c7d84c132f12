/*
 * Exposes a text value to observers as read-only LiveData and keeps the mutable holder private.
 */
package com.zalnovik.toss.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
    private final MutableLiveData<String> mText = new MutableLiveData<>();

    public LiveData<String> getText() {
        return mText;
    }
}
