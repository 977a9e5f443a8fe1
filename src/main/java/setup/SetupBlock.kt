/*
 * A suspend block called with invoke syntax, returning a nullable value.
 */
package setup

interface SetupBlock {
    suspend operator fun invoke(): Any?
}
