/*
 * Cancellation check for uploads that adds nothing to CancellationHandler's single method.
 */
package com.valvivo.loveread.qinniu.storage;

import com.valvivo.loveread.qinniu.http.CancellationHandler;

public interface UpCancellationSignal extends CancellationHandler {
}
