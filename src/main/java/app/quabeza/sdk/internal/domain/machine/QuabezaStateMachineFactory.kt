package app.quabeza.sdk.internal.domain.machine

import java.util.concurrent.atomic.AtomicReference

internal abstract class QuabezaStateMachineFactory  {

    companion object{
        /**
         * The one coordinator that the WebView hook drives.
         */
        val instance = AtomicReference<QuabezaStateMachine>(QuabezaStateMachineCoordinator())
    }

}
