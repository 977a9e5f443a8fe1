package display

import callback.DisplayCallback

/** Receives window metrics for the embedding host. */
fun interface DisplayUpdater {
    fun updateDisplayMetrics(displayId: Int, width: Float, height: Float, density: Float)
}

class DisplayHolder(val displayUpdater: DisplayUpdater) : DisplayCallback
