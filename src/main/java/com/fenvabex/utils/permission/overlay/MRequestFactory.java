package com.fenvabex.utils.permission.overlay;

import com.fenvabex.utils.permission.Options;
import com.fenvabex.utils.permission.Source;

/**
 * Makes the overlay requests (Android M's settings page; held outright before M).
 */
public class MRequestFactory implements Options.OverlayRequestFactory {

    @Override
    public OverlayRequest create(Source source) {
        return new OverlayRequest(source);
    }
}
