/*
 * Holds tasks until a gate opens. Each enqueue triggers a flush, which runs all pending tasks in
 * insertion order only while the gate is open, then empties the list.
 */
package megabyte.tdm.activity.deferred;

import java.util.ArrayList;
import java.util.List;

public final class TaskQueue {
	private List<PendingTask> pending = new ArrayList<PendingTask>(4);
	private TaskGate gate;

	public TaskQueue(TaskGate taskgate) {
		gate = taskgate;
	}

	public final void flush() {
		if (gate.isOpen()) {
			for (PendingTask pendingTask : pending)
				pendingTask.run();

			pending.clear();
		}
	}

	public final void enqueue(PendingTask pendingTask) {
		pending.add(pendingTask);
		flush();
	}
}
