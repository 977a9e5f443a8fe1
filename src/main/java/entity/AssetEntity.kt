/*
 * Immutable record of one media asset's metadata; equality and copy come from the data class.
 */
package entity

data class AssetEntity(
    val id: Long,
    val path: String,
    val size: Long,
    val duration: Long,
    val createDate: Long,
    val width: Int,
    val height: Int,
    val type: Int,
    val displayName: String,
    val modifiedDate: Long,
    val orientation: Int,
    val isFavorite: Boolean,
    val relativePath: String?,
    val mimeType: String,
)
