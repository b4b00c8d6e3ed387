/*
 * Immutable switches for which id sources are enabled, each false unless the builder turned it on.
 * The builder setters return the builder for chaining, and build copies the current flags into a
 * new Options, so later builder changes never reach an Options already built.
 */
package com.fenvabex.auid

class Options private constructor(builder: Builder) {
    val enableIMEI = builder.enableIMEI
    val enableOAID = builder.enableOAID
    val enableGoogleID = builder.enableGoogleID
    val enableGoogleSetID = builder.enableGoogleSetID
    val enableAndroidID = builder.enableAndroidID

    class Builder {
        fun build(): Options {
            return Options(this)
        }

        /**
         * These are internal so only this module reads the pending flags; the Options constructor
         * copies them.
         */
        internal var enableIMEI = false

        internal var enableOAID = false

        internal var enableGoogleID = false

        internal var enableGoogleSetID = false

        internal var enableAndroidID = false

        fun enableIMEI(enable: Boolean): Builder {
            enableIMEI = enable
            return this
        }

        fun enableOAID(enable: Boolean): Builder {
            enableOAID = enable
            return this
        }

        fun enableGoogleID(enable: Boolean): Builder {
            enableGoogleID = enable
            return this
        }

        fun enableGoogleSetID(enable: Boolean): Builder {
            enableGoogleSetID = enable
            return this
        }

        fun enableAndroidID(enable: Boolean): Builder {
            enableAndroidID = enable
            return this
        }
    }
}
