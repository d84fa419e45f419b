package app.util;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;

/**
 * Action event whose source component runs the given Runnable on its action() call.
 */
public class RunnableEvent extends ActionEvent {

    public RunnableEvent(Object source, Runnable runnable) {
        // A placeholder source is passed because the superclass rejects a null source; it is
        // replaced at once.
        super(new Object(), ACTION_PERFORMED, "invocation");
        this.source = new RunnableComponent(runnable);
    }

    // Used internally to produce a RunnableEvent
    public class RunnableComponent extends Component {

        Runnable runnable;

        public RunnableComponent(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public boolean action(Event event, Object o) {
            runnable.run();
            // The reference is dropped after the first run so the Runnable can be collected.
            runnable = null;
            return true;
        }
    }

}
