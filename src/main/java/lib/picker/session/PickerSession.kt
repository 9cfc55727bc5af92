/*
 * One instance is built eagerly in the companion; config is a mutable, nullable property shared by
 * every caller.
 */
package lib.picker.session

import lib.picker.core.config.PickerConfig

/**
 * Holds the config of the picker that is open, for the config-driven picker activities.
 */
class PickerSession private constructor() {
    var config: PickerConfig? = null

    companion object {
        private val instance = PickerSession()

        fun getInstance(): PickerSession = instance
    }
}
