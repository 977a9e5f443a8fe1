package transform

/** Label for a flag number; no caller names the labels, so it is the number itself. */
class FlagTransform(private val kind: Int) : (Int) -> CharSequence {
    override fun invoke(label: Int): CharSequence = label.toString()
}
