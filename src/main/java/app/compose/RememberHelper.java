package app.compose;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Stores a remembered value in the composer and applies an update block.
 */
public abstract class RememberHelper {
    public static void rememberAndApply(int identity, Composer C, int key, Function2 observer) {
        // The remembered value is updated before the update block runs with key.
        C.updateRememberedValue(identity);
        C.apply(key, observer);
    }
}
