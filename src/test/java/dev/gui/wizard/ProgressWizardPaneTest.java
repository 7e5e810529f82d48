package dev.gui.wizard;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProgressWizardPaneTest
{
	/** Progress pane whose job waits for the test, then lets the wizard move on. */
	static class Job extends ProgressWizardPane
	{
		final CountDownLatch go = new CountDownLatch(1);
		final CountDownLatch ended = new CountDownLatch(1);
		final ProgressWizardPane.Operation op = new ProgressWizardPane.Operation("work", null);
		final WizardPane after;
		boolean stopResult;
		Thread thread;

		Job(WizardPane after, boolean stopResult)
		{
			this.after = after;
			this.stopResult = stopResult;
			addOperation(op);
		}

		public boolean start()
		{
			super.start();
			thread = new Thread(() -> {
				op.setStatus(2);
				try
				{
					if (go.await(10, TimeUnit.SECONDS))
						op.setStatus(3);
				}
				catch (InterruptedException e)
				{
					op.setStatus(4);
				}
				javax.swing.SwingUtilities.invokeLater(() -> {
					getWizardDialog().setActiveWizardPane(Job.this.after);
					ended.countDown();
				});
			});
			thread.start();
			return true;
		}

		public boolean stop()
		{
			thread.interrupt();
			return stopResult;
		}
	}

	private static void onEdt(Runnable r) throws Exception
	{
		dev.gui.SwingTestSupport.onEdt(r);
	}

	@Test
	public void jobRunsOffTheEdtAndEndsOnTheNextPane() throws Exception
	{
		final WizardDialog w = new WizardDialog();
		final WizardPane done = new MessageWizardPane();
		final Job job = new Job(done, true);
		job.setBackPaneName("before");
		w.addWizardPane(job);
		w.addWizardPane(done);
		job.op.setStatus(4);
		onEdt(() -> {
			w.setActiveWizardPane(job);
			assertTrue("start() resets the operations", job.op.fStatus < 3);
			assertFalse(w.btnNext.isEnabled() || w.btnFinish.isEnabled() || w.btnBack.isEnabled());
		});
		job.go.countDown();
		assertTrue(job.ended.await(10, TimeUnit.SECONDS));
		assertEquals(3, job.op.fStatus);
		onEdt(() -> {
			assertSame(done, w.fActiveWizardPane);
			assertTrue(w.btnFinish.isEnabled());
		});
		w.dispose();
	}

	@Test
	public void cancelStopsTheJobAndClosesOnlyWhenStopped() throws Exception
	{
		for (final boolean stops : new boolean[] { false, true })
		{
			final WizardDialog w = new WizardDialog();
			final Job job = new Job(new WizardPane(), stops);
			w.addWizardPane(job);
			onEdt(() -> {
				w.setActiveWizardPane(job);
				w.btnCancel.doClick();
				assertEquals(stops ? 2 : 0, w.getModalResult());
			});
			assertTrue(job.ended.await(10, TimeUnit.SECONDS));
			assertEquals(4, job.op.fStatus);
			w.dispose();
		}
	}
}
