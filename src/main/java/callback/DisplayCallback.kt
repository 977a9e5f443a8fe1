package callback

/** Marker for what receives window metrics. */
interface DisplayCallback
