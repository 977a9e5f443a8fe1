package app.deeplink

/**
 * Queries the status of the measurement API.
 */
internal class DeepLinkStartJob(private val source: DeepLinkSource) {
    /**
     * Each call queries the API again and returns its result unchanged.
     */
    suspend operator fun invoke() =
        source.measurementApi.getMeasurementApiStatus()
}
