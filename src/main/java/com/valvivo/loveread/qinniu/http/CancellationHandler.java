/*
 * Lets an operation poll for cancellation, which it reports through an IOException subtype.
 */
package com.valvivo.loveread.qinniu.http;

import java.io.IOException;

public interface CancellationHandler {

    public boolean isCancelled();

    public class CancellationException extends IOException {
    }
}
