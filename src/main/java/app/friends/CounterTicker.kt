/*
 * Increments the counter every 30 seconds, starting after the first wait, until cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

suspend fun counterTicker(counterHolder: MutableIntState)
{
    delay(30000)

    while (true)
    {
        counterHolder.intValue += 1
        delay(30000)
    }
}
