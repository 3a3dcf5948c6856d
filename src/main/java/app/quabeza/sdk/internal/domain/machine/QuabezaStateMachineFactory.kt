package app.quabeza.sdk.internal.domain.machine

import java.util.concurrent.atomic.AtomicReference

internal abstract class QuabezaStateMachineFactory  {

    companion object{
        /**
         * Untyped holder, empty until something sets it, so callers must cast.
         */
        val instance = AtomicReference<Any>()
    }

}
