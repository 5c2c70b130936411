package megabyte.tdm.activity.deferred;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds tasks until the gate opens; they then run in enqueue order and are dropped.
 */
public final class TaskQueue {
	private List pending = new ArrayList(4);
	private TaskGate gate;

	public TaskQueue(TaskGate taskgate) {
		gate = taskgate;
	}

	public final void flush() {
		if (gate.isOpen()) {
			PendingTask pendingtask;
			for (Iterator iterator = pending.iterator();
			iterator.hasNext();
			pendingtask.run())
				pendingtask = (PendingTask) iterator.next();

			pending.clear();
		}
	}

	public final void enqueue(PendingTask pendingtask) {
		pending.add(pendingtask);
		flush();
	}
}
