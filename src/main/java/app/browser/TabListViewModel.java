/*
 * Holds the tab list as LiveData, starting from an empty list rather than null.
 */
package app.browser;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class TabListViewModel extends ViewModel {
    public final MutableLiveData tabsLiveData = new MutableLiveData(new ArrayList());
}
