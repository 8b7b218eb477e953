package evvadex.engine;

import java.util.ArrayList;

/**
 * Runs tasks on the game thread once their delay of game time has passed. Any thread may add a
 * task; a delay of 0 runs it at the next frame.
 */
public class DelayedCaller {
	private static class Task {
		Runnable task;
		float left;
	}

	private final ArrayList<Task> mTasks = new ArrayList<Task>();

	/**
	 * The owner is the object the task belongs to.
	 */
	public synchronized void addInlineTask(Object owner, Runnable task, float seconds) {
		Task t = new Task();
		t.task = task;
		t.left = seconds;
		mTasks.add(t);
	}

	/**
	 * Advances the tasks by dt seconds and runs, in the order they were added, those that are due.
	 */
	public void update(float dt) {
		ArrayList<Task> due = new ArrayList<Task>();
		synchronized (this) {
			for (int i = 0; i < mTasks.size(); i++) {
				mTasks.get(i).left -= dt;
				if (mTasks.get(i).left <= 0)
					due.add(mTasks.remove(i--));
			}
		}
		for (Task t : due)
			t.task.run();
	}
}
