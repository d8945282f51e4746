package com.valvivo.loveread.fragment;

/**
 * The service tab. MainActivity creates it and calls hidePullMenu on every tab switch, but never
 * shows it, so it has no view.
 */
public class ServiceFragement extends BaseFragment {

    /** Nothing to hide: this fragment has no pull menu (and no view). */
    public void hidePullMenu() {
    }
}
