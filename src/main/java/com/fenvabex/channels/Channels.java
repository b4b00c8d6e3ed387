package com.fenvabex.channels;

public final class Channels {

    private Channels() {
    }

    /**
     * Publishing channels, as the FENVABEX_CHANNEL meta-data names them.
     */
    public enum LBPublish {
        CHUANYIN("CHUANYIN");

        public final String value;

        LBPublish(String value) {
            this.value = value;
        }
    }
}
