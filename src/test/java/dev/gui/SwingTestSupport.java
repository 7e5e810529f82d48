/*
 * Lets a test start code that blocks in a modal dialog on a daemon thread, poll Window.getWindows
 * until the expected dialog is showing, search its component tree, and make changes on the event
 * dispatch thread. The usual order is startModal, waitForWindow, find, onEdt to close the dialog,
 * then get on the returned FutureTask to see the call finish.
 */
package dev.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/** Helpers for Swing tests: run a modal call off the EDT and find the window it shows. */
public class SwingTestSupport
{
	public static <T> FutureTask<T> startModal(Callable<T> call)
	{
		FutureTask<T> task = new FutureTask<T>(call);
		// A daemon thread, so a dialog that is never closed cannot keep the JVM alive; the result
		// or exception is read through the FutureTask.
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task;
	}

	public static <T extends Window> T waitForWindow(Class<T> c) throws InterruptedException
	{
		return waitForWindow(c, Component.class);
	}

	/** Waits for a showing window of class c that holds a component of class part. */
	public static <T extends Window> T waitForWindow(Class<T> c, Class<? extends Component> part) throws InterruptedException
	{
		// 200 tries at 50 ms each gives about 10 seconds before the AssertionError.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing() && !find(w, part).isEmpty())
				{
					// gives a modal call time to enter its loop before the test closes the dialog
					Thread.sleep(200);
					return c.cast(w);
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + c.getSimpleName() + " shown");
	}

	public static <T extends Component> List<T> find(Container root, Class<T> c)
	{
		// Depth-first over nested containers; the root itself is never matched.
		List<T> found = new ArrayList<T>();
		for (Component comp : root.getComponents())
		{
			if (c.isInstance(comp))
				found.add(c.cast(comp));
			if (comp instanceof Container)
				found.addAll(find((Container) comp, c));
		}
		return found;
	}

	public static void onEdt(Runnable r) throws Exception
	{
		// invokeAndWait cannot be called from the event thread itself, so this is meant for the
		// test thread.
		SwingUtilities.invokeAndWait(r);
	}
}
