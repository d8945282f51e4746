package com.valvivo.loveread.square.viewmodel;

import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;

/**
 * Square requests of the main screen.
 */
public class SquareViewModel {
    private static SquareViewModel squareViewModel;

    public static SquareViewModel getInstance() {
        if (squareViewModel == null) {
            squareViewModel = new SquareViewModel();
        }
        return squareViewModel;
    }

    /**
     * Asks whether the square has hot / timeline posts newer than the given dates ("yyyy-M-d"),
     * for the signed-in user. Code 0 gives Integer[]{hottag, timetag}.
     */
    public void postReddot(String hotdate, String timedate, OnAppRequestListener l) {
        AppServer.getInstance().getSquareReddot(AppServer.getInstance().getAccountInfo().getUid(),
                hotdate, timedate, l);
    }
}
